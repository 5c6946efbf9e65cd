/*
 * Request for a user's activity id, with msgId fixed to APP103.
 */
package cn.com.peltevel.fiberhome.http.request;

/**  
 * 根据用户Id 获取活动Id    
 */

public class Request103 extends Request {
    public final String msgId;
    public String userId;

    public Request103() {
        msgId = "APP103";
    }

}
