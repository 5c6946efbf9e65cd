/*
 * Delete-family request preset to APP038 that needs only the family id.
 */
package cn.com.peltevel.fiberhome.http.request;

/**	
 * 删除家属 
 */
public class Request038 extends Request {
	public String msgId = "APP038";
	public String familyId;
}
