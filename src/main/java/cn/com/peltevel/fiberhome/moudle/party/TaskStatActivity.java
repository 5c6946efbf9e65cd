/*
 * Shows task statistics through a TaskDataStatisticViewGroup. When a "keyword" extra is present,
 * the season picker and its label are hidden and statistics are requested for that keyword.
 * Otherwise statistics are requested for the current year and season.
 */
package cn.com.peltevel.fiberhome.moudle.party;

import android.text.TextUtils;
import android.view.View;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.opensource.view.datedialog.CalendarUtil;

import java.util.Calendar;

public class TaskStatActivity extends BaseActivity {

    private TaskDataStatisticViewGroup taskStatisticView;
    private String keyword;


    @Override
    protected int setContentViewResId() {
        return R.layout.activity_task_stat;
    }

    @Override
    protected void initView() {
        taskStatisticView = (TaskDataStatisticViewGroup) findViewById(R.id.view_task_statistic);
    }

    @Override
    protected void initData() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
       keyword=getIntent().getStringExtra("keyword");
        if (!TextUtils.isEmpty(keyword)){
            findViewById(R.id.view_send_season).setVisibility(View.GONE);
            findViewById(R.id.text_label_stat).setVisibility(View.GONE);
            taskStatisticView.requestTaskStatisticData(keyword, true, false);
        }else{
            // Builds the key as year, season number and "a" joined by dashes, so year Y in season
            // 3 gives "Y-3-a".
            taskStatisticView.requestTaskStatisticData(year+"-"+ CalendarUtil.getSeasonNumFromCalendar(c)+"-a", true, false);
        }


    }
}
