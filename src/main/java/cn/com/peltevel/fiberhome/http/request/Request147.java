/*
 * Carries department, page index and userId, with msgId preset to APP147.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 获取指定单位的所有人员
 */
public class Request147 extends Request {
	public String msgId = "APP147";
	public String department;
	public int index;
	public String userId;
}
