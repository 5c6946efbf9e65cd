/*
 * Carries department, page index, userId and int categoryId, msgId preset to APP154.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 获取指定单位的指定栏目新闻
 */
public class Request154 extends Request {
	public String msgId = "APP154";
	public String department;
	public int index;
	public String userId;
	public int categoryId;
}
