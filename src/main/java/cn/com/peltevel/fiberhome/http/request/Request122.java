/*
 * Carries a search keyword and userId, with msgId preset to APP122.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 搜索
 */
public class Request122 extends Request {
	public String msgId = "APP122";
	public String keyword;
	public String userId;
}
