/*
 * Models the user's own knowledge posts. Each Know holds the post text, its counters, review state
 * and display status, a lock flag, topic data, reward points and its answers as KnowledgeAnswer.
 * KnowledgeAnswer is an inner class, not a static one, so creating one directly needs an enclosing
 * MyKnowResponse.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.io.Serializable;
import java.util.List;

public class MyKnowResponse extends BaseResponse {
    public ResultMap resultMap;

    public static class ResultMap {
        public List<Know> list;
    }

    public static class Know implements Serializable {
        public int id;
        public String name;
        public String title;
        public String content;
        public String createDate;
        /**
         * 评论数
         */
        public int commentNum;
        /**
         * 点赞数
         */
        public int agreeNum;
        /**
         * 阅读数
         */
        public int readNum;
        /**
         * 0：帖子 1：公告
         */
        public int type;
        /**
         * 状态  0 草稿 1 审核中 2已审核 3驳回
         */
        public int state;
        /**
         * 状态  1显示 0 不显示
         */
        public int status;
        /**
         * 状态  1锁定 0 未锁定
         */
        public boolean lock;
        /**
         * 回答数
         */
        public int count;
        /**
         * 标签图标
         */
        public String topicPic;
        /**
         * 个人头像
         */
        public String txPic;
        /**
         * The topic this post belongs to, given by integer id and by name.
         */
        public int topicId;
        public String topicName;
        public String titleImg;
        public int answerNum;
        public int followNum;
        public boolean isAdmin;
        public int rewardPoint;
        public int point;

        /**
         * Answers to this post, each with its own id, counters and text.
         */
        public List<KnowledgeAnswer> knowledgeAnswer;

    }

    /**
     * Holds one answer's id, comment, agree and read counts, and its content. Being an inner
     * class, each instance is tied to a MyKnowResponse.
     */
    public class KnowledgeAnswer implements Serializable{
        public int id;
        public int commentNum;
        public int agreeNum;
        public int  readNum;
        public String content;


    }
}
