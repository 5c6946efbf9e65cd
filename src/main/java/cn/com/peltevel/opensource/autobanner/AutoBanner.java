/*
 * A FrameLayout holds a ViewPager and a row of dots. With more than one item, the adapter reports
 * items.size() times LOOP pages and maps each page to an item by modulo. setPages starts in the
 * middle, so paging, by hand or by the turn runnable, can go either way for a long time before
 * reaching an end. The turn runnable moves ahead one page and reposts itself while turning is set;
 * it is removed on detach and rescheduled on attach. The dots are rebuilt when the items or the
 * drawables change and updated on each page selection.
 */
package cn.com.peltevel.opensource.autobanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner of pages that turns by itself: setPages gives the items and the Holder maker,
 * startTurning the interval, setPageIndicator the dots (drawable of a page not shown, then of the
 * page shown) under the pages. The pages wrap round both ways.
 */
public class AutoBanner<T> extends FrameLayout {
    /**
     * Number of copies of the item list the adapter exposes, e.g. 4 items give 4000 pages.
     */
    private static final int LOOP = 1000;

    private final ViewPager pager;
    private final LinearLayout indicator;
    private final List<ImageView> dots = new ArrayList<ImageView>();
    private List<T> items = new ArrayList<T>();
    private ViewHolderCreator creator;
    private OnItemClickListener onItemClickListener;
    private int[] indicatorRes;
    private long interval;
    private boolean turning;

    /**
     * Reposts itself only while turning is set and there is more than one item, so the chain stops
     * as soon as either condition fails.
     */
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (turning && items.size() > 1) {
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                postDelayed(this, interval);
            }
        }
    };

    public AutoBanner(Context context) {
        this(context, null);
    }

    public AutoBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        indicator.setPadding(pad, pad, pad, pad);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDot();
            }
        });
    }

    public AutoBanner<T> setPages(ViewHolderCreator creator, List<T> items) {
        this.creator = creator;
        this.items = items == null ? new ArrayList<T>() : items;
        pager.setAdapter(new Adapter());
        if (this.items.size() > 1) {
            // The middle page is a multiple of the item count, so it shows item 0: 5 items give
            // page 2500, and 2500 % 5 = 0.
            pager.setCurrentItem(this.items.size() * LOOP / 2, false);
        }
        makeDots();
        return this;
    }

    public AutoBanner<T> startTurning(long interval) {
        this.interval = interval;
        // Removing any pending turn first keeps a second call from starting a second chain.
        removeCallbacks(turn);
        turning = true;
        postDelayed(turn, interval);
        return this;
    }

    public AutoBanner<T> setPageIndicator(int[] res) {
        this.indicatorRes = res;
        makeDots();
        return this;
    }

    public AutoBanner<T> setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
        return this;
    }

    private void makeDots() {
        indicator.removeAllViews();
        dots.clear();
        // No dots without drawables or with fewer than two items, which is also when the adapter
        // doesn't loop.
        if (indicatorRes == null || items.size() < 2) {
            return;
        }
        int gap = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < items.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(gap, 0, gap, 0);
            indicator.addView(dot);
            dots.add(dot);
        }
        showDot();
    }

    private void showDot() {
        if (indicatorRes == null || dots.isEmpty()) {
            return;
        }
        // Page number reduced to the item index. That dot gets indicatorRes[1] and every other dot
        // gets indicatorRes[0], so the array needs at least two entries.
        int current = pager.getCurrentItem() % items.size();
        for (int i = 0; i < dots.size(); i++) {
            dots.get(i).setImageResource(indicatorRes[i == current ? 1 : 0]);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onDetachedFromWindow removed the pending turn, so a banner that was turning is
        // rescheduled when it is attached again.
        if (turning) {
            removeCallbacks(turn);
            postDelayed(turn, interval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }

    private class Adapter extends PagerAdapter {
        @Override
        public int getCount() {
            // With one item or none, the count is plain and there is no looping.
            return items.size() > 1 ? items.size() * LOOP : items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The item index, not the page number, is captured, so the click listener reports the
            // position in the list.
            final int index = position % items.size();
            // Each page that is instantiated gets a new holder and a new view; nothing is reused.
            Holder<T> holder = (Holder<T>) creator.createHolder();
            View view = holder.createView(container.getContext());
            holder.updateUI(container.getContext(), index, items.get(index));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(index);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
