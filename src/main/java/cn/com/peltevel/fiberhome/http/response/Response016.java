/*
 * Reply for an activity detail. It holds the activity record, a topic list with options and
 * selection tallies, and the sign-up fields. It also holds the title images, the server date, and
 * flags for whether the user joined, may take part and has voted.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.io.Serializable;
import java.util.List;

public class Response016 extends BaseResponse {

    public ResultMap1 resultMap;

    public static class ResultMap1 {
        public ActivityInfo activityInfo;
        public List<Topic> topicList;
        public List<String> fieldList;
        public List<String> titleImage;  //图片
        public String currentDate;
        public boolean isJoin;
        public boolean isCan;
        public boolean isVote;
    }


    /**
     * One question of the activity; its options carry the tallies.
     */
    public static class Topic {
        public long id;
        public String title;
        public int type;//(1是投票题，2是问答题)
        public int isAnswered = 0; // 0 表示未回答状态，1表示已经回答，
        public List<Option> optionList;
    }

    /**
     * One answer choice; selectCount is how many times it was chosen.
     */
    public static class Option {
        public long id;
        public String content;
        public String url;
        public int selectCount;
    }

    /**
     * Activity record; times and counts come back as strings, while status, type and topic level
     * are ints.
     */
    public static class ActivityInfo implements Serializable {
        public String id;
        public String activityimage;//   活动图片
        public String name;//   活动名称
        public String titleimage;    //图片
        public String applybegin;//   允许报名开始时间
        public String applyend;//   允许报名截止时间
        public String begintime;//   活动开始时间
        public String endtime;//   活动截止时间
        public String content;//   活动内容
        public String address;//   活动地点
        public String joincount;//   参与人数

        public String votecount;//   投票人次
        public String participant;//   参与人
        /**
         * moblie and mobile are separate fields read from separate keys.
         */
        public String moblie;//   联系方式
        public String selectcount;//已报名人数
        public String linkman;//               网上报名联系人
        public String mobile;//            网上报名联系电话
        public String fields;//    报名时填写的信息


        public int topictype;//                   0级专题，1一级专题，2二级专题
        public boolean iscomment;//是否评论
        public boolean isradomexam;//是否展示随机考试
        public boolean isshare;//是否分享

        public int status;//0、代办(禁止评论、禁止分享)；1、未发布；2、草稿；3、待审核；4、报名中；5、报名结束；6、活动中  （非1代办类型可以评论）
        public int typeid;//  活动类型
        public int imagecount;// 活动的图片集合数量
        public String attention;//   注意事项
        public String userpic;
        public String groupto;//所在组织
        public String digest;//   摘要

    }
}
