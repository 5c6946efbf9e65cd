/*
 * Sets a TextView up to scroll its text as a marquee.
 */
package cn.com.peltevel.fiberhome.util;

import android.text.TextUtils;
import android.widget.TextView;

public class ViewUtil {

    /** Lets a one-line TextView scroll its text endlessly. */
    public static void setTextMarquee(TextView textView) {
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setMarqueeRepeatLimit(-1);
        // The marquee runs only while the view is selected, so making it focusable and calling
        // setSelected(true) starts it without any user focus.
        textView.setFocusable(true);
        textView.setFocusableInTouchMode(true);
        textView.setSelected(true);
    }
}
