/* Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout.RefreshListenerAdapter): what the layout asks of its user. */
package com.lcodecore.tkrefreshlayout;

public abstract class RefreshListenerAdapter {
    public abstract void onRefresh(TwinklingRefreshLayout refreshLayout);

    /** A listener that does not load more ends the load at once. */
    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
        refreshLayout.finishLoadmore();
    }
}
