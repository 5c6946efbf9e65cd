package cn.com.peltevel.fiberhome.im.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps a number's input to at most the given count of digits after the decimal point.
 */
public class DecimalDigitsInputFilter implements InputFilter {
    private final int decimals;

    public DecimalDigitsInputFilter(int decimals) {
        this.decimals = decimals;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        int dot = result.indexOf('.');
        if (dot >= 0 && (result.length() - dot - 1 > decimals || result.indexOf('.', dot + 1) >= 0)) {
            return "";
        }
        return null;
    }
}
