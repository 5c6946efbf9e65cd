/*
 * Carries a single callSid, with msgId preset to APP168 on construction.
 */
package cn.com.peltevel.fiberhome.http.request;

public class Request168 extends Request {

	public String msgId = "APP168";
	public String callSid;

}
