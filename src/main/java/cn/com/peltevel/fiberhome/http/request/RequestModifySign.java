/*
 * Carries a position string, latitude, longitude, groupId and id, with msgId preset to
 * MODIFY_SIGN_HUANXIN.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 签到
 */
public class RequestModifySign extends Request {
    public String msgId = "MODIFY_SIGN_HUANXIN";
    public String position;
    public double latitude;
    public double longitude;
    public String groupId;
    public String id;

}
