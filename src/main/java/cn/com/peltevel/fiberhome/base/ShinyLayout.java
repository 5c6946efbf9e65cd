/*
 * A FrameLayout that hands every touch event to a listener before passing it on to its children as
 * usual.
 */
package cn.com.peltevel.fiberhome.base;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The frame every base screen's content sits in; it reports each touch before dispatching it.
 */
public class ShinyLayout extends FrameLayout {

    public interface DispatchTouchEventListener {
        void onDispatchTouchEvent(MotionEvent ev);
    }

    private DispatchTouchEventListener listener;

    public ShinyLayout(Context context) {
        super(context);
    }

    public void setDispatchTouchEventListener(DispatchTouchEventListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (listener != null) {
            listener.onDispatchTouchEvent(ev);
        }
        // The listener only watches: its call cannot stop the event, which is always dispatched
        // normally.
        return super.dispatchTouchEvent(ev);
    }
}
