/*
 * Adds a hidden header row and a footer row to a ListView and drives them from touch and scroll
 * events. The header is hidden by a negative top padding equal to its measured height. Dragging
 * down from the top shrinks that padding through the PULL and RELEASE states. Releasing in RELEASE
 * moves to REFRESHING and calls the refresh listener, and the header stays shown until
 * onRefreshComplete. The footer's text and progress follow the loading, canLoadMore and
 * footVisible fields through updateFooter. The list is its own scroll listener on the superclass
 * and forwards to a caller's AbsListView listener and to the narrower OnScrollListener.
 */
package cn.com.peltevel.opensource.view.refresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A ListView with pull-to-refresh (a header pulled down past its height and released starts
 * OnRefreshListener.onRefresh) and load-more (reaching the last row starts
 * OnLoadMoreListener.onLoadMore while setCanLoadMore is on). The owner ends each with
 * onRefreshComplete / onLoadMoreComplete.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /** Hears only where the list has scrolled to. */
    public interface OnScrollListener {
        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    /**
     * DONE means the header is hidden; PULL, partly shown but not far enough; RELEASE, far enough
     * that lifting the finger refreshes; REFRESHING, shown until onRefreshComplete.
     */
    private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
    /**
     * Finger travel is divided by this, so with a 60 px header the finger must move 150 px to
     * reach RELEASE.
     */
    private static final float RATIO = 2.5f;

    private final LinearLayout header;
    private final ProgressBar headerProgress;
    private final TextView headerText;
    private final LinearLayout footer;
    private final ProgressBar footerProgress;
    private final TextView footerText;
    private int headerHeight;
    private int state = DONE;
    /**
     * -1 means no pull is being tracked; otherwise it is the touch Y at which the list was found
     * at its top.
     */
    private float startY = -1;

    private boolean canRefresh = true;
    private boolean canLoadMore = true;
    private boolean loading;
    private boolean footVisible = true;
    private String loadEndText = "没有更多了";
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private AbsListView.OnScrollListener userScrollListener;
    private OnScrollListener onScrollListener;

    public RefreshListView(Context context) {
        this(context, null);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        header = row(context, pad);
        headerProgress = (ProgressBar) header.getChildAt(0);
        headerText = (TextView) header.getChildAt(1);
        // Measured with unspecified sizes before layout to get its natural height, which the
        // negative top padding then hides exactly.
        header.measure(0, 0);
        headerHeight = header.getMeasuredHeight();
        header.setPadding(0, -headerHeight, 0, 0);
        // Added as not selectable, so the header and footer are not picked as list items.
        addHeaderView(header, null, false);
        footer = row(context, pad);
        footerProgress = (ProgressBar) footer.getChildAt(0);
        footerText = (TextView) footer.getChildAt(1);
        addFooterView(footer, null, false);
        updateFooter();
        // The list is its own scroll listener; the overridden setOnScrollListener only stores the
        // caller's listener for forwarding.
        super.setOnScrollListener(this);
    }

    private static LinearLayout row(Context context, int pad) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        row.setPadding(0, pad, 0, pad);
        ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progress.setVisibility(GONE);
        row.addView(progress);
        TextView text = new TextView(context);
        text.setTextColor(Color.GRAY);
        text.setPadding(pad, 0, 0, 0);
        row.addView(text);
        return row;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    public void setOnLoadListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        this.userScrollListener = listener;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
        updateFooter();
    }

    /** Shows or hides the footer row (load-more state and end text) as a whole. */
    public void setFootVisible(boolean visible) {
        this.footVisible = visible;
        updateFooter();
    }

    public void setLoadEndText(String text) {
        this.loadEndText = text;
        updateFooter();
    }

    public void setLoadEndTextColor(int color) {
        footerText.setTextColor(color);
    }

    public boolean isRefreshComplete() {
        // True in DONE, PULL and RELEASE alike.
        return state != REFRESHING;
    }

    public void onRefreshComplete() {
        state = DONE;
        refreshHead();
    }

    public void onLoadMoreComplete() {
        loading = false;
        updateFooter();
    }

    /** Lays the header out again for the current state: shown while refreshing, else hidden. */
    public void refreshHead() {
        if (state == REFRESHING) {
            header.setPadding(0, 0, 0, 0);
            headerProgress.setVisibility(VISIBLE);
            headerText.setText("正在刷新...");
        } else {
            // Any other state, including a pull in progress, ends as DONE with the header hidden.
            state = DONE;
            header.setPadding(0, -headerHeight, 0, 0);
            headerProgress.setVisibility(GONE);
            headerText.setText("下拉刷新");
        }
    }

    private void updateFooter() {
        String text = loading ? "加载中..." : canLoadMore ? "上拉加载更多" : loadEndText;
        // Nothing is shown when the footer is turned off or the chosen text is null or empty, for
        // instance an empty end text once canLoadMore is off.
        boolean show = footVisible && text != null && text.length() > 0;
        footerText.setText(text);
        // A list row is laid out even when GONE, so an empty footer is one of no height.
        footerText.setVisibility(show ? VISIBLE : GONE);
        footerProgress.setVisibility(show && loading ? VISIBLE : GONE);
        // The text's left padding is the 12 dp set in row, so the footer gets back its vertical
        // padding when shown and has none when hidden.
        int pad = show ? footerText.getPaddingLeft() : 0;
        footer.setPadding(0, pad, 0, pad);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While refreshing, or with refresh turned off, touches go straight to the list.
        if (canRefresh && state != REFRESHING) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A pull can start only with the first row on screen; otherwise tracking
                    // begins on the first move that finds the list back at its top.
                    startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (startY < 0 && getFirstVisiblePosition() == 0) {
                        startY = ev.getY();
                    }
                    if (startY >= 0) {
                        float dy = (ev.getY() - startY) / RATIO;
                        if (dy > 0 && getFirstVisiblePosition() == 0) {
                            // Example with a 60 px header: a 90 px drag gives dy 36, which is
                            // PULL, and a top padding of -24, so 36 px of the header shows.
                            state = dy >= headerHeight ? RELEASE : PULL;
                            headerText.setText(state == RELEASE ? "释放立即刷新" : "下拉刷新");
                            header.setPadding(0, (int) (dy - headerHeight), 0, 0);
                            // Keeps the list at its first row, and the true return stops the list
                            // from scrolling with the same move.
                            setSelection(0);
                            return true;
                        } else if (state != DONE) {
                            // Dragging back up, or the first row leaving the screen, ends the pull
                            // and hides the header.
                            refreshHead();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    startY = -1;
                    // Without a refresh listener, a RELEASE is dropped and the header is hidden
                    // again.
                    if (state == RELEASE && onRefreshListener != null) {
                        state = REFRESHING;
                        refreshHead();
                        onRefreshListener.onRefresh();
                    } else if (state != DONE) {
                        refreshHead();
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (userScrollListener != null) {
            userScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The footer row has come into sight: the next page is asked for once.
        if (canLoadMore && !loading && onLoadMoreListener != null && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // Only when the adapter has rows besides the header and footer; the flag stays set
            // until onLoadMoreComplete, so later scrolls do not ask again.
            loading = true;
            updateFooter();
            onLoadMoreListener.onLoadMore();
        }
        // Both caller listeners hear every scroll, after the load-more check.
        if (userScrollListener != null) {
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (onScrollListener != null) {
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
