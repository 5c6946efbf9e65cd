/*
 * Activity-list request; index and pagesize are strings, so paging values go in as text.
 */
package cn.com.peltevel.fiberhome.http.request;

/**	
 * 获取活动列表请求实体 
 */

public class Request041 extends Request {
	public String msgId;
	public String userId;
	public String department;
	public String index;
	public String pagesize;
	public String adminId;
	public String activityId;

}
