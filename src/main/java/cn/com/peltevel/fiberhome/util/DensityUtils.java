/*
 * Converts dp and sp to pixels with the display density, rounding by adding 0.5 before truncating:
 * 5dp at density 1.5 gives 8.
 */
package cn.com.peltevel.fiberhome.util;

import android.content.Context;

public class DensityUtils {

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
