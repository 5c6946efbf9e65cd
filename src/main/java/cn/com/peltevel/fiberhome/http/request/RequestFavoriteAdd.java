/*
 * Carries userId, title, targetId, an int type and a Chat object, with msgId preset to
 * FAVORITES_ADD. The Chat comes from the quanzi chat module.
 */
package cn.com.peltevel.fiberhome.http.request;

import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;

/**
 * 添加收藏
 */
public class RequestFavoriteAdd extends Request {
    public String msgId = "FAVORITES_ADD";
    public String userId;
    public String title; //问题标题
    public String targetId; //目标ID
    public int type;
    public Chat chat;
}
