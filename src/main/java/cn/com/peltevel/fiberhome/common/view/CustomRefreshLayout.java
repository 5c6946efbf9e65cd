/*
 * Moves the content and header by translation only, with posY as the offset both share. The
 * intercept decides when a downward drag starts, and onTouchEvent follows the finger. On release
 * it either holds at the header height or returns to zero, and animateTo plays that change over
 * 250 ms. Every position change goes through setPos, which moves both views and reports to the
 * callback.
 */
package cn.com.peltevel.fiberhome.common.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Pull-to-refresh around a list: pulled down while the list is at its top, the content follows
 * the finger (at half speed) and the header shows above it; released past the header's height it
 * holds there and starts a refresh until refreshComplete. The callback gets every position with a
 * status: 1 at rest, 2 pulling, 3 refreshing, 4 refresh done.
 */
public class CustomRefreshLayout extends FrameLayout {

    public static final byte STATUS_RESET = 1;
    public static final byte STATUS_PULL = 2;
    public static final byte STATUS_REFRESHING = 3;
    public static final byte STATUS_COMPLETE = 4;

    public interface IRefreshCallback {
        void positionChange(int posY, byte status);

        void startRefresh();
    }

    private View headerView;
    private View contentView;
    private IRefreshCallback refreshCallback;
    private byte status = STATUS_RESET;
    private int posY;
    private float downY;
    private boolean dragging;
    private final int touchSlop;
    private ValueAnimator animator;

    public CustomRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHeaderView(View header) {
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = header;
        // Index 0 draws the header beneath the content that slides over it.
        addView(header, 0);
        setPos(posY, status);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (headerView != null) {
            // The header's real height is often known only after layout, so it is placed again
            // here: height 120 at posY 0 puts it at -120, just above sight.
            headerView.setTranslationY(posY - headerHeight());
        }
    }

    /** The list that is pulled; usually already this layout's child (from XML). */
    public void setContentView(View content) {
        contentView = content;
        if (content.getParent() == null) {
            addView(content);
        }
    }

    public void setRefreshCallback(IRefreshCallback callback) {
        refreshCallback = callback;
    }

    public boolean isRefreshing() {
        return status == STATUS_REFRESHING;
    }

    public void refreshComplete() {
        // Calls made outside a refresh do nothing.
        if (status != STATUS_REFRESHING) {
            return;
        }
        // Moving to complete first makes the return animation's in-between frames report 4 and
        // only its last frame report 1.
        setPos(posY, STATUS_COMPLETE);
        animateTo(0, STATUS_RESET);
    }

    private int headerHeight() {
        if (headerView == null) {
            return 0;
        }
        int h = headerView.getHeight();
        // Before the first layout the height is 0, so a fixed layout height is used instead;
        // MATCH_PARENT or WRAP_CONTENT, being negative, give 0.
        return h > 0 ? h : headerView.getLayoutParams() != null ? Math.max(0, headerView.getLayoutParams().height) : 0;
    }

    private boolean contentAtTop() {
        return contentView == null || !contentView.canScrollVertically(-1);
    }

    private void setPos(int y, byte newStatus) {
        posY = y;
        status = newStatus;
        if (contentView != null) {
            contentView.setTranslationY(y);
        }
        if (headerView != null) {
            headerView.setTranslationY(y - headerHeight());
        }
        if (refreshCallback != null) {
            refreshCallback.positionChange(y, newStatus);
        }
    }

    private void animateTo(int target, final byte endStatus) {
        // Cancelling first keeps two animators from writing posY in turn.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(posY, target).setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                // Only the final frame applies the end status; earlier frames repeat whatever
                // status is current.
                setPos((Integer) a.getAnimatedValue(), a.getAnimatedFraction() >= 1f ? endStatus : status);
            }
        });
        animator.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (status == STATUS_REFRESHING || status == STATUS_COMPLETE) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag starts only on downward travel past the touch slop while the list cannot
                // scroll further up.
                if (!dragging && ev.getY() - downY > touchSlop && contentAtTop()) {
                    dragging = true;
                    // Resetting the origin keeps the slop distance out of the pull.
                    downY = ev.getY();
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The offset is half the finger's travel and never negative: 300 px down gives
                // posY 150.
                setPos((int) Math.max(0, (ev.getY() - downY) / 2), STATUS_PULL);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                int h = headerHeight();
                // Refreshing needs a known header height, a pull at least that far and a real
                // release; CANCEL always springs back. A header of 120 with posY 150 animates to
                // 120.
                if (h > 0 && posY >= h && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    animateTo(h, STATUS_REFRESHING);
                    // Set right after start, so later frames report 3 and no new drag can begin.
                    status = STATUS_REFRESHING;
                    if (refreshCallback != null) {
                        refreshCallback.startRefresh();
                    }
                } else {
                    animateTo(0, STATUS_RESET);
                }
                break;
        }
        return true;
    }
}
