/*
 * Carries an array of ids to add as favorites, msgId preset to APP131.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 添加收藏夹
 */
public class Request131 extends Request {
	public String msgId = "APP131";
	public String[] ids;
}
