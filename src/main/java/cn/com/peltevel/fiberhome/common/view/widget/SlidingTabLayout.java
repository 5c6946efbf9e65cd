/*
 * Builds one tab for each page of a ViewPager inside a horizontally scrolling strip, and draws a
 * coloured line under the selected tab. setViewPager creates the tabs and registers
 * internalListener on the pager. That listener moves the line and scrolls the strip as pages
 * slide, then passes every callback on to the optional pageChangeListener. Tab layout and even
 * distribution are only read while the tabs are built, so they must be set before setViewPager.
 */
package cn.com.peltevel.fiberhome.common.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one for each page of a ViewPager (titled with the adapter's page titles), with a
 * line under the selected tab that follows the paging. A tab selects its page on a tap.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private final TabStrip strip;
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private boolean distributeEvenly;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least the view's width, so weighted tabs can share the whole
        // row.
        setFillViewport(true);
        strip = new TabStrip(context);
        addView(strip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    /**
     * Colours repeat by position: with two colours, page 3 gets colors[1].
     */
    public void setSelectedIndicatorColors(final int... colors) {
        strip.colorizer = new TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return colors[position % colors.length];
            }
        };
        strip.invalidate();
    }

    public void setCustomTabColorizer(TabColorizer colorizer) {
        strip.colorizer = colorizer;
        strip.invalidate();
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * This listener is not attached to the pager directly. internalListener forwards to it after
     * updating the tabs.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * Each call rebuilds the tabs from scratch and moves the internal listener to the new pager,
     * so an old pager no longer drives this strip.
     */
    public void setViewPager(ViewPager pager) {
        strip.removeAllViews();
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(internalListener);
        }
        viewPager = pager;
        if (pager == null) {
            return;
        }
        pager.addOnPageChangeListener(internalListener);
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View tab;
            TextView title;
            // A custom tab layout gets its title from the given TextView id. If that id is
            // missing, title is null and the tab stays untitled.
            if (tabViewLayoutId != 0) {
                tab = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, strip, false);
                title = (TextView) tab.findViewById(tabViewTextViewId);
            } else {
                title = new TextView(getContext());
                // 12dp of padding, converted to pixels with the screen density.
                int pad = (int) (12 * getResources().getDisplayMetrics().density);
                title.setPadding(pad, pad, pad, pad);
                tab = title;
            }
            if (title != null) {
                title.setText(adapter.getPageTitle(i));
            }
            // A width of 0 with weight 1 gives every tab an equal share of the row. Otherwise each
            // tab is as wide as its content.
            LinearLayout.LayoutParams lp = distributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the pager current at the time of the tap, which is the one set by the
                    // last setViewPager.
                    viewPager.setCurrentItem(position);
                }
            });
            strip.addView(tab, lp);
        }
        strip.select(pager.getCurrentItem(), 0);
    }

    private final ViewPager.OnPageChangeListener internalListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            strip.select(position, positionOffset);
            View tab = strip.getChildAt(position);
            if (tab != null) {
                // Keeps the moving tab about a third of the way in from the left. For example,
                // left 300, width 200, offset 0.5 and view width 900 give 300 + 100 - 300 = 100.
                smoothScrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()) - getWidth() / 3, 0);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When paging stops, the line snaps to the settled page so that no partial offset is
            // left over.
            if (state == ViewPager.SCROLL_STATE_IDLE && viewPager != null) {
                strip.select(viewPager.getCurrentItem(), 0);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    };

    /** The tabs in a row, drawing the selected line under them. */
    private static class TabStrip extends LinearLayout {
        /**
         * When null, onDraw falls back to a fixed blue.
         */
        TabColorizer colorizer;
        private final Paint paint = new Paint();
        private final int thickness;
        private int selected;
        private float offset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw unless this flag is cleared, so without it the line would
            // never be drawn.
            setWillNotDraw(false);
            thickness = (int) (3 * getResources().getDisplayMetrics().density);
        }

        void select(int position, float positionOffset) {
            selected = position;
            offset = positionOffset;
            for (int i = 0; i < getChildCount(); i++) {
                // The tab nearest the slide is marked selected: position 1 with offset 0.6 rounds
                // to 2.
                getChildAt(i).setSelected(i == Math.round(position + positionOffset));
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(selected);
            if (tab == null) {
                return;
            }
            int left = tab.getLeft(), right = tab.getRight();
            // The line's ends are blended toward the next tab by the offset. A left of 100, a next
            // left of 300 and an offset of 0.25 give 150.
            View next = getChildAt(selected + 1);
            if (offset > 0f && next != null) {
                left = (int) (offset * next.getLeft() + (1f - offset) * left);
                right = (int) (offset * next.getRight() + (1f - offset) * right);
            }
            // The colour comes from the tab the slide started on, not from the interpolated one.
            paint.setColor(colorizer != null ? colorizer.getIndicatorColor(selected) : 0xFF1E88E5);
            canvas.drawRect(left, getHeight() - thickness, right, getHeight(), paint);
        }
    }
}
