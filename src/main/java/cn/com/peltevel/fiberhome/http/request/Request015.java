/*
 * Per-department staff list request; msgId defaults to APP015 but is not final, so a caller can
 * change it.
 */
package cn.com.peltevel.fiberhome.http.request;

/**	
 * 按部门获取人员列表请求实体 
 */

public class Request015 extends Request {
	public String msgId="APP015";
	public String department;
	public int index;
	public int type;
	public String userId;

}
