/*
 * Visibility toggles that ignore a null view, plus a helper that colors each occurrence of a
 * search string inside a name.
 */
package cn.com.peltevel.fiberhome.util;

import android.support.annotation.AnimRes;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.AnimationUtils;

public class ViewUtils {

    public static void setVisible(View v, boolean visible, @AnimRes int aniResId) {
        if (v != null) {
            // Hidden views use GONE, so they also give up their layout space.
            v.setVisibility(visible ? View.VISIBLE : View.GONE);
            // An id of 0 means no animation; any other id plays on both show and hide.
            if (aniResId != 0) {
                v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), aniResId));
            }
        }
    }

    public static void setVisible(View v, boolean visible) {
        if (v != null) {
            v.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * A null name yields empty text, and an empty or null searchStr yields the name with no spans.
     * The search resumes at endIndex, so matches never overlap: "aaa" searched for "aa" gets a
     * single span over 0..2.
     */
    public static SpannableString getSpannableString(String name, String searchStr,int color) {
        SpannableString searchRes = null;
        if (name == null) {
            searchRes = new SpannableString("");
        } else {
            searchRes = new SpannableString(name);
            if (!TextUtils.isEmpty(searchStr)) {
                int nameIndex = name.indexOf(searchStr);
                while (nameIndex != -1) {
                    int endIndex = nameIndex + searchStr.length();
                    if (endIndex > name.length()) {
                        break;
                    }
                    searchRes.setSpan(
                            new ForegroundColorSpan(color),
                            nameIndex ,
                            endIndex ,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    nameIndex = name.indexOf(searchStr, endIndex);
                }
            }
        }
        return searchRes;
    }
}
