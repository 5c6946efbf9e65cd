/*
 * Activity group request holding user and activity ids, with msgId set by the caller.
 */
package cn.com.peltevel.fiberhome.http.request;

/**	    
 * 获取活动的群组Request  
 */

public class Request101 extends Request {
    public String msgId;
    public String userId;
    public String activityId;

}
