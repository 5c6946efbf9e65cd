/*
 * Follow or unfollow request carrying user id, version, mac and nick with a caller-set msgId.
 */
package cn.com.peltevel.fiberhome.http.request;

/**	 
 * 添加、取消用户关注  
 */

public class Request021 extends Request {
	public String msgId;
	public String userId;
	public String version;
	public String mac;
	public String nick;

}
