/*
 * User group list request with msgId fixed to APP078.
 */
package cn.com.peltevel.fiberhome.http.request;

/**	 
 * 用户群组列表 
 */

public class Request078 extends Request {
    public final String msgId;
    public String userId;

    public Request078() {
        msgId = "APP078";
    }
}
