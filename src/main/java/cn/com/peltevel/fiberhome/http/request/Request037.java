/*
 * Feedback request preset to APP037, carrying contact fields and a free-text description.
 */
package cn.com.peltevel.fiberhome.http.request;

/**	
 * 意见反馈接口 
 */
public class Request037 extends Request {
	public String msgId = "APP037";
	public String userId;
	public String familyName;
	public String relation;
	public String mobile;
	public String description;
}
