/*
 * Carries department, userId and companyType, with msgId preset to APP153.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 查询单位最新新闻
 */
public class Request153 extends Request {
	public String msgId = "APP153";
	public String department;
	public String userId;
	public String companyType;
}
