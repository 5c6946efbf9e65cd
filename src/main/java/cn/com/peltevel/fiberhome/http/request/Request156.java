/*
 * Carries the mobile number to look up, msgId preset to APP156.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 查询用户是否存在
 */
public class Request156 extends Request {
	public String msgId = "APP156";
	public String mobile;
}
