/*
 * Sign-up list request that does not extend Request, so it has no toJSONString or getPath.
 */
package cn.com.peltevel.fiberhome.http.request;

/**	
 * 报名活动列表请求实体    
 */

public class Request042 {
	public String msgId;
	public String activityId;
	public String index;
	public String pagesize;
}
