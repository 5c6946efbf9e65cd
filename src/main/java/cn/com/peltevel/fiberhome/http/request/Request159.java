/*
 * Carries userId, password, newMobile and captcha, with msgId preset to APP159.
 */
package cn.com.peltevel.fiberhome.http.request;

public class Request159 extends Request {
	public String msgId = "APP159";
	public String userId;
	public String password;
	public String newMobile;
	public String captcha;
}
