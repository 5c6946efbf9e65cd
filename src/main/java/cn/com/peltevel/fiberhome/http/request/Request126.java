/*
 * Carries userId and the mobile number to bind, msgId preset to APP124...
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 绑定手机
 */
public class Request126 extends Request {
	public String msgId = "APP126";
	public String userId;
	public String mobile;
}
