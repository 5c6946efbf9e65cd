/*
 * Fetches the user agreement; it carries nothing but its fixed msgId.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 用户协议
 */
public class ServiceAgreementRequest extends Request {
    public String msgId = "APP226";
}
