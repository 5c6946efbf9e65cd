/*
 * Group request for a user over a span between begin and end dates kept as strings, under a fixed
 * APP082 msgId.
 */
package cn.com.peltevel.fiberhome.http.request;

/**	  
 * Request
 */

public class Request082 extends Request {
    public final String msgId;
    public String groupId;
    public String userId;
    public String endDate;
    public String beginDate;

    public Request082() {
        msgId = "APP082";
    }
}
