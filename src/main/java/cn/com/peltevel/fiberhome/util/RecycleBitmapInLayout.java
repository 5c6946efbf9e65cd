/*
 * Clears background drawables from the views under a layout so their bitmaps can be freed, walking
 * nested groups depth first and then asking for garbage collection. Only backgrounds are cleared:
 * an ImageView's foreground image stays set, and views that are neither groups nor ImageViews are
 * skipped.
 */
package cn.com.peltevel.fiberhome.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class RecycleBitmapInLayout {
    private boolean flagWithBackgroud = false;

    public RecycleBitmapInLayout() {

    }

    public RecycleBitmapInLayout(boolean flagWithBackgroud) {
        this.flagWithBackgroud = flagWithBackgroud;
    }

    /**
     * The layout passed in keeps its own background; only its descendants are cleared.
     */
    public void recycle(ViewGroup layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View subView = layout.getChildAt(i);

            if (subView instanceof ViewGroup) {
                // Children are cleared before the group's own background, and each nested level
                // ends with its own System.gc() call.
                recycle((ViewGroup) subView);
                recycleImageViewBitMap(subView);
            } else if (subView instanceof ImageView){
                recycleImageViewBitMap((ImageView) subView);
            }
        }
        System.gc();
    }

    @SuppressLint("NewApi")
    private void recycleImageViewBitMap(ImageView imageView) {
        if (imageView != null) {
            // Cleared three ways because setBackground exists only from API 16; below that
            // setBackgroundDrawable(null) does the work.
            imageView.setBackgroundResource(0);
            imageView.setBackgroundDrawable(null);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {//是16
                imageView.setBackground(null);
            }
        }
    }

    /**
     * Overload resolution sends ViewGroups here and ImageViews to the method above; the clearing
     * is the same.
     */
    private void recycleImageViewBitMap(View imageView) {
        if (imageView != null) {

            imageView.setBackgroundResource(0);
            imageView.setBackgroundDrawable(null);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {//是16
                imageView.setBackground(null);
            }
        }
    }
}
