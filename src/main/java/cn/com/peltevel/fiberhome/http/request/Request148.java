/*
 * Carries department, page index and userId, with msgId preset to APP148.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 获取指定单位的最新人员
 */
public class Request148 extends Request {
	public String msgId = "APP148";
	public String department;
	public int index;
	public String userId;
}
