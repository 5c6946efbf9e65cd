/*
 * Carries familyId, userId and the isResult decision flag, msgId preset to APP135.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 处理加入家人请求
 */
public class Request135 extends Request {
	public String msgId = "APP135";
	public String familyId;
	public String userId;
	public boolean isResult;
}
