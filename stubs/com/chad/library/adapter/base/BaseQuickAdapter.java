/* Stand-in for BaseRecyclerViewAdapterHelper (com.chad.library.adapter.base.BaseQuickAdapter): a RecyclerView adapter over a list, with a header block, an empty view, a load-more footer (a failed page retried by a tap), item clicks, expandable rows and an appear animation. */
package com.chad.library.adapter.base;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    public static final int ALPHAIN = 1, SCALEIN = 2, SLIDEIN_BOTTOM = 3, SLIDEIN_LEFT = 4, SLIDEIN_RIGHT = 5;
    /**
     * No FOOTER_VIEW type exists in this stub, while the library also offers footer views through
     * addFooterView.
     */
    public static final int HEADER_VIEW = 0x111, LOADING_VIEW = 0x222, EMPTY_VIEW = 0x555;
    private static final int LOAD_DEFAULT = 0, LOAD_LOADING = 1, LOAD_END = 2, LOAD_FAIL = 3;

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    protected Context mContext;
    protected List<T> mData;
    protected int mLayoutResId;
    private LinearLayout mHeaderLayout;
    private View mEmptyView;
    private int mEmptyLayoutResId;
    private OnItemClickListener mOnItemClickListener;
    private RequestLoadMoreListener mLoadMoreListener;
    private RecyclerView mRecyclerView;
    private boolean mLoadMoreEnable;
    private int mLoadStatus = LOAD_DEFAULT;
    private boolean mLoadEndGone;
    private int mAnimationType;
    private int mLastAnimatedPosition = -1;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        mLayoutResId = layoutResId;
    }

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        mLoadStatus = LOAD_DEFAULT;
        mLastAnimatedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * This stub refreshes the whole list, while the library's addData notifies only the inserted
     * rows, so RecyclerView animates them in.
     */
    public void addData(T item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    /**
     * This stub calls notifyDataSetChanged, while the library's addData notifies only the inserted
     * range of rows.
     */
    public void addData(Collection<? extends T> items) {
        mData.addAll(items);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        mData.remove(position);
        notifyItemRemoved(position + getHeaderLayoutCount());
        notifyItemRangeChanged(position + getHeaderLayoutCount(), mData.size() - position);
    }

    // ---- header, empty view ----

    public void addHeaderView(View header) {
        if (mHeaderLayout == null) {
            mHeaderLayout = new LinearLayout(header.getContext());
            mHeaderLayout.setOrientation(LinearLayout.VERTICAL);
            mHeaderLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (header.getParent() instanceof ViewGroup) ((ViewGroup) header.getParent()).removeView(header);
        mHeaderLayout.addView(header);
        notifyDataSetChanged();
    }

    public void removeAllHeaderView() {
        if (mHeaderLayout == null) return;
        mHeaderLayout.removeAllViews();
        notifyDataSetChanged();
    }

    /**
     * This stub gives 0 while the empty view shows. The library's count ignores the empty view and
     * gives 1 whenever the header block has children.
     */
    public int getHeaderLayoutCount() {
        return mHeaderLayout == null || mHeaderLayout.getChildCount() == 0 || isShowingEmpty() ? 0 : 1;
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        notifyDataSetChanged();
    }

    /** The layout is inflated when the empty view is first shown. */
    public void setEmptyView(int layoutResId) {
        mEmptyView = null;
        mEmptyLayoutResId = layoutResId;
        notifyDataSetChanged();
    }

    private boolean isShowingEmpty() {
        return mData.isEmpty() && (mEmptyView != null || mEmptyLayoutResId != 0);
    }

    // ---- clicks, load more, animation ----

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        mLoadMoreListener = listener;
        mRecyclerView = recyclerView;
        mLoadMoreEnable = true;
        mLoadStatus = LOAD_DEFAULT;
    }

    public void setEnableLoadMore(boolean enable) {
        mLoadMoreEnable = enable;
        notifyDataSetChanged();
    }

    /** This page is loaded; the footer asks for the next one when it shows again. */
    public void loadMoreComplete() {
        mLoadStatus = LOAD_DEFAULT;
        notifyDataSetChanged();
    }

    /** Nothing more to load: the footer says so, or goes away when gone is true. */
    public void loadMoreEnd(boolean gone) {
        mLoadStatus = LOAD_END;
        mLoadEndGone = gone;
        notifyDataSetChanged();
    }

    /** The page failed to load: the footer says so, and a tap on it asks again. */
    public void loadMoreFail() {
        mLoadStatus = LOAD_FAIL;
        notifyDataSetChanged();
    }

    /** True while a page asked for by the footer has not come back. */
    public boolean isLoading() {
        return mLoadStatus == LOAD_LOADING;
    }

    private int getLoadMoreViewCount() {
        if (mLoadMoreListener == null || !mLoadMoreEnable || mData.isEmpty()) return 0;
        return mLoadStatus == LOAD_END && mLoadEndGone ? 0 : 1;
    }

    public void openLoadAnimation(int animationType) {
        mAnimationType = animationType;
    }

    /** The first count rows appear without animation. */
    public void setNotDoAnimationCount(int count) {
        mLastAnimatedPosition = count;
    }

    // ---- expandable rows ----

    /** Inserts the sub-items of the expandable row at adapter position; returns how many rows were added. */
    public int expand(int position, boolean animate) {
        int p = position - getHeaderLayoutCount();
        T item = getItem(p);
        if (!(item instanceof AbstractExpandableItem)) return 0;
        AbstractExpandableItem expandable = (AbstractExpandableItem) item;
        int count = 0;
        if (!expandable.isExpanded()) {
            expandable.setExpanded(true);
            count = insertSubItems(p + 1, expandable);
        }
        // In this stub animate is ignored and the whole list always refreshes, while in the
        // library animate chooses between notifying only the inserted range and a full refresh.
        notifyDataSetChanged();
        return count;
    }

    @SuppressWarnings("unchecked")
    private int insertSubItems(int at, AbstractExpandableItem parent) {
        List subs = parent.getSubItems();
        if (subs == null) return 0;
        int count = 0;
        for (Object sub : subs) {
            mData.add(at + count, (T) sub);
            count++;
            if (sub instanceof AbstractExpandableItem && ((AbstractExpandableItem) sub).isExpanded()) {
                count += insertSubItems(at + count, (AbstractExpandableItem) sub);
            }
        }
        return count;
    }

    /** Removes the rows under the expandable row at adapter position; returns how many were removed. */
    public int collapse(int position, boolean animate) {
        int p = position - getHeaderLayoutCount();
        T item = getItem(p);
        if (!(item instanceof AbstractExpandableItem)) return 0;
        AbstractExpandableItem expandable = (AbstractExpandableItem) item;
        int count = removeSubItems(expandable);
        expandable.setExpanded(false);
        // In this stub animate is ignored and the list always refreshes fully, while in the
        // library animate chooses between notifying only the removed range and a full refresh.
        notifyDataSetChanged();
        return count;
    }

    private int removeSubItems(AbstractExpandableItem parent) {
        List subs = parent.getSubItems();
        if (subs == null || !parent.isExpanded()) return 0;
        int count = 0;
        for (Object sub : subs) {
            if (sub instanceof AbstractExpandableItem) count += removeSubItems((AbstractExpandableItem) sub);
            if (mData.remove(sub)) count++;
        }
        return count;
    }

    // ---- RecyclerView.Adapter ----

    protected int getDefItemViewType(int position) {
        return 0;
    }

    protected int getLayoutId(int viewType) {
        return mLayoutResId;
    }

    @Override
    public int getItemCount() {
        if (isShowingEmpty()) return 1;
        return getHeaderLayoutCount() + mData.size() + getLoadMoreViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isShowingEmpty()) return EMPTY_VIEW;
        int header = getHeaderLayoutCount();
        if (position < header) return HEADER_VIEW;
        int p = position - header;
        return p < mData.size() ? getDefItemViewType(p) : LOADING_VIEW;
    }

    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view;
        switch (viewType) {
            case HEADER_VIEW:
                if (mHeaderLayout.getParent() instanceof ViewGroup) ((ViewGroup) mHeaderLayout.getParent()).removeView(mHeaderLayout);
                view = mHeaderLayout;
                break;
            case EMPTY_VIEW:
                if (mEmptyView == null) mEmptyView = LayoutInflater.from(parent.getContext()).inflate(mEmptyLayoutResId, parent, false);
                FrameLayout box = new FrameLayout(parent.getContext());
                box.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (mEmptyView.getParent() instanceof ViewGroup) ((ViewGroup) mEmptyView.getParent()).removeView(mEmptyView);
                box.addView(mEmptyView);
                view = box;
                break;
            case LOADING_VIEW:
                // The footer is a plain TextView in this stub, while the library inflates a
                // LoadMoreView layout with a progress bar and lets it be replaced through
                // setLoadMoreView.
                TextView footer = new TextView(parent.getContext());
                footer.setGravity(Gravity.CENTER);
                int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
                footer.setPadding(pad, pad, pad, pad);
                footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                footer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mLoadStatus == LOAD_FAIL) loadMoreComplete();
                    }
                });
                view = footer;
                break;
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
                // This stub always builds a plain BaseViewHolder and casts it to K, while the
                // library creates the K subclass by reflection.
                final K holder = (K) new BaseViewHolder(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = holder.getLayoutPosition() - getHeaderLayoutCount();
                        if (mOnItemClickListener != null && pos >= 0) mOnItemClickListener.onItemClick(BaseQuickAdapter.this, v, pos);
                    }
                });
                return holder;
        }
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        int type = holder.getItemViewType();
        if (type == HEADER_VIEW || type == EMPTY_VIEW) return;
        if (type == LOADING_VIEW) {
            TextView footer = (TextView) holder.itemView;
            footer.setText(mLoadStatus == LOAD_END ? "没有更多了" : mLoadStatus == LOAD_FAIL ? "加载失败，点击重试" : "正在加载中...");
            if (mLoadStatus == LOAD_DEFAULT && mLoadMoreListener != null) {
                mLoadStatus = LOAD_LOADING;
                final RequestLoadMoreListener l = mLoadMoreListener;
                footer.post(new Runnable() {
                    @Override
                    public void run() {
                        l.onLoadMoreRequested();
                    }
                });
            }
            return;
        }
        convert(holder, mData.get(position - getHeaderLayoutCount()));
    }

    @Override
    public void onViewAttachedToWindow(K holder) {
        super.onViewAttachedToWindow(holder);
        int type = holder.getItemViewType();
        if (mAnimationType == 0 || type == HEADER_VIEW || type == EMPTY_VIEW || type == LOADING_VIEW) return;
        int pos = holder.getLayoutPosition();
        if (pos <= mLastAnimatedPosition) return;
        mLastAnimatedPosition = pos;
        View v = holder.itemView;
        Animator anim;
        switch (mAnimationType) {
            case ALPHAIN: anim = ObjectAnimator.ofFloat(v, "alpha", 0f, 1f); break;
            case SCALEIN: anim = ObjectAnimator.ofPropertyValuesHolder(v, PropertyValuesHolder.ofFloat("scaleX", .5f, 1f), PropertyValuesHolder.ofFloat("scaleY", .5f, 1f)); break;
            case SLIDEIN_BOTTOM: anim = ObjectAnimator.ofFloat(v, "translationY", v.getMeasuredHeight(), 0f); break;
            case SLIDEIN_RIGHT: anim = ObjectAnimator.ofFloat(v, "translationX", v.getRootView().getWidth(), 0f); break;
            default: anim = ObjectAnimator.ofFloat(v, "translationX", -v.getRootView().getWidth(), 0f); break;
        }
        anim.setDuration(300).start();
    }
}
