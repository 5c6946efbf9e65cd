/*
 * Moves a header and one content view together by setting their vertical translation to a shared
 * offset, not by layout. The header is laid out just above the frame's top, so an offset equal to
 * its height shows it whole. dispatchTouchEvent turns a downward drag into offset changes and
 * decides on release. startRefresh and refreshComplete flip the refreshing flag, tell each
 * PtrUIHandler and animate the offset through animateTo and moveTo. The content must be the
 * frame's first child at inflation, and no pull or autoRefresh does anything until a PtrHandler is
 * set.
 */
package cn.com.peltevel.opensource.view.ultra;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pull-to-refresh frame: its child from XML is the content, setHeaderView puts a header above it.
 * When the PtrHandler allows, a downward drag moves both down; released past the header's height
 * (or 40dp for a header of no height) the header stays open and PtrHandler.onRefreshBegin runs,
 * until refreshComplete closes it in setDurationToCloseHeader ms.
 */
public class PtrFrameLayout extends ViewGroup {
    /**
     * The offset grows by the finger's movement divided by this; e.g. 34 px of drag moves the
     * views 20 px.
     */
    private static final float RESISTANCE = 1.7f;

    private View content;
    private View header;
    private PtrHandler ptrHandler;
    private final List<PtrUIHandler> uiHandlers = new ArrayList<PtrUIHandler>();
    private int durationToClose = 1000;
    /**
     * Current downward shift of header and content in px; moveTo keeps it at 0 or above.
     */
    private float offset;
    private float lastY;
    /**
     * True from the move that starts a pull until its up or cancel; while true the frame keeps
     * each move and the release to itself.
     */
    private boolean pulling;
    private boolean refreshing;
    /**
     * At most one offset animation runs; animateTo cancels the previous one before starting
     * another.
     */
    private ValueAnimator animator;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            // The header is added later with addView, so child 0 stays the content.
            content = getChildAt(0);
        }
    }

    public void setHeaderView(View view) {
        if (header != null) {
            removeView(header);
        }
        header = view;
        // A header with no layout params gets the full width and its own height.
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        addView(view);
    }

    public void addPtrUIHandler(PtrUIHandler handler) {
        uiHandlers.add(handler);
    }

    public void setPtrHandler(PtrHandler handler) {
        this.ptrHandler = handler;
    }

    public void setDurationToCloseHeader(int duration) {
        this.durationToClose = duration;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Opens the header and starts a refresh as if pulled (atOnce: without the animation). */
    public void autoRefresh(boolean atOnce) {
        if (refreshing || ptrHandler == null) {
            return;
        }
        // Takes 200 ms to open with animation, or 0 to jump open.
        startRefresh(atOnce ? 0 : 200);
    }

    public void refreshComplete() {
        if (!refreshing) {
            return;
        }
        // Cleared before the UI handlers run, so touches reach the content again as soon as the
        // header starts closing.
        refreshing = false;
        for (PtrUIHandler h : uiHandlers) {
            h.onUIRefreshComplete(this);
        }
        // animateTo caps the time at 400 ms, so the default of 1000 closes in 400 ms.
        animateTo(0, durationToClose);
    }

    private int headerHeight() {
        return header == null ? 0 : header.getMeasuredHeight();
    }

    private int threshold() {
        int h = headerHeight();
        // A header with no measured height falls back to 40 dp, e.g. 120 px at density 3.
        return h > 0 ? h : (int) (40 * getResources().getDisplayMetrics().density);
    }

    private void startRefresh(final int duration) {
        // Set first, so dispatchTouchEvent passes every event straight through until
        // refreshComplete.
        refreshing = true;
        for (PtrUIHandler h : uiHandlers) {
            h.onUIRefreshBegin(this);
        }
        if (header != null && headerHeight() == 0) {
            // Not measured yet (a refresh started during setup): open it after the first layout.
            post(new Runnable() {
                @Override
                public void run() {
                    if (refreshing) {
                        animateTo(headerHeight(), duration);
                    }
                }
            });
        } else {
            animateTo(headerHeight(), duration);
        }
        // The handler runs last, after the header has started to open.
        ptrHandler.onRefreshBegin(this);
    }

    private void animateTo(float to, int duration) {
        if (animator != null) {
            animator.cancel();
        }
        // A zero or negative duration jumps to the target without animating.
        if (duration <= 0) {
            moveTo(to);
            return;
        }
        // Starts from the present offset, so an animation taking over mid-way does not jump.
        animator = ValueAnimator.ofFloat(offset, to);
        animator.setDuration(Math.min(duration, 400));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                moveTo((Float) a.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void moveTo(float y) {
        // Both views shift by the same amount, and dragging back up past the start stops at 0
        // instead of lifting the content.
        offset = Math.max(0, y);
        if (content != null) {
            content.setTranslationY(offset);
        }
        if (header != null) {
            header.setTranslationY(offset);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When disabled, while refreshing, or with no handler or content, the frame only passes
        // events on.
        if (!isEnabled() || ptrHandler == null || content == null || refreshing) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                // A pull starts only on a downward move, with the header closed, and when the
                // handler says the content is at its top.
                if (!pulling && dy > 0 && offset == 0 && ptrHandler.checkCanDoRefresh(this, content, header)) {
                    pulling = true;
                    // The content stops following this gesture.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (pulling) {
                    // Moving back up reduces the offset, but the gesture stays a pull until the
                    // finger lifts.
                    moveTo(offset + dy / RESISTANCE);
                    for (PtrUIHandler h : uiHandlers) {
                        // On every move each UI handler hears whether letting go now would start a
                        // refresh.
                        h.onUIPositionChange(this, offset >= threshold());
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    // Past the threshold the header opens to its full height and the refresh
                    // starts; short of it, the header closes in 200 ms.
                    if (offset >= threshold()) {
                        startRefresh(200);
                    } else {
                        animateTo(0, 200);
                    }
                    // The up is consumed here, since the children already got a cancel when the
                    // pull began.
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            int w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            int h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
            int ws = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
            // A header with a fixed height gets exactly that height, and one with MATCH_PARENT or
            // WRAP_CONTENT may take up to the inner height. The content always fills the inner
            // area.
            int hs = child == header
                    ? (lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST))
                    : MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
            child.measure(ws, hs);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The header sits wholly above the top padding edge, out of sight until the offset
            // pulls it down.
            int childTop = child == header ? top - child.getMeasuredHeight() : top;
            child.layout(left, childTop, left + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
        }
    }
}
