/*
 * Stands outside the Request hierarchy, so it has no toJSONString or getPath.
 */
package cn.com.peltevel.fiberhome.http.request;

/**	
 * 取消文章特别关注管理员列表     
 */

public class Request046{
	public String msgId;
	public String userId;
	public String department;
	public String activityId;
}
