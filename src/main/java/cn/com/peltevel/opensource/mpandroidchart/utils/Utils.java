package cn.com.peltevel.opensource.mpandroidchart.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Unit conversions of the charts; init must run first with a context.
 */
public class Utils {
    private static DisplayMetrics metrics;

    public static void init(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    /** dp to px; before init, 1 dp = 1 px. */
    public static float convertDpToPixel(float dp) {
        return metrics == null ? dp : dp * metrics.density;
    }
}
