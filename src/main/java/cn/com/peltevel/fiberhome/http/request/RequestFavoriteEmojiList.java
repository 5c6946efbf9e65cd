/*
 * Carries only userId, with msgId preset to FAVORITES_EMOJI_LIST.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 我的自定义表情列表
 */
public class RequestFavoriteEmojiList extends Request {
    public String msgId = "FAVORITES_EMOJI_LIST";
    public String userId;

}
