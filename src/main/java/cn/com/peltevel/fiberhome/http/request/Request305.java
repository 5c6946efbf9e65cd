/*
 * Has no fields besides msgId, which is final and set to APP305 by the constructor.
 */
package cn.com.peltevel.fiberhome.http.request;

public class Request305 extends Request {
    public final String msgId;

    public Request305() {
        msgId = "APP305";
    }

}
