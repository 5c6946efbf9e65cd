/*
 * Carries userId, emojiUrl and the image width and height, with msgId preset to
 * FAVORITES_EMOJI_ADD.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 添加自定义表情
 */
public class RequestFavoriteEmojiAdd extends Request {
    public String msgId = "FAVORITES_EMOJI_ADD";
    public String userId;
    public String emojiUrl;
    public int width;
    public int height;

}
