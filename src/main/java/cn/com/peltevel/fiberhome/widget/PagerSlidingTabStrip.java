/*
 * Builds one equal-width TextView tab for each adapter page of the given ViewPager inside a
 * LinearLayout that fills the scroll view, and keeps the tabs in step through a single page
 * listener it registers. While paging, the listener stores the page index and fraction that onDraw
 * uses to slide the underline between two tabs. On selection it recolours the tabs and scrolls the
 * strip to centre the chosen tab. Every pager event is also passed on to the listener given to
 * setOnPageChangeListener. Tabs are built only in setViewPager, so later adapter changes appear
 * only after it is called again.
 */
package cn.com.peltevel.fiberhome.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The tabs over a ViewPager, one a page with its page title, sharing the width; a line under the
 * tab of the page shown follows the paging. A tap on a tab shows its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    private static final int SELECTED = Color.parseColor("#DF2929");
    private static final int NORMAL = Color.parseColor("#666666");

    private final LinearLayout tabs;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    /**
     * The caller's listener, which pageListener forwards every pager event to.
     */
    private ViewPager.OnPageChangeListener delegate;
    /**
     * Kept so that a later setViewPager can unregister it from the old pager.
     */
    private ViewPager.OnPageChangeListener pageListener;
    /**
     * The page whose left side is showing, and the fraction of the way to the next page, from 0 to
     * under 1; onDraw reads both.
     */
    private int position;
    private float offset;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport stretches the tab row to the strip's width, so the weighted tabs share
        // that width when they fit.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // A ViewGroup skips onDraw by default, and the underline is drawn there.
        setWillNotDraw(false);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        linePaint.setColor(SELECTED);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegate = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        // Unregisters the old listener, so a replaced pager no longer drives this strip.
        if (pager != null && pageListener != null) {
            pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = viewPager;
        tabs.removeAllViews();
        // Padding of 12 dp on every side of each tab, converted to pixels.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        // The pager must already have an adapter when this is called.
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(viewPager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(15);
            tab.setPadding(pad, pad, pad, pad);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the pager field at tap time, which is the pager these tabs were built
                    // for.
                    pager.setCurrentItem(index);
                }
            });
            // A width of 0 with weight 1 gives each tab an equal share of the row.
            tabs.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Places the underline and colours at the current page before any scroll event arrives.
        position = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(pageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int p, float positionOffset, int positionOffsetPixels) {
                // p is the page whose left edge is showing, so while swiping back from page 2 it
                // reads 1, with the offset falling toward 0.
                position = p;
                offset = positionOffset;
                // Redraws the strip so that the underline moves on every scroll step.
                invalidate();
                if (delegate != null) {
                    delegate.onPageScrolled(p, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int p) {
                colorTabs(p);
                View tab = tabs.getChildAt(p);
                if (tab != null) {
                    // Centres the tab by subtracting half the free space: a tab at 300 px, 100 px
                    // wide, in a 400 px strip scrolls to 150. The scroll view clamps targets that
                    // are out of range.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
                if (delegate != null) {
                    delegate.onPageSelected(p);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegate != null) {
                    delegate.onPageScrollStateChanged(state);
                }
            }
        });
        colorTabs(position);
    }

    private void colorTabs(int selected) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ((TextView) tabs.getChildAt(i)).setTextColor(i == selected ? SELECTED : NORMAL);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabs.getChildAt(position);
        // No tab exists at position when the adapter had no pages, so no line is drawn.
        if (tab == null) {
            return;
        }
        float left = tab.getLeft(), right = tab.getRight();
        // On the last page there is no next tab, and the line stays under the current one.
        View next = tabs.getChildAt(position + 1);
        if (next != null && offset > 0) {
            // Each edge moves toward the next tab's edge: with tabs at 0 to 100 and 100 to 200 and
            // an offset of 0.25, the line runs from 25 to 125.
            left += (next.getLeft() - left) * offset;
            right += (next.getRight() - right) * offset;
        }
        float h = 3 * getResources().getDisplayMetrics().density;
        canvas.drawRect(left, getHeight() - h, right, getHeight(), linePaint);
    }
}
