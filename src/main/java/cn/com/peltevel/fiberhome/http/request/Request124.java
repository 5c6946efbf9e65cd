/*
 * Carries userId and groupId, with msgId preset to APP124 on construction.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 获取定向群列表
 */
public class Request124 extends Request {
	public String msgId = "APP124";
	public String userId;
	public String groupId;
}
