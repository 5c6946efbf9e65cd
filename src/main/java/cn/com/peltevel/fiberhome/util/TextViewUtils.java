package cn.com.peltevel.fiberhome.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.widget.EditText;

public class TextViewUtils {

    /** Shows the EditText's hint at the given size in dp, leaving the typed text's size. */
    public static void setTextHintSize(int size, EditText editText) {
        CharSequence hint = editText.getHint();
        if (hint == null) {
            return;
        }
        SpannableString ss = new SpannableString(hint.toString());
        ss.setSpan(new AbsoluteSizeSpan(size, true), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setHint(ss);
    }
}
