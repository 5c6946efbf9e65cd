/* Stand-in for the NetEase NIM UIKit (com.netease.nim.uikit): the members this app calls. */
package com.netease.nim.uikit.contact.core.query;

import android.content.Context;

import net.sourceforge.pinyin4j.PinyinHelper;

/** Pinyin of Chinese names for contact search, handed on to pinyin4j. */
public class PinYin {
    private static boolean valid;

    public static void init(Context context) {
        valid = false;
    }

    /** Checks that the pinyin table answers (it is in pinyin4j's jar). */
    public static boolean validate() {
        String[] py = PinyinHelper.toHanyuPinyinStringArray('\u4e2d');
        valid = py != null && py.length > 0;
        return valid;
    }

    public static String getPinYin(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] py = PinyinHelper.toHanyuPinyinStringArray(c);
            if (py != null && py.length > 0) {
                sb.append(py[0].replaceAll("[0-9]", ""));
            } else {
                sb.append(Character.toLowerCase(c));
            }
        }
        return sb.toString();
    }
}
