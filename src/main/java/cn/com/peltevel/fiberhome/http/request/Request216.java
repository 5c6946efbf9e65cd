/*
 * Carries activityId, userId and department, with msgId preset to APP216.
 */
package cn.com.peltevel.fiberhome.http.request;

public class Request216 extends Request {

	public String msgId = "APP216";
	public String activityId;
	public String userId;
	public String department;

}
