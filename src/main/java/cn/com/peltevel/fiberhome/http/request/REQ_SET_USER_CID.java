/*
 * Request that sends a user id together with a registration id under SET_USER_CID.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 *  application 注册id上传服务器
 */

public class REQ_SET_USER_CID extends Request {
    public String msgId = "SET_USER_CID";
    public String userId;
    public String registrationId;
}
