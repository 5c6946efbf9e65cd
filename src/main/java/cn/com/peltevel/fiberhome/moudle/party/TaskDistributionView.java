/*
 * Draws a horizontal bar chart in which each DistributionChartData becomes one row inflated into
 * view_container, with a "should complete" bar and an "already completed" bar. Each bar's width is
 * its count divided by maxCompletionNum, scaled to the screen width minus 80dp. update(list,
 * completeNum) replaces the rows and the scale, while update(completeNum) rescales the rows
 * already held. Every update rebuilds all rows and restarts a 3-second grow-from-left animation on
 * each bar.
 */
package cn.com.peltevel.fiberhome.moudle.party;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.util.BaseUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务分布
 */
public class TaskDistributionView extends LinearLayout {

    /**
     * Full bar length in pixels, fixed once in initView: screen width less an 80dp margin. A row
     * whose count equals maxCompletionNum gets this width.
     */
    private int MAX_DISTRIBUTION_WIDTH;
    /**
     * 1dp floor for the completed bar, so a zero count still leaves a visible sliver.
     */
    private int MIN_DISTRIBUTION_WIDTH;

    private LinearLayout view_container;
    private int maxCompletionNum;
    /**
     * The view's own copy of the row entries. update(list, ...) copies items into it, so later
     * changes to the caller's list show only after the next update.
     */
    private List<DistributionChartData> distDataList = new ArrayList<>();

    public TaskDistributionView(Context context) {
        super(context);
        initView();
    }

    public TaskDistributionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TaskDistributionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        MAX_DISTRIBUTION_WIDTH = BaseUtils.getScreenWidth(getContext()) - BaseUtils.dipToPx(80);
        MIN_DISTRIBUTION_WIDTH = BaseUtils.dipToPx(1);
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.view_party_task_distribution, this, true);
        view_container = (LinearLayout) inflate.findViewById(R.id.view_container);
    }

    /**
     * Rescales the existing rows. A zero is ignored because updateView divides by
     * maxCompletionNum.
     */
    public void update(int completeNum) {
        if (completeNum != 0) {
            this.maxCompletionNum = completeNum;
            updateView();
        }
    }

    /**
     * completeNum must be non-zero whenever the list is non-empty, because every row divides by
     * it.
     */
    public void update(List<DistributionChartData> list, int completeNum) {
        distDataList.clear();
        distDataList.addAll(list);
        this.maxCompletionNum = completeNum;
        updateView();
    }

    private void updateView() {
        // Clears the previous rows first, so repeated updates replace the chart instead of
        // stacking rows.
        view_container.removeAllViews();
        ViewGroup.LayoutParams params;
        for (DistributionChartData data : distDataList) {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.view_item_party_task_distribution, view_container, false);

            TextView desp = (TextView) itemView.findViewById(R.id.tx_description);
            desp.setText(data.des);

            View shouldComp = itemView.findViewById(R.id.view_should_complete);
            params = shouldComp.getLayoutParams();
            // Multiplies before dividing so integer division keeps precision. For example, with
            // MAX 1000px, shouldBeComp 3 and maxCompletionNum 4, the width is 3000/4 = 750px.
            params.width = MAX_DISTRIBUTION_WIDTH * data.shouldBeComp / maxCompletionNum;
            shouldComp.setLayoutParams(params);

            TextView shouldCompCount = (TextView) itemView.findViewById(R.id.tx_should_comp_count);
            shouldCompCount.setText(String.valueOf(data.shouldBeComp));

            View alreadyComp = itemView.findViewById(R.id.view_alread_complete);
            params = alreadyComp.getLayoutParams();
            // A zero count would give a zero-width bar, so the 1dp minimum is used instead.
            // Nonzero counts use the same proportional formula as the bar above.
            if (data.alreadyComp == 0) {
                params.width = MIN_DISTRIBUTION_WIDTH;
            } else {
                params.width = MAX_DISTRIBUTION_WIDTH * data.alreadyComp / maxCompletionNum;
            }
            alreadyComp.setLayoutParams(params);

            TextView alreadyCompCount = (TextView) itemView.findViewById(R.id.tx_already_comp_count);
            alreadyCompCount.setText(String.valueOf(data.alreadyComp));

            startAnima(shouldComp);
            startAnima(alreadyComp);
            view_container.addView(itemView);
        }
    }

    private void startAnima(View view) {
        AnimationSet animationSet = new AnimationSet(true);
        // Scales X from 0 to 1 and keeps Y at 1. The pivot is at absolute X 0, the left edge, so
        // each bar grows rightward to its final width.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f,
                ScaleAnimation.ABSOLUTE, 0.0f, ScaleAnimation.RELATIVE_TO_SELF, 1.0f);

        scaleAnimation.setDuration(3000);
        animationSet.addAnimation(scaleAnimation);
        view.startAnimation(animationSet);
    }

    public static class DistributionChartData {
        public String des;
        public int shouldBeComp;
        public int alreadyComp;

        /**
         * The third argument is stored as alreadyComp.
         */
        public DistributionChartData(String des, int shouldBeComp, int completed) {
            this.des = des;
            this.shouldBeComp = shouldBeComp;
            this.alreadyComp = completed;
        }
    }
}
