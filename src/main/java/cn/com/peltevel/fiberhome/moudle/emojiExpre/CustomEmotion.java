/*
 * Describes one built-in custom emotion by title, description and drawable resource name, and
 * resolves that name to a drawable id in the app's package when constructed; the title stays null
 * unless assigned.
 */
package cn.com.peltevel.fiberhome.moudle.emojiExpre;

import android.content.Context;

public class CustomEmotion {
    public String emotionTitle;
    public String emotionDes; //名称
    public String emotionUri;// drawable 资源名
    public int emotionResId; //drawable 资源 id
    public static final int CUSTOM_EMOTION_SIZE_PIXEL = 240;//表情大图在会话中的尺寸（px）

    public CustomEmotion(Context context, String emotionDes, String emotionUri) {
        this.emotionDes = emotionDes;
        this.emotionUri = emotionUri;
        parseEmotionResId(context);
    }

    /**
     * getIdentifier returns 0 when no drawable has that name. setEmotionUri does not re-run this,
     * so call it again after changing the name.
     */
    public void parseEmotionResId(Context context) {
        this.emotionResId = context.getResources().getIdentifier(this.emotionUri, "drawable",
                context.getPackageName());
    }

    public void setEmotionUri(String emotionImgStr) {
        emotionUri = emotionImgStr;
    }

    public void setEmotionDes(String emotionDesription) {
        emotionDes = emotionDesription;
    }

}
