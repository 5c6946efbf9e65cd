package cn.com.peltevel.fiberhome.http.request;

/**	 
 * 注册、找回密码获得验证码请求实体 
 */
public class Request003 extends Request {
	public String msgId;
	public String mobile;
	public String type;//注册传reg 找回传找回
	/**
	 * 0 register, 1 replace number, 2 change number; the default 0 means register.
	 */
	public int oldType;//注册为0，替换手机号为1， 修改手机号为2
}
