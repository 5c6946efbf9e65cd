/*
 * Maps adapter positions to three ranges: headers first, then the subclass's items, then footers.
 * Each header and footer gets a view type of its own, so onCreateViewHolder can find its view from
 * the type alone. Item positions are shifted by the header count before they reach getItem,
 * getCustomViewType and the listeners. Header and footer rows are never bound.
 */
package cn.com.peltevel.fiberhome.common.view.RecyclerView;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter with header and footer views around the items. Positions passed to
 * getCustomViewType, getItem and the item listeners count items only, without the headers.
 */
public abstract class AbsAdapter<T> extends RecyclerView.Adapter<BaseHolder> {

    /**
     * Header types count up from MIN_VALUE and footer types from 1000 above it, so they stay apart
     * while there are fewer than 1000 headers; subclass types must not fall in these ranges.
     */
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1000;

    private final List<View> headers = new ArrayList<View>();
    private final List<View> footers = new ArrayList<View>();
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemClick(int position);
    }

    public abstract T getItem(int position);

    /** Number of items, without headers and footers. */
    public abstract int getCount();

    public abstract BaseHolder createCustomViewHolder(ViewGroup parent, int viewType);

    public int getCustomViewType(int position) {
        return 0;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        onItemClickListener = l;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener l) {
        onItemLongClickListener = l;
    }

    public void addHeaderView(View v) {
        headers.add(v);
        notifyDataSetChanged();
    }

    public void addFooterView(View v) {
        footers.add(v);
        notifyDataSetChanged();
    }

    /**
     * Adds a footer; in a grid, headers and footers then take a whole row.
     */
    public void addFooterView(View v, RecyclerView recyclerView) {
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
            // Headers and footers span all columns and items take one. The lookup reads the
            // current counts at every call and replaces any lookup set before.
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int p = position - headers.size();
                    return p < 0 || p >= getCount() ? grid.getSpanCount() : 1;
                }
            });
        }
        addFooterView(v);
    }

    public int getHeaderExtraViewCount() {
        return headers.size();
    }

    /** Number of header and footer rows. */
    public int getExtraViewCount() {
        return headers.size() + footers.size();
    }

    /** Shows or hides the footers (the "loading more" row) as MyRecycleView can or can't load more. */
    void showFooters(boolean show) {
        for (View v : footers) {
            // A GONE footer leaves its wrap_content frame with nothing to measure, so the row
            // takes no height.
            v.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return getCount() + getExtraViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return TYPE_HEADER + position;
        }
        int p = position - headers.size();
        if (p >= getCount()) {
            // With 2 headers and 5 items, positions 0 and 1 get MIN_VALUE and MIN_VALUE+1,
            // positions 2 to 6 are items 0 to 4, and position 7 gets MIN_VALUE+1000.
            return TYPE_FOOTER + p - getCount();
        }
        return getCustomViewType(p);
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + headers.size()) {
            return new BaseHolder(wrap(headers.get(viewType - TYPE_HEADER)));
        }
        if (viewType >= TYPE_FOOTER && viewType < TYPE_FOOTER + footers.size()) {
            return new BaseHolder(wrap(footers.get(viewType - TYPE_FOOTER)));
        }
        return createCustomViewHolder(parent, viewType);
    }

    /** A header or footer goes into a holder of its own, so that it has one parent only. */
    private View wrap(View v) {
        // When a holder for the same header is created again, the view is first taken out of the
        // earlier frame.
        if (v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
        FrameLayout frame = new FrameLayout(v.getContext());
        // Full width, so a header or footer spans the list.
        frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        frame.addView(v);
        return frame;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(final BaseHolder holder, int position) {
        final int p = position - headers.size();
        // Header and footer rows keep their views as they are and get no listeners or data.
        if (p < 0 || p >= getCount()) {
            return;
        }
        // A null listener clears one left from earlier use of a recycled holder.
        holder.itemView.setOnClickListener(onItemClickListener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so it stays right after items shift without
                // a rebind.
                onItemClickListener.onItemClick(holder.getAdapterPosition() - headers.size());
            }
        });
        holder.itemView.setOnLongClickListener(onItemLongClickListener == null ? null : new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return onItemLongClickListener.onItemClick(holder.getAdapterPosition() - headers.size());
            }
        });
        holder.setData(getItem(p));
    }
}
