package cn.com.peltevel.opensource.view.recycler;

import android.content.Context;

/**
 * A thin line between the rows of a RecyclerView (orientation 1: vertical list), in the theme's
 * list divider: the support library's divider.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
