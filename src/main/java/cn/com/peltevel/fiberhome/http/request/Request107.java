/*
 * Request preset to APP107 that sends only the user id.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 清除百度云、个推CID
 */

public class Request107 extends Request {
    public String msgId = "APP107";
    public String userId;
}
