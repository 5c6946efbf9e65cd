package cn.com.peltevel.fiberhome.moudle.me.favorite.msgdetail;

/**
 * The screen a favorite detail view lives in: it hides or shows its own parts when the content
 * (a video) goes full screen or comes back.
 */
public interface FullScreenDelegate {
    void fullScreen(boolean fullScreen);
}
