/*
 * A grid layout manager for a RecyclerView placed inside a scrolling parent: it measures tall
 * enough for all its rows and leaves scrolling to the parent.
 */
package cn.com.peltevel.fiberhome.moudle.activity.detail;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * 放在滚动容器里的网格：不自己滚动，由外层滚动，高度随内容（wrap_content）展开。
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        // Auto-measure lets the RecyclerView take a wrap_content height.
        setAutoMeasureEnabled(true);
    }

    @Override
    public boolean canScrollVertically() {
        // Returning false hands every vertical scroll to the outer container.
        return false;
    }
}
