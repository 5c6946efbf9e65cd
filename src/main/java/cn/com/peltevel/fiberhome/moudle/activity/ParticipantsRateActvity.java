package cn.com.peltevel.fiberhome.moudle.activity;

import cn.com.peltevel.fiberhome.moudle.activity.detail.ActivityStatisticsActivity;

/**
 * 活动参与率（问卷活动菜单）：各部门参与率，与活动详情的“查看更多”统计为同一画面。
 */
public class ParticipantsRateActvity extends ActivityStatisticsActivity {
}
