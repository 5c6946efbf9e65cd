/*
 * Carries the called party's name and id, from and to numbers, and userId, with msgId preset to
 * APP160.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 呼叫通话接口
 */
public class Request160 extends Request {

	public String msgId = "APP160";
	public String calledName;
	public String calledId;
	public String from;
	public String to;
	public String userId;

}
