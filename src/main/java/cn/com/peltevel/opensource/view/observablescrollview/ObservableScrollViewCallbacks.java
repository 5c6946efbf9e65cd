package cn.com.peltevel.opensource.view.observablescrollview;

/**
 * Told of the scrolling of an ObservableListView.
 */
public interface ObservableScrollViewCallbacks {
    /** scrollY: pixels scrolled from the top; firstScroll: first change of this drag. */
    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

    void onDownMotionEvent();

    void onUpOrCancelMotionEvent(ScrollState scrollState);

    /** Whether the last row's bottom has come into sight. */
    void onScrollBottomEvent(boolean isBottom);
}
