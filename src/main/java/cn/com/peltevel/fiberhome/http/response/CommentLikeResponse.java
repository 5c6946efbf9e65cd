/*
 * Response whose result map holds a comment's like count as an int.
 */
package cn.com.peltevel.fiberhome.http.response;

public class CommentLikeResponse extends BaseResponse {

    public CommentLike resultMap;

    public static class CommentLike {
	public int likeNum;
    }
}
