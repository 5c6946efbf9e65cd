/*
 * Both ids are int and default to 0 when unset, whereas GET_CHATMSG uses long ids.
 */
package cn.com.peltevel.fiberhome.http.request;

// 获得比lastChatId更晚的ID列表
public class GET_LATER_CHAT extends Request {

    public String msgId = "GET_LATER_CHAT";
    public int lastChatId; // 未读消息中最早的一条（刷新传lastChatId就好）
    public int id;
}
