/*
 * Inline summary of participation statistics in the activity detail page. setData shows at most
 * five entries in a five-column grid and makes the whole section clickable. A tap opens
 * ActivityStatisticsActivity with the full list and the request's ids, and that activity shows the
 * passed list instead of querying again.
 */
package cn.com.peltevel.fiberhome.moudle.activity.detail;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.request.Request008;
import cn.com.peltevel.fiberhome.model.ParticipantsRateInfo;
import cn.com.peltevel.fiberhome.moudle.activity.StatisticsAdapter;
import cn.com.peltevel.fiberhome.util.IntentUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * desc:活动详情部分
 */

public class ActivityStatisticsLayout extends LinearLayout {

    private RecyclerView recyclerView;
    private StatisticsAdapter adapter;
    /**
     * This is the root returned by inflate; because this view is passed as the parent, it is this
     * layout itself, so the click covers the whole section.
     */
    private View v;

    public ActivityStatisticsLayout(Context context) {
        // This constructor inflates nothing, so recyclerView and v stay null; setData relies on
        // the views that the two-argument constructor sets up.
        super(context);
    }

    public ActivityStatisticsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        v = inflate(context, R.layout.activity_activity_detail_info_part_statistics, this);
        initRecylerView();
    }

    private void initRecylerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        FullyGridLayoutManager layoutManager = new FullyGridLayoutManager(getContext(), 5);
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setData(final List<ParticipantsRateInfo> lists, final Request008 request008) {
        List<ParticipantsRateInfo> templist = lists;
        if (lists.size() > 5) {
            // subList is a view backed by lists; for example, eight entries show the first five,
            // matching the five grid columns.
            templist = lists.subList(0, 5);
        }
        adapter = new StatisticsAdapter(templist, getContext(), 0);
        recyclerView.setAdapter(adapter);
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("activityId", request008.activityId);
                b.putString("userId", request008.userId);
                b.putString("department", request008.department);
                // The cast requires the caller's list to be an ArrayList. The full, untruncated
                // list is passed, so the next screen skips its network request.
                b.putSerializable("list", (ArrayList<ParticipantsRateInfo>) lists);
                IntentUtil.goToActivity(getContext(), ActivityStatisticsActivity.class, b);
            }
        });
    }
}
