/*
 * Shows up to three related-news entries in the activity detail screen. The constructor inflates
 * the section and creates three hidden item views once. setData then reuses those views, showing
 * one per list entry and hiding the rest, or hiding the whole section when there is nothing to
 * show.
 */
package cn.com.peltevel.fiberhome.moudle.activity.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.response.Response216;

import java.util.ArrayList;
import java.util.List;

/**
 * desc:活动详情的相关资讯部分
 */
public class ActivityRelevantInformationLayout extends LinearLayout {


    /**
     * A fixed pool of item views, kept in the same order they were added to the wrapper, so index
     * i in this list is row i on screen.
     */
    private final List<ActivityRelevantInformationItemLayout> informationList = new ArrayList<>();
    private static final int COUNT_RELEVANT_INFORMATION = 3;

    public ActivityRelevantInformationLayout(Context context) {
        this(context, null);
    }

    public ActivityRelevantInformationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.activity_activity_detail_info_part_information, this);

        LinearLayout layContentWrapper = (LinearLayout) findViewById(R.id.lay_content_wrapper);

        informationList.clear();
        layContentWrapper.removeAllViews();
        for (int i = 0; i < COUNT_RELEVANT_INFORMATION; i++) {
            // Each item casts this context to ViewCallback, so the host of this section must
            // implement it.
            ActivityRelevantInformationItemLayout layActivityInformationItem = new ActivityRelevantInformationItemLayout(context);
            layActivityInformationItem.setVisibility(GONE);
            informationList.add(layActivityInformationItem);
            layContentWrapper.addView(layActivityInformationItem);
        }
    }


    /**
     * Each row is hidden first and shown again only if it has data. For example, a two-entry list
     * shows rows 0 and 1 and hides row 2. Entries past the third are ignored, and a null or empty
     * list hides the whole section.
     */
    public synchronized void setData(List<Response216.News> dataList) {
        boolean hasNews = (dataList != null && dataList.size() >= 1);
        setVisibility(hasNews ? VISIBLE : GONE);
        if (hasNews) {
            for (int index = 0; index < COUNT_RELEVANT_INFORMATION; index++) {
                ActivityRelevantInformationItemLayout layActivityInformationItem = informationList.get(index);
                layActivityInformationItem.setVisibility(GONE);
                if (index < dataList.size()) {
                    layActivityInformationItem.setVisibility(VISIBLE);
                    layActivityInformationItem.setData(dataList.get(index));
                }
            }
        }
    }
}
