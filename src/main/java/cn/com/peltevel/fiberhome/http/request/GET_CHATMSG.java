/*
 * Fetches chat messages. The id fields are long and stay 0 when not set, and userId has no
 * default.
 */
package cn.com.peltevel.fiberhome.http.request;

// 获取聊天内容消息
public class GET_CHATMSG extends Request {
    public String msgId = "GET_CHATMSG";
    public String userId; // 登录的用户Id
    public long id; // 发布聊天id
    public long lastChatId; // 未读消息中最早的一条（刷新传lastChatId就好）
    public long currentChatId;// 本地消息中第一条的消息ID（加载更多传这个就好）
}
