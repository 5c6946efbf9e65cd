/*
 * Carries an array of favorite ids to remove, msgId preset to APP130.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 取消收藏
 */
public class Request130 extends Request {
	public String msgId = "APP130";
	public String[] ids;
}
