/*
 * Reads the display size in pixels and the status bar height from the context's resources, and
 * reads them afresh on each call.
 */
package cn.com.peltevel.fiberhome.util;

import android.content.Context;

public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // An id of 0 means the platform gave no status_bar_height dimen, and a height of 0 is
        // returned.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
