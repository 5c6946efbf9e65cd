/*
 * Draws one dot per page of the current set and lights the dot at mSelected. playTo rebuilds the
 * row for a new set. playBy moves the light between two dots of the existing row, and rebuilds
 * instead when the dot count no longer matches the set's page count.
 */
package cn.com.peltevel.fiberhome.moudle.emojiExpre;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.peltevel.R;

/**
 * One dot per page of the shown page set; the current page's dot is the light one.
 */
public class EmotionsIndicatorView extends LinearLayout {

    /**
     * Index of the lit dot within the shown set; clamped to the last dot when a rebuild has fewer
     * dots.
     */
    private int mSelected;

    public EmotionsIndicatorView(Context context) {
        this(context, null);
    }

    public EmotionsIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void playTo(int position, PageSetEntity pageSetEntity) {
        mSelected = position;
        changeIndicatorView(pageSetEntity);
    }

    public void playBy(int oldPosition, int newPosition, PageSetEntity pageSetEntity) {
        // If the set's page count changed since the dots were built, the old and new indexes could
        // point at wrong or missing dots, so the whole row is rebuilt.
        if (getChildCount() != pageSetEntity.getPageCount()) {
            mSelected = newPosition;
            changeIndicatorView(pageSetEntity);
            return;
        }
        select(oldPosition, false);
        select(newPosition, true);
        mSelected = newPosition;
    }

    /**
     * Rebuilds the dots for the set's page count. A single page shows no dots.
     */
    public void changeIndicatorView(PageSetEntity pageSetEntity) {
        removeAllViews();
        int count = pageSetEntity.getPageCount();
        if (count <= 1) {
            return;
        }
        // Dots are 6 dp; at density 2.0 that gives 12 px dots with 6 px margins on each side.
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            LayoutParams lp = new LayoutParams(size, size);
            lp.leftMargin = lp.rightMargin = size / 2;
            addView(dot, lp);
        }
        // Example: the lit dot is 4 but the set now has 3 pages, so dot 2 is lit.
        if (mSelected >= count) {
            mSelected = count - 1;
        }
        for (int i = 0; i < count; i++) {
            select(i, i == mSelected);
        }
    }

    private void select(int position, boolean selected) {
        // Positions outside the row are ignored, so a stale index in playBy changes nothing.
        if (position >= 0 && position < getChildCount()) {
            getChildAt(position).setBackgroundResource(selected ? R.drawable.current_page_light : R.drawable.current_page_dark);
        }
    }
}
