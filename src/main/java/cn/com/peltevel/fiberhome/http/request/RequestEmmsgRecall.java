/*
 * Carries conversationId, chatId and a long timestamp, with msgId preset to RECALL_MSG_HUANXIN.
 */
package cn.com.peltevel.fiberhome.http.request;

public class RequestEmmsgRecall extends Request {
    public String msgId = "RECALL_MSG_HUANXIN";
    public String conversationId;
    public String chatId;
    public long timestamp;
}
