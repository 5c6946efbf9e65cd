/*
 * Followed-authors page request; pagesize starts at 20 while index defaults to 0.
 */
package cn.com.peltevel.fiberhome.http.request;

/**	 
 * 关注的作者列表    
 */

public class Request0106 extends Request {
	public String msgId;
	public String userId;
	public int index;
	public int pagesize=20;

}
