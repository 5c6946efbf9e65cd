/*
 * Adds one colour span per match to a SpannableString. Null text gives an empty string, and a null
 * or empty keyword leaves the text unstyled.
 */
package cn.com.peltevel.fiberhome.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KeywordUtil {

    /** The text with each occurrence of keyword (case-insensitive) in the given colour. */
    public static SpannableString matcherSearchTitle(int color, String text, String keyword) {
        SpannableString s = new SpannableString(text == null ? "" : text);
        if (text == null || keyword == null || keyword.length() == 0) {
            return s;
        }
        // Pattern.quote makes characters such as "." or "(" match literally; without UNICODE_CASE,
        // the case folding covers ASCII only.
        Matcher m = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE).matcher(s);
        while (m.find()) {
            s.setSpan(new ForegroundColorSpan(color), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }
}
