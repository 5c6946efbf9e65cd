/*
 * Plain holder whose only field is msgId, preset to APP114; it does not extend Request.
 */
package cn.com.peltevel.fiberhome.http.request;

public class Request114 {
	public String msgId = "APP114";
}
