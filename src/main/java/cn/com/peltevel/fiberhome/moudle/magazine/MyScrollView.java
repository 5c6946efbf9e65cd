package cn.com.peltevel.fiberhome.moudle.magazine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that reports the direction of each scroll and when it reaches the top or the bottom,
 * so a screen can hide its bars while the reader moves down the page and bring them back.
 */
public class MyScrollView extends ScrollView {

    public interface ScrollViewCallbacks {
        void onScrollBottomEvent();

        void onScrollTopEvent();

        /** The content moves up: the reader goes on down the page. */
        void onScrollUpEvent();

        /** The content moves down: the reader goes back up the page. */
        void onScrollDownEvent();
    }

    private ScrollViewCallbacks callbacks;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollViewCallbacks(ScrollViewCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (callbacks == null) {
            return;
        }
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        if (t <= 0) {
            callbacks.onScrollTopEvent();
        } else if (child != null && t + getHeight() >= child.getMeasuredHeight()) {
            callbacks.onScrollBottomEvent();
        } else if (t > oldt) {
            callbacks.onScrollUpEvent();
        } else if (t < oldt) {
            callbacks.onScrollDownEvent();
        }
    }
}
