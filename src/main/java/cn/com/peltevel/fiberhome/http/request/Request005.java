/*
 * Registration request bundling mobile, captcha, mail and password; msgId has no default.
 */
package cn.com.peltevel.fiberhome.http.request;

/**	 
 * 注册请求实体 
 */
public class Request005 extends Request {
	public String msgId;
	public String mobile;
	public String captcha;
	public String mail;
	public String password;

}
