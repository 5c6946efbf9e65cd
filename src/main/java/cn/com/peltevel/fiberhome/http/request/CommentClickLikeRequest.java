/*
 * Likes one comment. Unlike most sibling requests, userId is not prefilled and stays null until
 * set.
 */
package cn.com.peltevel.fiberhome.http.request;

public class CommentClickLikeRequest extends Request {
    public String msgId = "COMMENT_LIKE";
    public String commentId;
    public String userId;
}
