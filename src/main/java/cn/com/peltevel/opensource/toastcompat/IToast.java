package cn.com.peltevel.opensource.toastcompat;

import android.view.View;

/**
 * Every setter returns IToast, so calls can be chained before show().
 */
public interface IToast {
    IToast setText(String text);

    IToast setMargin(float horizontalMargin, float verticalMargin);

    IToast setGravity(int gravity, int xOffset, int yOffset);

    /**
     * Set how long to show the view for.
     */
    IToast setDuration(long duration);

    /**
     * 设置自定义View
     */
    IToast setView(View view);

    void show();

    void cancel();
}
