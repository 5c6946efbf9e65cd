/*
 * Carries a long menuId, userId and companyType, msgId preset to APP155.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 获取组织最新数量
 */
public class Request155 extends Request {
	public String msgId = "APP155";
	public long menuId;
	public String userId;
	public String companyType;
}
