/*
 * Adds a clickable footer row under a ListView that starts the next page load. This happens either
 * on a tap or when scrolling stops with the footer in view. The footer stays hidden until
 * setPullLoadEnable(true). The loading flag allows only one request at a time until stopLoadMore
 * or setPullLoadEnable clears it.
 */
package cn.com.peltevel.fiberhome.common.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a "load more" footer: while loading more is enabled, reaching the end of the
 * list (or tapping the footer) asks the listener for the next page, once, until stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onLoadMore();
    }

    private IXListViewListener listener;
    private final TextView footer;
    private boolean pullLoadEnable;
    private boolean loading;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footer = new TextView(context);
        int pad = (int) (14 * getResources().getDisplayMetrics().density);
        footer.setPadding(pad, pad, pad, pad);
        footer.setGravity(Gravity.CENTER);
        footer.setTextColor(0xFF999999);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footer.setVisibility(GONE);
        // The footer is added as not selectable. It still counts in getCount, so the last position
        // is the footer itself.
        addFooterView(footer, null, false);
        // The list listens to its own scroll state to notice when the end is reached.
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        loading = false;
        footer.setText("查看更多");
        // Enabling resets the text and any pending load. Disabling hides the footer.
        footer.setVisibility(enable ? VISIBLE : GONE);
    }

    public void stopLoadMore() {
        // Keeps the footer visible; only setPullLoadEnable(false) hides it.
        loading = false;
        footer.setText("查看更多");
    }

    private void startLoadMore() {
        if (!pullLoadEnable || loading || listener == null) {
            return;
        }
        loading = true;
        footer.setText("加载中...");
        listener.onLoadMore();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Checked only when scrolling comes to rest, so a fling past the end asks once rather than
        // on every scroll frame.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() >= getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
