/*
 * Names the activity by partyId and the client platform by type. type is 0 unless the caller sets
 * it.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 获取腾讯云信息
 */
public class GET_PARTY_INFO_TX extends Request {
    public String msgId = "GET_PARTY_INFO_TX";
    /**
     * 活动id
     */
    public String partyId;
    /**
     * iOS/Android 1/2
     */
    public int type;
}
