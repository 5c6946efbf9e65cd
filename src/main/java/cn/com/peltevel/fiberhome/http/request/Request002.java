/*
 * Login request with mail and mail password; the caller must set msgId.
 */
package cn.com.peltevel.fiberhome.http.request;

/**	 
 * 登录请求实体
 */

public class Request002 extends Request {
	public String msgId;
	public String mail;
	public String mailPassword;

}
