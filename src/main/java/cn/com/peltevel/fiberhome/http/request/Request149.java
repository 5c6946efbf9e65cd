/*
 * Carries userId, department, page index and companyType, msgId preset to APP149.
 */
package cn.com.peltevel.fiberhome.http.request;

public class Request149 extends Request {
	public String msgId = "APP149";
	public String userId;
	public String department;
	public int index;
	public String companyType;
}
