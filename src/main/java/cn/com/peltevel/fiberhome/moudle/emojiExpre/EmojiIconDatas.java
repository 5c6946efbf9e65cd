package cn.com.peltevel.fiberhome.moudle.emojiExpre;

import android.content.Context;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The small emoji: their text names (R.array.emoji_names, e.g. "[微笑]") and pictures (drawable
 * emoji_1, emoji_2... in the same order). A name typed or sent as text shows as its picture.
 */
public class EmojiIconDatas {

    public static class EmojiIcon {
        public String emojiName;
        public int emojiIconId;

        public EmojiIcon(String emojiName, int emojiIconId) {
            this.emojiName = emojiName;
            this.emojiIconId = emojiIconId;
        }
    }

    private static final List<EmojiIcon> sDefaultEmojiData = new ArrayList<>();

    public static synchronized void initDefaultEmojiDatas(Context context) {
        if (!sDefaultEmojiData.isEmpty()) {
            return;
        }
        String[] names = context.getResources().getStringArray(R.array.emoji_names);
        for (int i = 0; i < names.length; i++) {
            int resId = context.getResources().getIdentifier("emoji_" + (i + 1), "drawable", context.getPackageName());
            if (resId != 0) {
                sDefaultEmojiData.add(new EmojiIcon(names[i], resId));
            }
        }
    }

    public static synchronized List<EmojiIcon> getDefaultEmojiData() {
        if (sDefaultEmojiData.isEmpty()) {
            initDefaultEmojiDatas(MyApplication.getApplication());
        }
        return sDefaultEmojiData;
    }

    /**
     * The emoji with that name, or null.
     */
    public static EmojiIcon find(String emojiName) {
        for (EmojiIcon icon : getDefaultEmojiData()) {
            if (icon.emojiName.equals(emojiName)) {
                return icon;
            }
        }
        return null;
    }
}
