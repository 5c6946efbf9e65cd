package cn.com.peltevel.fiberhome.moudle.me.favorite.msgdetail;

import android.view.Window;

/**
 * The screen a favorite detail view lives in, which it turns to landscape full screen (video)
 * and back.
 */
public interface FullScreenDelegate {
    Window getWindow();

    void setRequestedOrientation(int requestedOrientation);
}
