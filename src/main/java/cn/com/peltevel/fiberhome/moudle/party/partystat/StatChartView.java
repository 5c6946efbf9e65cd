/*
 * Shows task statistics for one set of results as a donut chart, a row of three status counts and
 * a list of per-type bar rows. setChartData turns the status totals into pie slices and count and
 * percent labels. Any of the three statuses that is missing is reset to zero. addStatView first
 * finds the largest count across all types into MAX_PROGRESS, then generateItemView sizes each bar
 * against it. setLevel only changes the title text.
 */
package cn.com.peltevel.fiberhome.moudle.party.partystat;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.response.TaskStatResponse;
import cn.com.peltevel.fiberhome.moudle.party.partystat.bean.PieChartBean;
import cn.com.peltevel.fiberhome.util.DensityUtils;
import cn.com.peltevel.opensource.mpandroidchart.animation.Easing;
import cn.com.peltevel.opensource.mpandroidchart.charts.PieChart;
import cn.com.peltevel.opensource.mpandroidchart.data.Entry;
import cn.com.peltevel.opensource.mpandroidchart.data.PieData;
import cn.com.peltevel.opensource.mpandroidchart.data.PieDataSet;
import cn.com.peltevel.opensource.mpandroidchart.data.PieEntry;
import cn.com.peltevel.opensource.mpandroidchart.formatter.PercentFormatter;
import cn.com.peltevel.opensource.mpandroidchart.highlight.Highlight;
import cn.com.peltevel.opensource.mpandroidchart.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 统计视图 含饼状图
 *
 */
public class StatChartView extends LinearLayout {

    private PieChart mChart;
    private TextView text_title;
    private TextView text_completed;
    private TextView text_completed_percent;
    private TextView text_doing;
    private TextView text_doing_percent;
    private TextView text_undo;
    private TextView text_undo_percent;
    private TextView text_chart_empty;
    private LinearLayout stat_container;

    /**
     * Bar widths in pixels: 1dp for a zero count and 200dp for the largest count.
     */
    private int MIN_WIDTH;
    private int MAX_WIDTH;
    /**
     * Largest single count in the current addStatView list; generateItemView reads it, so it must
     * be set before any row is built.
     */
    private int MAX_PROGRESS = 0;

    public StatChartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_stat_chart, this);
        initView();
    }

    private void initView() {
        mChart = (PieChart) findViewById(R.id.pieChart);
        text_title = (TextView) findViewById(R.id.text_title);
        text_completed = (TextView) findViewById(R.id.text_completed);
        text_completed_percent = (TextView) findViewById(R.id.text_completed_percent);
        text_doing = (TextView) findViewById(R.id.text_doing);
        text_doing_percent = (TextView) findViewById(R.id.text_doing_percent);
        text_undo = (TextView) findViewById(R.id.text_undo);
        text_undo_percent = (TextView) findViewById(R.id.text_undo_percent);
        text_chart_empty = (TextView) findViewById(R.id.text_chart_empty);
        stat_container = (LinearLayout) findViewById(R.id.stat_container);

        MAX_WIDTH = DensityUtils.dip2px(getContext(), 200);
        MIN_WIDTH = DensityUtils.dip2px(getContext(), 1);

        initCharts();
    }

    private void initCharts() {

        // Slices are drawn as shares of the sum of entry values, so entries need not add up to
        // 100.
        mChart.setUsePercentValues(true);
        mChart.getDescription().setEnabled(false);
        mChart.setDragDecelerationFrictionCoef(0.95f);

        mChart.setDrawHoleEnabled(true);
        mChart.setHoleColor(Color.WHITE);

        mChart.setTransparentCircleColor(Color.WHITE);
        mChart.setTransparentCircleAlpha(110);

        mChart.setHoleRadius(58f);
        // Set slightly larger than the hole radius so a thin translucent white ring shows around
        // the hole.
        mChart.setTransparentCircleRadius(61f);

        mChart.setDrawCenterText(true);

        mChart.setRotationAngle(0);
        // disable rotation of the chart by touch
        mChart.setRotationEnabled(false);
        mChart.setHighlightPerTapEnabled(true);

        // Slice labels and the legend are turned off because the status texts beside the chart
        // carry that information.
        mChart.setDrawEntryLabels(false);
        mChart.setNoDataText("暂无数据");
        mChart.animateY(1000, Easing.EasingOption.EaseInOutQuad);

        mChart.getLegend().setEnabled(false);

        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {

            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    /**
     * 设置岗位
     *
     * @param level
     */
    public void setLevel(int level) {
        // Levels other than 1, 2 or 3 leave the previous title in place.
        switch (level) {
            case 1:
                text_title.setText("本级组织发出的重要工作部署");
                break;
            case 2:
                text_title.setText("本级组织发出的三会一课任务");
                break;
            case 3:
                text_title.setText("我收到的三会一课任务");
                break;
        }
    }

    public void setChartData(List<TaskStatResponse.TotalPercent> totalPercentList) {

        // A null or empty list hides the chart, shows the empty text and zeroes all three status
        // labels.
        if (totalPercentList != null && totalPercentList.size() > 0) {
            text_chart_empty.setVisibility(View.GONE);
            mChart.setVisibility(View.VISIBLE);
            updateCharts(generateChartData(totalPercentList));
        } else {
            text_chart_empty.setVisibility(View.VISIBLE);
            mChart.setVisibility(View.GONE);
            refreshTextPercent(false, false, false);
        }
    }

    private List<PieChartBean> generateChartData(List<TaskStatResponse.TotalPercent> totalPercentList) {

        List<PieChartBean> list = new ArrayList<>();
        boolean status2 = false;
        boolean status3 = false;
        boolean status4 = false;
        // Only statuses 2 (in progress), 3 (completed) and 4 (not completed) make slices; other
        // status values are ignored. A repeated status adds a second slice, and the later entry
        // overwrites the labels. For example, a list holding only status 3 with num 5 gives one
        // slice and sets the completed labels. It then leaves the other two flags false, so
        // refreshTextPercent zeroes them.
        for (TaskStatResponse.TotalPercent totalPercent : totalPercentList) {
            if (totalPercent.status == 2) {
                status2 = true;
                list.add(new PieChartBean("进行中", totalPercent.num, Color.parseColor("#ffae00")));
                text_doing.setText(String.format("进行中 %s个", totalPercent.num));
                text_doing_percent.setText(totalPercent.percent + "%");
            } else if (totalPercent.status == 3) {
                status3 = true;
                list.add(new PieChartBean("已完成", totalPercent.num, Color.parseColor("#00aeff")));
                text_completed.setText(String.format("已完成 %s个", totalPercent.num));
                text_completed_percent.setText(totalPercent.percent + "%");
            } else if (totalPercent.status == 4) {
                status4 = true;
                list.add(new PieChartBean("未完成", totalPercent.num, Color.parseColor("#bbbbbb")));
                text_undo.setText(String.format("未完成 %s个", totalPercent.num));
                text_undo_percent.setText(totalPercent.percent + "%");
            }
        }

        // Runs after the loop so that labels not written in this pass do not keep values from
        // earlier data.
        refreshTextPercent(status2, status3, status4);

        return list;
    }

    /**
     * Each false flag resets its count to 0 and its percent to "0.00%", keeping the three labels
     * consistent with the current data.
     */
    private void refreshTextPercent(boolean status2, boolean status3, boolean status4) {
        //未填充数据的 设置为0
        if (!status2) {
            text_doing.setText(String.format("进行中 %s个", 0));
            text_doing_percent.setText("0.00" + "%");
        }

        if (!status3) {
            text_completed.setText(String.format("已完成 %s个", 0));
            text_completed_percent.setText("0.00" + "%");
        }

        if (!status4) {
            text_undo.setText(String.format("未完成 %s个", 0));
            text_undo_percent.setText("0.00" + "%");
        }
    }

    private void updateCharts(List<PieChartBean> list) {

        // Clears the previous data set before the new one is set, so slices from an earlier call
        // do not remain.
        mChart.clear();

        ArrayList<PieEntry> entries = new ArrayList<PieEntry>();
        ArrayList<Integer> colors = new ArrayList<Integer>();

        for (int i = 0; i < list.size(); i++) {
            // Each slice takes the bean's percent field as its value and des as its label; colors
            // are collected in the same order so index i colors slice i.
            PieEntry p = new PieEntry(list.get(i).percent, list.get(i).des);
            entries.add(p);
            colors.add(list.get(i).color);
        }

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setDrawIcons(false);
        // Values are not drawn on slices, so the formatter and text settings below have no visible
        // effect while this stays off.
        dataSet.setDrawValues(false);
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        mChart.setData(data);

        // undo all highlights
        mChart.highlightValues(null);

        // Replays the entry animation on every data change, not only on first display.
        mChart.animateY(1000, Easing.EasingOption.EaseInOutQuad);
        mChart.invalidate();
    }

    /**
     * 添加类型统计视图
     *
     * @param list
     */
    public void addStatView(List<TaskStatResponse.TypeNum> list) {

        //清空view
        stat_container.removeAllViews();

        //初始化最大值
        MAX_PROGRESS = 0;

        if (list == null || list.size() == 0) {
            return;
        }

        // Takes the maximum over all three counts of every type, so all bars share one scale. For
        // example, counts (4,2,0) and (8,1,3) give MAX_PROGRESS 8.
        for (TaskStatResponse.TypeNum bean : list) {
            if (MAX_PROGRESS < bean.count_completed) {
                MAX_PROGRESS = bean.count_completed;
            }
            if (MAX_PROGRESS < bean.count_doing) {
                MAX_PROGRESS = bean.count_doing;
            }
            if (MAX_PROGRESS < bean.count_undo) {
                MAX_PROGRESS = bean.count_undo;
            }

        }

        for (TaskStatResponse.TypeNum bean : list) {
            View v = generateItemView(bean);
            stat_container.addView(v);
        }
    }

    private View generateItemView(TaskStatResponse.TypeNum bean) {
        // Inflated without a parent; the bar widths below are set on the progress views' own
        // layout params, which come from their parent inside the item.
        View item = LayoutInflater.from(getContext()).inflate(R.layout.layout_stat_item, null);

        TextView label = (TextView) item.findViewById(R.id.label);
        TextView text_completed = (TextView) item.findViewById(R.id.text_completed);
        TextView text_doing = (TextView) item.findViewById(R.id.text_doing);
        TextView text_undo = (TextView) item.findViewById(R.id.text_undo);
        View progress0 = item.findViewById(R.id.progress0);
        View progress1 = item.findViewById(R.id.progress1);
        View progress2 = item.findViewById(R.id.progress2);

        label.setText(bean.name);
        text_completed.setText("" + bean.count_completed);
        text_doing.setText("" + bean.count_doing);
        text_undo.setText("" + bean.count_undo);

        // A zero count gets the 1dp minimum so the bar stays visible; a positive count is at most
        // MAX_PROGRESS, so the divisor is nonzero.
        ViewGroup.LayoutParams params = progress0.getLayoutParams();
        if (bean.count_completed == 0) {
            params.width = MIN_WIDTH;
        } else {
            // Multiplies before dividing so small ratios survive integer math. With MAX_PROGRESS 8
            // and count 4 the width is half of MAX_WIDTH, whereas 4 / 8 alone would be 0.
            params.width = MAX_WIDTH * bean.count_completed / MAX_PROGRESS;
        }
        progress0.setLayoutParams(params);

        params = progress1.getLayoutParams();
        if (bean.count_doing == 0) {
            params.width = MIN_WIDTH;
        } else {
            params.width = MAX_WIDTH * bean.count_doing / MAX_PROGRESS;
        }
        progress1.setLayoutParams(params);

        params = progress2.getLayoutParams();
        if (bean.count_undo == 0) {
            params.width = MIN_WIDTH;
        } else {
            params.width = MAX_WIDTH * bean.count_undo / MAX_PROGRESS;
        }
        progress2.setLayoutParams(params);

        return item;
    }
}
