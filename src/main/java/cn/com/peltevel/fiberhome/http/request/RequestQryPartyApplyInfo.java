/*
 * Queries a user's party application info; msgId is private and fixed.
 */
package cn.com.peltevel.fiberhome.http.request;

public class RequestQryPartyApplyInfo extends Request {
    private String msgId = "QRY_PARTY_APPLY_INFO";
    public String userId;
}
