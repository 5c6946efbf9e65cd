/*
 * Carries companyId, mobile and email, with msgId preset to APP117.
 */
package cn.com.peltevel.fiberhome.http.request;

public class Request117 extends Request {
	public String msgId = "APP117";
	public String companyId;
	public String mobile;
	public String email;
}
