package cn.com.peltevel.fiberhome.moudle.emojiExpre;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns emoji names ("[微笑]") in text into their pictures, sized to the text of the view.
 */
public class EmojiUtils {

    private static final Pattern EMOJI_NAME = Pattern.compile("\\[[^\\[\\]]{1,8}\\]");

    public static SpannableStringBuilder getEmotionContent(Context context, TextView textView, String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        addEmojiSpans(context, textView, builder);
        return builder;
    }

    /**
     * Puts a picture span on every known emoji name in the text that has none yet.
     */
    public static void addEmojiSpans(Context context, TextView textView, Spannable text) {
        int size = (int) (textView.getTextSize() * 1.3f);
        Matcher m = EMOJI_NAME.matcher(text);
        while (m.find()) {
            EmojiIconDatas.EmojiIcon icon = EmojiIconDatas.find(m.group());
            if (icon == null || text.getSpans(m.start(), m.end(), EmojiImageSpan.class).length > 0) {
                continue;
            }
            Drawable drawable = context.getResources().getDrawable(icon.emojiIconId);
            drawable.setBounds(0, 0, size, size);
            text.setSpan(new EmojiImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
