/*
 * Overrides setText so that non-empty text is copied into a SpannableStringBuilder, given emoji
 * picture spans by EmojiUtils.addEmojiSpans, and passed to TextView with the names still in the
 * text.
 */
package cn.com.peltevel.fiberhome.moudle.emojiExpre;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view that shows emoji names in its text as their pictures.
 */
public class EmojiTextView extends TextView {

    public EmojiTextView(Context context) {
        super(context);
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null or empty text is passed to TextView unchanged.
        if (text != null && text.length() > 0) {
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            EmojiUtils.addEmojiSpans(getContext(), this, builder);
            text = builder;
        }
        super.setText(text, type);
    }
}
