package cn.com.peltevel.fiberhome.common.view.RecyclerView;

import android.content.Context;
import android.support.v4.content.ContextCompat;

/**
 * The support library's divider, drawn with the given drawable (a line shape).
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation, int drawableId) {
        super(context, orientation);
        setDrawable(ContextCompat.getDrawable(context, drawableId));
    }
}
