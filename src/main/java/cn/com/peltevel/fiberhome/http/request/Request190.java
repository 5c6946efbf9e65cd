/*
 * Carries userId and an isCompany flag, with msgId preset to APP190.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 请求群公告列表
 */
public class Request190 extends Request {

    public String msgId = "APP190";
    public String userId;
    public boolean isCompany;

}
