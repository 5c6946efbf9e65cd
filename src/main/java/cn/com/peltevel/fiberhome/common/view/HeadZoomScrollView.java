/*
 * Passes scroll changes on to one listener. While scrolled to the very top, a downward drag scales
 * the head rather than scrolling, and on release the head is animated back to its normal size.
 * Without a head the view behaves as a plain ScrollView.
 */
package cn.com.peltevel.fiberhome.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scrolling and, pulled down at the top, enlarges its head (the
 * first view of its content) until released.
 */
public class HeadZoomScrollView extends ScrollView {

    private static final float MAX_ZOOM = 1.5f;

    public interface OnScrollListener {
        void onScroll(int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    private OnScrollListener onScrollListener;
    /**
     * -1 means no pull origin yet; it is recorded at the first move at the top and cleared on
     * release.
     */
    private float startY = -1;

    public HeadZoomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            onScrollListener.onScroll(l, t, oldl, oldt);
        }
    }

    /**
     * Returns null when the content is not a ViewGroup or has no children.
     */
    private View head() {
        View content = getChildAt(0);
        if (content instanceof ViewGroup && ((ViewGroup) content).getChildCount() > 0) {
            return ((ViewGroup) content).getChildAt(0);
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View head = head();
        if (head != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (getScrollY() == 0) {
                        if (startY < 0) {
                            startY = ev.getY();
                        }
                        float pull = ev.getY() - startY;
                        if (pull > 0 && head.getHeight() > 0) {
                            // The head grows by half the pull relative to its height, capped at
                            // 1.5: a 400 px head pulled 200 px scales to 1.25.
                            float scale = Math.min(MAX_ZOOM, 1 + pull / 2 / head.getHeight());
                            // Pivot at top centre, so the head grows down and to both sides while
                            // its top edge stays put.
                            head.setPivotY(0);
                            head.setPivotX(head.getWidth() / 2f);
                            head.setScaleX(scale);
                            head.setScaleY(scale);
                            // Consuming the move keeps the ScrollView from handling it.
                            return true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    startY = -1;
                    head.animate().scaleX(1f).scaleY(1f).setDuration(200).start();
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }
}
