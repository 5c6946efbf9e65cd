/* Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout): pulling the content down past the header's height (or startRefresh) shows the header and asks the listener to refresh; pulling up at the end asks it to load more. */
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {
    private View mHeader, mBottom;
    private RefreshListenerAdapter mListener;
    private boolean mEnableRefresh = true, mEnableLoadmore = true;
    private boolean mRefreshing, mLoading;
    private float mDownY;
    private final int mTouchSlop;
    private final int mTriggerDistance;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = (int) (60 * getResources().getDisplayMetrics().density);
    }

    public void setHeaderView(View header) {
        if (mHeader != null) removeView(mHeader);
        mHeader = header;
        header.setVisibility(GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, mTriggerDistance, Gravity.TOP));
    }

    public void setBottomView(View bottom) {
        if (mBottom != null) removeView(mBottom);
        mBottom = bottom;
        bottom.setVisibility(GONE);
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, mTriggerDistance, Gravity.BOTTOM));
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        mListener = listener;
    }

    public void setEnableRefresh(boolean enable) {
        mEnableRefresh = enable;
    }

    public void setEnableLoadmore(boolean enable) {
        mEnableLoadmore = enable;
    }

    /** Shows the header and calls onRefresh. */
    public void startRefresh() {
        if (mRefreshing || mListener == null) return;
        mRefreshing = true;
        showEdge(mHeader, true);
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onRefresh(TwinklingRefreshLayout.this);
            }
        });
    }

    public void finishRefreshing() {
        mRefreshing = false;
        showEdge(mHeader, false);
    }

    public void startLoadMore() {
        if (mLoading || mListener == null) return;
        mLoading = true;
        showEdge(mBottom, true);
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onLoadMore(TwinklingRefreshLayout.this);
            }
        });
    }

    public void finishLoadmore() {
        mLoading = false;
        showEdge(mBottom, false);
    }

    /**
     * This stub shows the header or footer by moving the content a fixed trigger distance with no
     * animation, whereas the library animates them as they are pulled.
     */
    private void showEdge(View edge, boolean show) {
        if (edge != null) {
            edge.setVisibility(show ? VISIBLE : GONE);
            edge.bringToFront();
        }
        View content = getContent();
        if (content != null) content.setTranslationY(!show ? 0 : edge == mHeader ? mTriggerDistance : -mTriggerDistance);
    }

    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (c != mHeader && c != mBottom) return c;
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = getContent();
        if (content == null || mRefreshing || mLoading) return super.onInterceptTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - mDownY;
            if (dy > mTouchSlop && mEnableRefresh && !content.canScrollVertically(-1)) return true;
            if (dy < -mTouchSlop && mEnableLoadmore && !content.canScrollVertically(1)) return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getContent();
        if (content == null) return super.onTouchEvent(ev);
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                content.setTranslationY(dy / 2);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                content.setTranslationY(0);
                if (dy / 2 >= mTriggerDistance && mEnableRefresh) startRefresh();
                else if (-dy / 2 >= mTriggerDistance && mEnableLoadmore) startLoadMore();
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
