/*
 * Builds styled text for knowledge list titles: an image drawn in place of a word, a whole string
 * in one color, and a title with a reward badge and highlighted search matches.
 * getKnowledgeItemStatePicStr prefixes a space to a label and passes the label's character range
 * to getKnowledgeStateSpan. getKnowledgeStateSpan covers those characters with the drawable.
 * setRewardTitle clears a TextView and appends the badge, the colored point count and the title,
 * in that order.
 */
package cn.com.peltevel.fiberhome.moudle.knowledge.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.emojiExpre.EmojiImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpanTextUtils {

    // sourceTxt 源字符串
    // startIndex 需要替换的开始位置
    // endIndex 需要替换的结束位置
    public static SpannableStringBuilder getKnowledgeStateSpan(Context context, CharSequence sourceTxt, int sourceDrawable,
            int startIndex, int endIndex) {
        SpannableStringBuilder spannableString;
        if (sourceTxt == null) {
            spannableString = new SpannableStringBuilder("");
        } else {
            spannableString = new SpannableStringBuilder(sourceTxt);
            if (startIndex != -1) {
                Drawable drawable = context.getResources().getDrawable(sourceDrawable);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                EmojiImageSpan span = new EmojiImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM);
                spannableString.setSpan(span, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    /**
     * Same as the overload above, except the drawable's height is forced to textHeight (truncated
     * to int) while its width stays intrinsic. The image matches the line height but does not keep
     * its proportions.
     */
    public static SpannableStringBuilder getKnowledgeStateSpan(Context context, float textHeight, CharSequence sourceTxt,
            int sourceDrawable, int startIndex, int endIndex) {
        SpannableStringBuilder spannableString;
        if (sourceTxt == null) {
            spannableString = new SpannableStringBuilder("");
        } else {
            spannableString = new SpannableStringBuilder(sourceTxt);
            if (startIndex != -1) {
                Drawable drawable = context.getResources().getDrawable(sourceDrawable);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), (int) textHeight);
                EmojiImageSpan span = new EmojiImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM);
                spannableString.setSpan(span, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    /**
     * Colors the whole of str, and null gives an empty string. color must be a format
     * Color.parseColor accepts, or it throws IllegalArgumentException.
     */
    public static SpannableString getSpannableColorString(String str, String color) {
        SpannableString searchRes;
        if (str == null) {
            searchRes = new SpannableString("");
        } else {
            searchRes = new SpannableString(str);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor(color));
            searchRes.setSpan(foregroundColorSpan, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return searchRes;
    }

    //设置悬赏问题标题
    public static void setRewardTitle(TextView tvTtile, String title, int rewardpoint) {
        // Clearing first matters because everything after this only appends; a reused view would
        // otherwise stack old titles.
        tvTtile.setText("");
        // With rewardpoint 20 and title "T" the view reads: space, reward icon, space, "20" in
        // #f05e4b, space, "T". With 0 only the title is shown.
        if (rewardpoint != 0) {
            tvTtile.append(SpanTextUtils.getKnowledgeItemStatePicStr(tvTtile.getContext(), tvTtile.getTextSize(), "悬赏",
                    R.drawable.icon_reward_selected));
            SpannableString sharpStr = SpanTextUtils.getSpannableColorString(String.valueOf(rewardpoint), "#f05e4b");
            tvTtile.append(" ");
            tvTtile.append(sharpStr);
            tvTtile.append(" ");
        }
        tvTtile.append(title);
    }

    //设置搜索标题
    public static void setRewardTitle(TextView tvTtile, String title, int rewardpoint, int fontColor, String searchKey) {
        tvTtile.setText("");
        if (rewardpoint != 0) {
            tvTtile.append(SpanTextUtils.getKnowledgeItemStatePicStr(tvTtile.getContext(), tvTtile.getTextSize(), "悬赏",
                    R.drawable.icon_reward_selected));
            SpannableString sharpStr = SpanTextUtils.getSpannableColorString(String.valueOf(rewardpoint), "#f05e4b");
            tvTtile.append(" ");
            tvTtile.append(sharpStr);
            tvTtile.append(" ");
        }

        SpannableString s = new SpannableString(title);
        // 关键字按字面匹配
        Pattern p = Pattern.compile(Pattern.quote(searchKey));
        Matcher m = p.matcher(s);
        // Each non-overlapping match in the title gets its own color span.
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            s.setSpan(new ForegroundColorSpan(fontColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tvTtile.append(s);
    }

    public static SpannableStringBuilder getKnowledgeItemStatePicStr(Context context, String state, int lightresid) {
        // 在字符串前面添加' '，输出时效果像缩进一样（实际不是）
        String text = " " + state;

        int index1 = text.indexOf(state); // 首次出现的位置
        int index2 = index1 + state.length();

        return SpanTextUtils.getKnowledgeStateSpan(context, text, lightresid, index1, index2);
    }

    /**
     * Height-matched variant used by setRewardTitle, which passes the view's text size so the
     * badge fits the line.
     */
    public static SpannableStringBuilder getKnowledgeItemStatePicStr(Context context, float textHeight, String state, int lightresid) {
        // 在字符串前面添加' '，输出时效果像缩进一样（实际不是）
        String text = " " + state;

        int index1 = text.indexOf(state); // 首次出现的位置
        int index2 = index1 + state.length();

        return SpanTextUtils.getKnowledgeStateSpan(context, textHeight, text, lightresid, index1, index2);
    }
}
