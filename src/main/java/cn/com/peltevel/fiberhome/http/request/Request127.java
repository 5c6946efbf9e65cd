/*
 * Carries a single mobile number, with msgId preset to APP127.
 */
package cn.com.peltevel.fiberhome.http.request;

public class Request127 extends Request {
	public String msgId = "APP127";
	public String mobile;
}
