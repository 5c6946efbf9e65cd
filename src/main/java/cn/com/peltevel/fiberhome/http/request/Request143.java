/*
 * Carries mobile, the new password and oldPassword, with msgId preset to APP143.
 */
package cn.com.peltevel.fiberhome.http.request;

public class Request143 extends Request {
	public String msgId = "APP143";
	public String mobile;
	public String password;
	public String oldPassword;
}
