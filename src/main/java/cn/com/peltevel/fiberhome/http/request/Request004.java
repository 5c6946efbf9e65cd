/*
 * Captcha check request pairing a mobile number with its captcha; the caller sets msgId.
 */
package cn.com.peltevel.fiberhome.http.request;

/**	
 * 验证注册、找回密码验证码  
 */
public class Request004 extends Request {
	public String msgId;
	public String mobile;
	public String captcha;

}
