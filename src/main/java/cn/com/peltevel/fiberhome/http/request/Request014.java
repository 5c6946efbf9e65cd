/*
 * Settings request in which userid and userId are separate fields that must each be set where
 * needed.
 */
package cn.com.peltevel.fiberhome.http.request;

/**	
 * 设置请求实体 
 */

public class Request014 extends Request {
	public String msgId;
	public String type;
	public String isPush;
	public String userid;
	public String lastCode;
	public String userId;

}
