/*
 * Queries one party application by numeric id; msgId is private and fixed.
 */
package cn.com.peltevel.fiberhome.http.request;

public class RequestQryPartyApplyInfoDetail extends Request {
    private String msgId = "QRY_PARTY_APPLY_INFO_DETAIL";
    public int id;
}
