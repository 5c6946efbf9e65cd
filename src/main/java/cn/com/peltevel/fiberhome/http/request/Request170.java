/*
 * Carries userId and email, with msgId preset to APP170 on construction.
 */
package cn.com.peltevel.fiberhome.http.request;

public class Request170 extends Request {

	public String msgId = "APP170";
	public String userId;
	public String email;

}
