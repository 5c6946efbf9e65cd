/*
 * Makes the status bar see-through on API 21 and later and moves one view down by the bar's height
 * so that it is not hidden beneath it. A tag on the view keeps repeated calls from adding the
 * margin twice.
 */
package cn.com.peltevel.opensource.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Status bar helpers.
 */
public class StatusBarUtil {

    /**
     * Lets the content draw under a transparent status bar (alpha 0-255 darkens it) and pushes
     * the given view down by the status bar's height.
     */
    public static void setTranslucentForImageView(Activity activity, int alpha, View viewNeedOffset) {
        // Nothing changes below API 21, since setStatusBarColor needs API 21.
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Alpha sets how opaque the black is: 0 is fully clear and 128 is half dark.
        activity.getWindow().setStatusBarColor(Color.argb(alpha, 0, 0, 0));
        // These flags let the layout extend beneath the status bar, which is why the view needs an
        // offset.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        if (viewNeedOffset != null && viewNeedOffset.getTag(viewNeedOffset.getId()) == null) {
            int h = statusBarHeight(activity);
            ViewGroup.LayoutParams lp = viewNeedOffset.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) lp).topMargin += h;
                viewNeedOffset.setLayoutParams(lp);
            }
            viewNeedOffset.setTag(viewNeedOffset.getId(), true);
        }
    }

    public static int statusBarHeight(Activity activity) {
        // Reads the platform's status_bar_height dimension and gives 0 if it is not found.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
