/*
 * User info request by numeric user id, with msgId fixed to APP099.
 */
package cn.com.peltevel.fiberhome.http.request;

/**	   
 * 用户信息Request        
 */
public class Request099 extends Request {
    public final String msgId;
    public long userId;

    public Request099() {
        msgId = "APP099";
    }

}
