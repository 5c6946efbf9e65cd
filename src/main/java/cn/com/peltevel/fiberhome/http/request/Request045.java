/*
 * Special-follow news list request carrying user, department and activity ids.
 */
package cn.com.peltevel.fiberhome.http.request;

/**	
 * 新闻特别关注列表 
 */

public class Request045 extends Request {
	public String msgId;
	public String userId;
	public String department;
	public String activityId;

}
