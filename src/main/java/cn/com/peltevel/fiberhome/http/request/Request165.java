/*
 * Carries userId and a contacterNo to look up, msgId preset to APP165.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 手机与虚拟网号组合查询
 */
public class Request165 extends Request {

	public String msgId = "APP165";
	public String userId;
	public String contacterNo;
}
