/*
 * Reply for an information detail screen, all carried in resultMap. It holds the content, the
 * comments, the attachments, opinion tallies, photos and user-state flags such as vote, exam and
 * favorite. AttachList and AttachFile are two attachment shapes, and attachList is the older one
 * per its own comment.
 */
package cn.com.peltevel.fiberhome.http.response;

import cn.com.peltevel.fiberhome.moudle.mainpage.comment.Comment;

import java.io.Serializable;
import java.util.List;

public class Response009 extends BaseResponse implements Serializable {

    public InfoDetailData resultMap;

    @Override
    public String toString() {
        return "Response009 [resultMap=" + resultMap + "]"+code+"x:"+message;
    }

    public static class InfoDetailData implements Serializable {
        @Override
        public String toString() {
            return "InfoDetailData [isVote=" + isVote + ", attachCount=" + attachCount + ", attachList=" + attachList + ", newsInfo=" + newsInfo + "]";
        }
        public boolean isVote;
        public boolean isExamed;
        public boolean isNick;
        public boolean isStudyNews;//是不是学习的新闻
        public String newsContent; // 如果是新闻时返回字段为newsContent
        public NewInfo newsInfo;
        public String currentDate;
        public List<String> imagesUrl;//这个用来保存HTML中图片路径！需要解析原始内容获得
        public List<Comment> objList;
        public int count;
        public List<AttachList> attachList;//附件,对应的是旧的附件逻辑
        public int attachCount;
        public String favoritesId;
        public Opinion opinion;
        public List<String> titleImage;
        public boolean isOpinion;
        public List<WebPhoto> photoList;
        public List<AttachFile> attachFileList;
        public String relatedActivityId;//零散专题相关的活动id
        public boolean isRelatedActivity;//是否有零散专题相关的活动
        public boolean isNew = false;  //辅助字段，手动控制是不是new
        public int totalStudyTime;

    }



    /**
     * Older attachment shape; its width and height are doubles.
     */
    public static class AttachList implements Serializable {
        public String url;

        public String name;

        public String type;

        public long size;

        public String descrip;
        public long timelong;

        public double width;//图片宽度
        public double height;//图片高度

        /**
         * Sets only url; the other fields keep their defaults of null or zero.
         */
        public AttachList(String url) {
            super();
            this.url = url;
        }

    }

    /**
     * Two opposing opinions, red and green, each with its text and a count.
     */
    public static class Opinion implements Serializable {
        public String id;
        public String greenopinion;
        public String redopinion;
        public int rednum;
        public int greennum;
    }

    /**
     * Photo entry whose width and height are ints, unlike AttachList's doubles.
     */
    public static class WebPhoto implements Serializable {
        public String url;
        public String ref;
        public int width;
        public int height;
    }

    public static class AttachFile implements Serializable {
        public String name;
        public String url;
        public String descrip;
        public String type;
        public long size;
        public long timelong; // 时长，单位是毫秒

        /**
         * Sets only url. size is a long, and timelong counts milliseconds as its comment says.
         */
        public AttachFile(String url) {
            super();
            this.url = url;
        }


    }
}
