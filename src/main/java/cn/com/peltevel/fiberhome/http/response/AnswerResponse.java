/*
 * Response whose result map holds an int exp and a createDate string for a submitted answer.
 */
package cn.com.peltevel.fiberhome.http.response;

public class AnswerResponse extends BaseResponse {

    public AnswerReplyBean resultMap;

    public static class AnswerReplyBean {
	public int exp;
	public String createDate;
    }
}
