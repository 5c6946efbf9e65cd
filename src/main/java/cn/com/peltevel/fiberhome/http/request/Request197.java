/*
 * Carries an array of ids and a description, msgId preset to APP197.
 */
package cn.com.peltevel.fiberhome.http.request;

public class Request197 extends Request {

	public String msgId = "APP197";
	public String [] ids ;
	public String description;

}
