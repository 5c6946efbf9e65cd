/*
 * Company lookup request with a mail address and company type; msgId has no default.
 */
package cn.com.peltevel.fiberhome.http.request;

/**   
 *  根据公司encode获得公司 
 */
public class Request001 extends Request {
	public String msgId;
	public String mail;
	public String companyType;
}
