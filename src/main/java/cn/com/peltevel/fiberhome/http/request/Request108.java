/*
 * Request subclass whose only own field is msgId, preset to APP108.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 修改，查询未读消息
 */

public class Request108 extends Request {
	public String msgId = "APP108";

}
