/*
 * Pages the messages of one conversation from startMessageId onward. pageSize is 0 unless set.
 */
package cn.com.peltevel.fiberhome.http.request;

public class GET_MSG_HUANXIN extends Request
{
    public String msgId = "GET_MSG_HUANXIN";

    public String startMessageId;
    public String chatType;
    public String conversationId;
    public int    pageSize;
}
