/*
 * Carries the userId whose family applications are queried, msgId preset to APP136.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 查询家庭申请
 */
public class Request136 extends Request {
	public String msgId = "APP136";
	public String userId;
}
