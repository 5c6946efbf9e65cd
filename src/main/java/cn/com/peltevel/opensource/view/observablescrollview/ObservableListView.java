/*
 * Turns ListView scrolling into a pixel offset from the top and passes it, with the drag state and
 * touch start and end, to one ObservableScrollViewCallbacks. The view installs its own scroll
 * listener on the superclass and keeps any caller's listener to forward to, so each onScroll first
 * measures the offset through getCurrentScrollY. Touch down and up bracket a drag: down marks
 * dragging and the first scroll and records the offset, and up compares the new offset with it to
 * give a direction.
 */
package cn.com.peltevel.opensource.view.observablescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that reports its scroll position in pixels from the top (rows of any height: the
 * heights of rows seen are remembered) to ObservableScrollViewCallbacks, with its touch events and
 * whether its bottom is reached. An OnScrollListener set on it is still told of every scroll.
 */
public class ObservableListView extends ListView {
    private ObservableScrollViewCallbacks callbacks;
    private OnScrollListener userScrollListener;
    private final SparseIntArray rowHeights = new SparseIntArray();
    /**
     * Starts at -1 so that the first measured offset is reported.
     */
    private int prevScrollY = -1;
    private int downScrollY;
    private boolean dragging;
    private boolean firstScroll;

    public ObservableListView(Context context) {
        this(context, null);
    }

    public ObservableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (userScrollListener != null) {
                    userScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                onScrollChanged();
                if (userScrollListener != null) {
                    userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    public void setScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
        this.callbacks = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        this.userScrollListener = l;
    }

    public int getCurrentScrollY() {
        if (getChildCount() == 0) {
            return 0;
        }
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            // Heights of rows on screen are stored by adapter position, each with the divider
            // added, so rows scrolled out of sight still count with their real height.
            rowHeights.put(first + i, getChildAt(i).getHeight() + getDividerHeight());
        }
        int y = 0;
        for (int p = 0; p < first; p++) {
            // Rows never seen are taken to be as tall as the first visible row.
            y += rowHeights.get(p, getChildAt(0).getHeight() + getDividerHeight());
        }
        // Example: first visible position 2, rows 0 and 1 seen at 100 and 120 px with a 1 px
        // divider, first child top at -30 and no padding, giving 101 + 121 + 30 = 252.
        return y - getChildAt(0).getTop() + getPaddingTop();
    }

    private void onScrollChanged() {
        if (callbacks == null || getChildCount() == 0) {
            return;
        }
        int scrollY = getCurrentScrollY();
        if (scrollY != prevScrollY) {
            callbacks.onScrollChanged(scrollY, firstScroll, dragging);
            firstScroll = false;
            prevScrollY = scrollY;
        }
        View last = getChildAt(getChildCount() - 1);
        // Reported on each scroll, whether the offset changed or not: true once the last adapter
        // row is visible and its bottom lies within the bottom padding.
        callbacks.onScrollBottomEvent(getLastVisiblePosition() == getCount() - 1
                && last.getBottom() <= getHeight() - getPaddingBottom());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (callbacks != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    dragging = true;
                    firstScroll = true;
                    downScrollY = getCurrentScrollY();
                    callbacks.onDownMotionEvent();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    int y = getCurrentScrollY();
                    // A larger offset at release than at touch down means the content moved up.
                    callbacks.onUpOrCancelMotionEvent(y > downScrollY ? ScrollState.UP
                            : y < downScrollY ? ScrollState.DOWN : ScrollState.STOP);
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }
}
