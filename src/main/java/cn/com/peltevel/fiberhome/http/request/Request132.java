/*
 * Carries the userId whose favorite news is queried, msgId preset to APP132.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 查询收藏夹新闻
 */
public class Request132 extends Request {
	public String msgId = "APP132";
	public String userId;
}
