/*
 * Holds one reply's ids, target, text, author name, user id, picture, images, reply target name
 * and creation date; it is Serializable so it can be put into an Intent or Bundle.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage.comment;

import java.io.Serializable;
import java.util.List;

public class CommentReply implements Serializable {
    public long id;
    public long replyId;
    public String targetId;
    public String content;//评论内容
    public String name;//评论对象
    public int userId;
    public String userpic;

    /**
     * 评论的多个图片
     */
    public List<String> imageUrl;

    private List<CommentReply> replyList; //回复的list
    public String replyName;//回复的评论对象
    public String createDate;
}
