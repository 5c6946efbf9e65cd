/*
 * Overrides setText so that non-empty text is copied into a SpannableStringBuilder,
 * EmojiUtils.addEmojiSpans puts pictures on the emoji names it finds there, sized from this view's
 * text size, and the spanned copy goes to EditText. Spans are added only in setText.
 */
package cn.com.peltevel.fiberhome.moudle.emojiExpre;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Input field that shows emoji names set into it as their pictures; the text keeps the names.
 */
public class EmojiEditText extends EditText {

    public EmojiEditText(Context context) {
        super(context);
    }

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null or empty text goes to EditText unchanged.
        if (text != null && text.length() > 0) {
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            EmojiUtils.addEmojiSpans(getContext(), this, builder);
            text = builder;
        }
        super.setText(text, type);
    }
}
