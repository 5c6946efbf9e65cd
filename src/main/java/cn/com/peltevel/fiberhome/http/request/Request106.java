/*
 * Request preset to APP106 that sends only the user id.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 向服务器端注册百度云 or 个推CID
 */
public class Request106 extends Request {
    public String msgId = "APP106";
    public String userId;
}
