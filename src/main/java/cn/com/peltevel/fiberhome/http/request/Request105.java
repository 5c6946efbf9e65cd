/*
 * Registration-id request whose msgId is fixed to APP105 at construction.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 接收百度请求实体
 */

public class Request105 extends Request {
    public final String msgId;
    public String registrationId;

    public Request105() {
        msgId = "APP105";
    }
}
