/*
 * Person search by keyword within a department; index is kept as a string and msgId is set by the
 * caller.
 */
package cn.com.peltevel.fiberhome.http.request;

/**	 
 * 搜索人员请求实体  
 */

public class Request011 extends Request {
	public String msgId;
	public String userId;
	public String department;
	public String keyword;
	public String index;
	public String adminId;
}
