/*
 * Wraps a StickyListHeadersAdapter so each list row is a vertical box: the group header, shown
 * only on the group's first row, above the adapter's row, which is hidden while its group is
 * folded. The collapsed set of header ids is shared by the header click handlers and the
 * pinned-header tap. Either change re-runs getView through notifyDataSetChanged. After the
 * children are drawn, dispatchDraw paints a separate copy of the top group's header over them, and
 * the touch overrides let a tap on that copy fold or open the group.
 */
package cn.com.peltevel.opensource.view.stickylist;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Set;

/**
 * A ListView of grouped rows: each group starts with its header (StickyListHeadersAdapter), the
 * header of the group at the top stays pinned there while its rows scroll under it, and a tap on
 * a header folds its group's rows away or opens them again.
 */
public class ExpandableStickyListHeadersListView extends ListView {
    private StickyListHeadersAdapter stickyAdapter;
    /**
     * Header ids of folded groups, kept across data changes because they are keyed by id, not by
     * position.
     */
    private final Set<Long> collapsed = new HashSet<Long>();
    private View pinned;
    /**
     * Reset to Long.MIN_VALUE when the data change, so the next draw builds the pinned header
     * again.
     */
    private long pinnedId = Long.MIN_VALUE;
    private ListAdapter observedAdapter;
    private DataSetObserver observer;
    private boolean pinnedTap;
    private float pinnedTapY;

    public ExpandableStickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(observer);
            observedAdapter = null;
        }
        if (adapter instanceof StickyListHeadersAdapter) {
            stickyAdapter = (StickyListHeadersAdapter) adapter;
            final Wrapper wrapper = new Wrapper();
            observer = new DataSetObserver() {
                @Override
                public void onChanged() {
                    // A data change may alter the top group's header, so the pinned copy is
                    // rebuilt on the next draw; the change then reaches the list through the
                    // wrapper.
                    pinnedId = Long.MIN_VALUE;
                    wrapper.notifyDataSetChanged();
                }
            };
            adapter.registerDataSetObserver(observer);
            observedAdapter = adapter;
            super.setAdapter(wrapper);
        } else {
            stickyAdapter = null;
            super.setAdapter(adapter);
        }
    }

    private boolean startsGroup(int position) {
        // Rows of one header id are expected to be adjacent: a header shows wherever the id
        // differs from the row above, so split rows would show it twice.
        return position == 0 || stickyAdapter.getHeaderId(position) != stickyAdapter.getHeaderId(position - 1);
    }

    /** Each row is the header (first of its group) above the adapter's row. */
    private class Wrapper extends BaseAdapter {
        @Override
        public int getCount() {
            return stickyAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return stickyAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return stickyAdapter.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout box = convertView instanceof LinearLayout ? (LinearLayout) convertView : null;
            View oldHeader = null, oldRow = null;
            if (box == null) {
                box = new LinearLayout(parent.getContext());
                box.setOrientation(LinearLayout.VERTICAL);
            } else {
                oldHeader = box.getChildAt(0);
                oldRow = box.getChildAt(1);
                // The old header and row are handed back to the adapter as views to reuse, then
                // re-added in the same order.
                box.removeAllViews();
            }
            final long id = stickyAdapter.getHeaderId(position);
            View header = stickyAdapter.getHeaderView(position, oldHeader, box);
            header.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // remove returns false when the id was not folded, so one tap folds the group
                    // and the next opens it.
                    if (!collapsed.remove(id)) {
                        collapsed.add(id);
                    }
                    notifyDataSetChanged();
                }
            });
            header.setVisibility(startsGroup(position) ? VISIBLE : GONE);
            box.addView(header);
            View row = stickyAdapter.getView(position, oldRow, box);
            // Only the row is hidden, so a folded group keeps its header visible and tappable.
            row.setVisibility(collapsed.contains(id) ? GONE : VISIBLE);
            box.addView(row);
            return box;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (stickyAdapter == null || getChildCount() == 0 || stickyAdapter.getCount() == 0) {
            return;
        }
        int first = Math.max(0, Math.min(getFirstVisiblePosition(), stickyAdapter.getCount() - 1));
        long id = stickyAdapter.getHeaderId(first);
        // The header view is asked for again only when the top group changes, passing the old one
        // for reuse. It is laid out at the list's width and its natural height.
        if (id != pinnedId || pinned == null) {
            pinned = stickyAdapter.getHeaderView(first, pinned, this);
            pinned.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            pinned.layout(0, 0, getWidth(), pinned.getMeasuredHeight());
            pinnedId = id;
        }
        // The next group's header pushes the pinned one up as it arrives.
        int shift = 0;
        if (getChildCount() > 1 && first + 1 < stickyAdapter.getCount() && startsGroup(first + 1)) {
            int nextTop = getChildAt(1).getTop();
            // Example: a 40 px pinned header with the next group's row top at 25 gives a shift of
            // -15; with that top at 50 the shift stays 0.
            shift = Math.min(0, nextTop - pinned.getHeight());
        }
        canvas.save();
        canvas.translate(0, shift);
        pinned.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A tap on the pinned header folds or opens its group.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Only when the first row is partly scrolled off, so the touch lands on the pinned
            // copy rather than on a row's own header.
            pinnedTap = pinned != null && ev.getY() < pinned.getHeight()
                    && getChildCount() > 0 && getChildAt(0).getTop() < 0;
            if (pinnedTap) {
                pinnedTapY = ev.getY();
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pinnedTap) {
            int action = ev.getAction() & MotionEvent.ACTION_MASK;
            // A move beyond the touch slop turns the tap into a scroll, and the group stays as it
            // is.
            if (action == MotionEvent.ACTION_MOVE
                    && Math.abs(ev.getY() - pinnedTapY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                pinnedTap = false;
            } else if (action == MotionEvent.ACTION_CANCEL) {
                pinnedTap = false;
            } else if (action == MotionEvent.ACTION_UP) {
                pinnedTap = false;
                // A lift within the slop toggles the pinned group's id, as a header click does,
                // and redraws through the wrapper.
                if (!collapsed.remove(pinnedId)) {
                    collapsed.add(pinnedId);
                }
                ((BaseAdapter) getAdapter()).notifyDataSetChanged();
            }
        }
        // Events still reach the list, so scrolling goes on during a pinned tap.
        return super.onTouchEvent(ev);
    }
}
