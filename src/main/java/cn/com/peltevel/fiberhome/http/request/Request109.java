/*
 * Carries a userId and a groupId, with msgId preset to APP109 on every new instance.
 */
package cn.com.peltevel.fiberhome.http.request;

public class Request109 extends Request {
	public String userId;
	public String groupId;
	public String msgId = "APP109";
}
