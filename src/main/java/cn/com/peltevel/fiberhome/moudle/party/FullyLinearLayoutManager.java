package cn.com.peltevel.fiberhome.moudle.party;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A vertical LinearLayoutManager that measures all of its items, so a RecyclerView placed inside
 * a ScrollView takes the full height of its content.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }

    /** Auto-measure lays out every item when the parent leaves the height open (a ScrollView). */
    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }
}
