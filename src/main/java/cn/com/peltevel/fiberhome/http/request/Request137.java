/*
 * Carries userId with int companyId and userType, msgId preset to APP137.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 获取选择公司或分公司
 */
public class Request137 extends Request {
	public String msgId = "APP137";
	public String userId;
	public int companyId;
	public int userType;
}
