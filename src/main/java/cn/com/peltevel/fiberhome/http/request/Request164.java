/*
 * Carries userId and a condition string; msgId starts unset, so the caller must assign it.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 收藏查询
 */
public class Request164 extends Request {
	public String userId;
	public String condition;
	public String msgId;

}
