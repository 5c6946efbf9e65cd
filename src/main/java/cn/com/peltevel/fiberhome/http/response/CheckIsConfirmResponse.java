/*
 * Response whose result map reports an isConfirm flag together with group and chat ids held as
 * strings.
 */
package cn.com.peltevel.fiberhome.http.response;

public class CheckIsConfirmResponse extends BaseResponse {

    public ResultMap resultMap;

    public static class ResultMap {
	public boolean isConfirm;
	public String groupId;
	public String chatId;
    }
}
