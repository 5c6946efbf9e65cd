package cn.com.peltevel.fiberhome.common.view.RecyclerView;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView that asks for the next page when its last row is scrolled into view. The screen answers
 * with setloadComplete(true) when a full page came (more may follow) or false when the list ended.
 */
public class MyRecycleView extends RecyclerView {

    public interface OnLoadMoreListener {
        void OnLoad();
    }

    private OnLoadMoreListener onLoadMoreListener;
    private boolean canLoadMore = true;
    private boolean loading;

    public MyRecycleView(Context context) {
        this(context, null);
    }

    public MyRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LayoutManager lm = getLayoutManager();
                // A layout alone (rows or the footer coming into view) reports (0, 0): only a scroll asks for more.
                if (onLoadMoreListener == null || !canLoadMore || loading || (dx == 0 && dy == 0) || !(lm instanceof LinearLayoutManager)) {
                    return;
                }
                Adapter adapter = getAdapter();
                int last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
                // A next page only follows a first one: header and footer rows alone don't count.
                int items = adapter instanceof AbsAdapter ? ((AbsAdapter<?>) adapter).getCount() : adapter == null ? 0 : adapter.getItemCount();
                if (items > 0 && last >= adapter.getItemCount() - 1) {
                    loading = true;
                    onLoadMoreListener.OnLoad();
                }
            }
        });
    }

    public void SetOnLoadMoreLister(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
        loading = false;
        showFooters(canLoadMore);
    }

    /**
     * Ends a load; hasMore false stops loading more and hides the footer.
     */
    public void setloadComplete(boolean hasMore) {
        setCanLoadMore(hasMore);
    }

    private void showFooters(boolean show) {
        if (getAdapter() instanceof AbsAdapter) {
            ((AbsAdapter<?>) getAdapter()).showFooters(show);
        }
    }
}
