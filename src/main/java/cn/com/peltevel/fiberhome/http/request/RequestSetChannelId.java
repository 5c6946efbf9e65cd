/*
 * Registers a channelId against a userId under SET_USER_CHANNELID.
 */
package cn.com.peltevel.fiberhome.http.request;

public class RequestSetChannelId extends Request {
    public String msgId = "SET_USER_CHANNELID";

    public String userId;
    public String channelId;
}
