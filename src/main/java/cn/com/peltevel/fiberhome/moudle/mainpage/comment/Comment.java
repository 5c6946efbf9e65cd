/*
 * Holds one comment with its author, reply target, likes, nested replies and image urls,
 * serializable as a whole.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage.comment;

import java.io.Serializable;
import java.util.List;

public class Comment implements Serializable {
    /**
     * A fixed id keeps the serialized form readable while the fields stay unchanged.
     */
    private static final long serialVersionUID = 1L;

    public long id;
    public long targetId;
    public int userId;
    public String userpic;
    public String name;
    public int commentType;
    public int floor;
    public long replyId;
    public String replyName;
    public String content;
    public int likeNum;
    public boolean isLike;
    public List<CommentReply> replyList;
    public String createDate;
    public List<String> imageUrl;
}
