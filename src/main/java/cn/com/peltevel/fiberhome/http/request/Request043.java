/*
 * Activity sign-up request that, like Request042, stands outside the Request hierarchy.
 */
package cn.com.peltevel.fiberhome.http.request;

/**	
 * 报名活动请求实体      
 */

public class Request043 {
	public String msgId;
	public String activityId;
	public String userId;
}
