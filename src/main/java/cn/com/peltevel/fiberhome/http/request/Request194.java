/*
 * Carries an array of member ids, with msgId preset to APP194.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 查询家庭成员信息
 */
public class Request194 extends Request {

	public String msgId = "APP194";
	public String[] ids;

}
