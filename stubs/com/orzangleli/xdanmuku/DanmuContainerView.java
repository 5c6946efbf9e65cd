/* Stand-in for XDanmuku (com.orzangleli.xdanmuku.DanmuContainerView): each added item's view runs right to left in the first free lane, then is removed. */
package com.orzangleli.xdanmuku;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DanmuContainerView extends ViewGroup {
    public static final int GRAVITY_TOP = 1, GRAVITY_CENTER = 2, GRAVITY_BOTTOM = 4, GRAVITY_FULL = 7;
    private XAdapter mAdapter;
    private int mSpeed = 3;
    private int mGravity = GRAVITY_FULL;
    private int mLineHeight;
    private final List<Model> mPending = new ArrayList<>();
    private final Map<View, Integer> mLaneOf = new HashMap<>();

    public DanmuContainerView(Context context) {
        this(context, null);
    }

    public DanmuContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(XAdapter adapter) {
        mAdapter = adapter;
        mLineHeight = adapter.getSingleLineHeight();
    }

    /** Pixels moved per frame. */
    public void setSpeed(int speed) {
        mSpeed = speed;
    }

    /** Which thirds of the height hold lanes: GRAVITY_TOP, _CENTER, _BOTTOM or a sum of them. */
    public void setGravity(int gravity) {
        mGravity = gravity;
    }

    @SuppressWarnings("unchecked")
    public void addDanmu(Model model) {
        mPending.add(model);
        startFree();
        postOnAnimation(ticker);
    }

    @SuppressWarnings("unchecked")
    private void startFree() {
        if (mAdapter == null || getWidth() == 0 || mLineHeight <= 0) return;
        while (!mPending.isEmpty()) {
            int lane = freeLane();
            if (lane < 0) return;
            // No view is reused here: getView always gets a null convertView and getViewTypeArray
            // is never called, unlike XDanmuku, which hands back views of the same type that have
            // left the screen.
            View v = mAdapter.getView(mPending.remove(0), null);
            mLaneOf.put(v, lane);
            addView(v);
            v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(mLineHeight, MeasureSpec.AT_MOST));
            int top = laneTop(lane);
            v.layout(getWidth(), top, getWidth() + v.getMeasuredWidth(), top + v.getMeasuredHeight());
        }
    }

    private int laneCount() {
        return Math.max(1, getHeight() / mLineHeight);
    }

    private boolean laneAllowed(int lane) {
        int third = lane * 3 / laneCount();
        return (mGravity & (1 << third)) != 0;
    }

    private int laneTop(int lane) {
        return lane * mLineHeight;
    }

    /** A lane is free when its last view has fully entered the screen. */
    private int freeLane() {
        for (int lane = 0; lane < laneCount(); lane++) {
            if (!laneAllowed(lane)) continue;
            boolean free = true;
            for (int i = 0; i < getChildCount(); i++) {
                View c = getChildAt(i);
                if (Integer.valueOf(lane).equals(mLaneOf.get(c)) && c.getRight() > getWidth()) free = false;
            }
            if (free) return lane;
        }
        return -1;
    }

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View c = getChildAt(i);
                c.offsetLeftAndRight(-mSpeed);
                if (c.getRight() < 0) {
                    mLaneOf.remove(c);
                    removeViewAt(i);
                }
            }
            startFree();
            if (getChildCount() > 0 || !mPending.isEmpty()) postOnAnimation(this);
        }
    };

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        startFree();
    }
}
