/*
 * Handles swipe-to-open rows in onTouchEvent while swiping is enabled. A down records the touched
 * row and closes any other open row. A mostly horizontal move past the touch slop scrolls that
 * row's content left, and up or cancel snaps it open or shut. The open row is kept in
 * lastOpenedItem, which hiddenLastOpenedItem and a touch on another row reset. After a swipe the
 * list is sent a cancel event, so the gesture is not also taken as a click.
 */
package cn.com.peltevel.fiberhome.moudle.me;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * List whose rows slide left by up to getRightViewWidth() to show what lies at their right end
 * (when swiping is on). A row slid more than half way stays open until another row is touched or
 * hiddenLastOpenedItem() is called.
 */
public class SwipeListView extends ListView {

    private boolean canSwipe;
    private final int rightViewWidth;
    private final int touchSlop;
    private float downX, downY;
    private boolean swiping;
    private View touchedItem;
    private View lastOpenedItem;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 80 dp in pixels; for example, density 3.0 gives 240 px.
        rightViewWidth = (int) (80 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setCanSwipe(boolean canSwipe) {
        this.canSwipe = canSwipe;
    }

    public int getRightViewWidth() {
        return rightViewWidth;
    }

    public void hiddenLastOpenedItem() {
        if (lastOpenedItem != null) {
            lastOpenedItem.scrollTo(0, 0);
            lastOpenedItem = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canSwipe) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                int pos = pointToPosition((int) downX, (int) downY);
                // Child views exist only for visible rows, so the adapter position is offset by
                // the first visible position. A touch outside any row gives null, and then no
                // swipe can start.
                touchedItem = pos == INVALID_POSITION ? null : getChildAt(pos - getFirstVisiblePosition());
                if (lastOpenedItem != null && lastOpenedItem != touchedItem) {
                    hiddenLastOpenedItem();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = downX - ev.getX();
                // A swipe starts only once horizontal travel passes the slop and exceeds vertical
                // travel. With slop 24, dx 30 and dy 10 starts it, while dx 30 and dy 40 leaves
                // the gesture to list scrolling.
                if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = touchedItem != null;
                }
                if (swiping) {
                    // An already open row starts from its full width, so dragging right (negative
                    // dx) closes it. With width 240, dx -100 scrolls to 140; the result is clamped
                    // to 0..width.
                    int base = touchedItem == lastOpenedItem ? rightViewWidth : 0;
                    touchedItem.scrollTo((int) Math.max(0, Math.min(rightViewWidth, base + dx)), 0);
                    // Consuming the move keeps the list from scrolling while a row is dragged.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // Half-way rule: with width 240, a row at 121 snaps open and a row at 120
                    // snaps shut.
                    if (touchedItem.getScrollX() > rightViewWidth / 2) {
                        touchedItem.scrollTo(rightViewWidth, 0);
                        lastOpenedItem = touchedItem;
                    } else {
                        touchedItem.scrollTo(0, 0);
                        lastOpenedItem = null;
                    }
                    // The list receives a cancel copy instead of the up, so the row's press and
                    // click are dropped; obtain made a new event, so it is recycled.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
