/*
 * Plain holder with msgId preset to APP113, a userId and a noticeId; it does not extend Request.
 */
package cn.com.peltevel.fiberhome.http.request;

public class Request113 {
	public String msgId = "APP113";
	public String userId;
	public String noticeId;
}
