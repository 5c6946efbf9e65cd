/*
 * Response whose result map carries a notice message, a createms string and a creation date
 * string.
 */
package cn.com.peltevel.fiberhome.http.response;

public class ConfirmInviteResponse extends BaseResponse {
    public ResultMap resultMap;

    public static class ResultMap {
	public String noticemsg;
	public String createms;
	public String createdate;
    }
}
