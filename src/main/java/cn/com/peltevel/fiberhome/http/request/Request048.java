/*
 * Download-list request, also not a Request subclass, holding user and activity ids.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 下载文章列表     
 */

public class Request048{
	public String msgId;
	public String userId;
	public String activityId;
}
