/*
 * Sets an activity's status bar colour and icon shade, and can paint a title bar in the same
 * colour. Both setTitleStatus forms go through compat, which turns off the translucent status
 * flag, asks the window to draw the bar background and sets the colour, then setStatusBarColor is
 * applied once more on API 21 and up. setDarkMode switches the icon shade from API 23 on.
 */
package cn.com.peltevel.opensource.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import cn.com.peltevel.fiberhome.common.view.TitleView;

/**
 * Colours the status bar and a title bar handed a colour, and chooses dark or light icons on it.
 */
public class StatusBarCompat {

    /** The status bar in white with dark icons, matching the default white title bar. */
    public static void setTitleStatus(Activity activity, TitleView titleView) {
        compat(activity, Color.WHITE, true);
        if (Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().setStatusBarColor(Color.WHITE);
        }
    }

    public static void setTitleStatus(Activity activity, int color, TitleView titleView) {
        if (titleView != null) {
            titleView.setBackgroundColor(color);
        }
        // Dark icons are chosen only for a colour that is mostly opaque and light: white gives 255
        // on each channel, a weighted sum of 255, which is above 186, so its icons are dark.
        compat(activity, color, isLight(color));
        if (Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().setStatusBarColor(color);
        }
    }

    /** color -1 keeps the window's own status bar colour. */
    public static void compat(Activity activity, int color, boolean darkIcons) {
        // Below API 21 nothing is changed, and setDarkMode is not reached from here.
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (color != -1) {
            activity.getWindow().setStatusBarColor(color);
        }
        setDarkMode(activity, darkIcons);
    }

    public static void setDarkMode(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Setting the light-status-bar flag asks for dark icons and clearing it gives light ones;
        // the other visibility flags are kept as they were.
        flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }

    private static boolean isLight(int color) {
        if (Color.alpha(color) < 128) {
            return false;
        }
        return Color.red(color) * 0.299 + Color.green(color) * 0.587 + Color.blue(color) * 0.114 > 186;
    }
}
