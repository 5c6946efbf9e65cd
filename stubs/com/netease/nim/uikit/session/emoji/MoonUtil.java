/* Stand-in for the NetEase NIM UIKit (com.netease.nim.uikit): the members this app calls. */
package com.netease.nim.uikit.session.emoji;

import android.content.Context;
import android.text.SpannableString;

/**
 * Turns emoticon tags into pictures in the real kit; the stand-in has no emoticon art, so the
 * tags stay as text.
 */
public class MoonUtil {
    public static SpannableString replaceEmoticons(Context context, String text) {
        return new SpannableString(text == null ? "" : text);
    }
}
