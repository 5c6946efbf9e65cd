package cn.com.peltevel.fiberhome.http.request;

/**	 
 * 初始化上报请求实体  
 */

public class Request006 extends Request {
	public String msgId;
	public String mobile;
	public String captcha;
	public String password;
	public String mail;
	public String mailPassword;
	public String device;
	public String system;
	public String version;
	/**
	 * Default 0 matches none of the listed push types, so set it explicitly.
	 */
	public int pushType;//1:小米 2:极光
	public String registrationId; //小米筹：registId 极光：cid
	public String systemType;
	//项目中目前使用
	//1：小米 2：极光 3：百度云推送

}
