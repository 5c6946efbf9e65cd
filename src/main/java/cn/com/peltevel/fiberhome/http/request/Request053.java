/*
 * Question-list page request by activity and topic, with paging values kept as strings.
 */
package cn.com.peltevel.fiberhome.http.request;

/**	 
 * 获取问题列表      
 */

public class Request053 extends Request {
	public String msgId;
	public String activityId;
	public String topicId;
	public String index;
	public String pagesize;
}
