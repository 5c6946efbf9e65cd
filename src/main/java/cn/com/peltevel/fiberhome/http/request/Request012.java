/*
 * Department-list request whose only content is a caller-supplied msgId.
 */
package cn.com.peltevel.fiberhome.http.request;

/**	 
 * 获取部门列表请求实体 
 */

public class Request012 extends Request {
	public String msgId;
}
