/*
 * Carries mail and mailPassword strings, with msgId preset to APP128.
 */
package cn.com.peltevel.fiberhome.http.request;

public class Request128 extends Request {
	public String msgId = "APP128";
	public String mail;
	public String mailPassword;
}
