/*
 * Shows a list of year and quarter entries and opens a statistics screen for the tapped one.
 * initData reads the user level from the "post" extra and then initSeason builds the list. The
 * list runs from the current quarter back to 2018 Q4, and users whose level is not 3 also get a
 * few older quarters. initSeason adds to the adapter created in initView, so initView has to have
 * run by then. A tap opens PartyStatActivity for entries from 2018 Q4 onward and
 * TaskStatNewActivity for earlier ones.
 */
package cn.com.peltevel.fiberhome.moudle.party.partystat;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.DividerItemDecoration;
import cn.com.peltevel.fiberhome.moudle.party.TaskStatNewActivity;
import cn.com.peltevel.fiberhome.moudle.party.partyroom.bean.UserLevel;
import cn.com.peltevel.fiberhome.moudle.party.partystat.adapter.SeasonAdapter;
import cn.com.peltevel.fiberhome.moudle.party.partystat.bean.SeasonBean;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.view.datedialog.CalendarUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SeasonActivity extends BaseActivity {

    /**
     * Caps how many quarters initOldSeason appends. 2018 Q3 to Q1 already make three, so the 2017
     * branch is never reached.
     */
    private static final int MAX_STAT_COUNT = 3;
    private static final int MIN_YEAR_OLD = 2017;
    private static final int MIN_SEASON_OLD = 1;

    /**
     * Entries from this year and quarter onward go to PartyStatActivity; earlier entries go to the
     * older task statistics screen.
     */
    private static final int MIN_YEAR = 2018;
    private static final int MIN_SEASON = 4;

    private RecyclerView recyclerview;
    private SeasonAdapter adapter;

    public UserLevel userLevel;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_season;
    }

    @Override
    protected void initView() {
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(context));
        recyclerview.addItemDecoration(new DividerItemDecoration(context, 1, R.drawable.recycleview_line_member));
        adapter = new SeasonAdapter();
        recyclerview.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                SeasonBean item = (SeasonBean) adapter.getItem(position);
                // For example, (2019, 1) passes on the year, (2018, 4) and (2018, 99) pass on the
                // season, and (2018, 3) falls to TaskStatNewActivity with its getParams() string
                // as "keyword".
                if (item.year > MIN_YEAR || (item.year == MIN_YEAR && item.season >= MIN_SEASON)) {
                    Bundle b = new Bundle();
                    b.putSerializable("post", userLevel);
                    b.putSerializable("season", item);
                    IntentUtil.goToActivity(SeasonActivity.this, PartyStatActivity.class, b);
                } else {
                    Bundle b = new Bundle();
                    b.putString("keyword", item.getParams());
                    IntentUtil.goToActivity(SeasonActivity.this, TaskStatNewActivity.class, b);

                }
            }
        });
    }

    @Override
    protected void initData() {
        // The launching intent must carry extras with a "post" UserLevel, since getExtras() is
        // dereferenced directly and initSeason later parses the level.
        userLevel = (UserLevel) getIntent().getExtras().get("post");
        initSeason();
    }

    private void initSeason() {

        Calendar now = Calendar.getInstance();
        int current_year = now.get(Calendar.YEAR);
        int current_season = CalendarUtil.getSeasonNumFromCalendar(now);
        // Before 2018 Q4 a toast is shown and nothing is added, so the list stays empty.
        if (current_year < 2018 || (current_year == 2018 && current_season < 4)) {
            ToastUtil.showShort("时间异常!");
            return;
        }

        List<SeasonBean> seasons = new ArrayList<>();

        // With current 2020 Q2 this yields (2020,2), (2020,1), (2019,99), (2019,4..1), (2018,99),
        // (2018,4). A (year, 99) entry is placed before each earlier year's quarters, but not
        // before the current year's, and 2018 starts at Q4.
        for (int i = current_year; i >= 2018; i--) {
            int start;// 默认1
            int end;// 默认4

            if (i == 2018) {
                start = MIN_SEASON;
                if (current_year == 2018) {
                    end = current_season;
                } else {
                    end = 4;
                    seasons.add(new SeasonBean(i, 99));
                }
            } else if (i == current_year) {
                start = 1;
                end = current_season;
            } else {
                start = 1;
                end = 4;
                seasons.add(new SeasonBean(i, 99));
            }

            for (int j = end; j >= start; j--) {
                seasons.add(new SeasonBean(i, j));
            }
        }

        // The level string must parse as an integer, or parseInt throws.
        if (Integer.parseInt(userLevel.getLevel()) != 3) {
            initOldSeason(seasons);
        }

        adapter.addData(seasons);
    }

    /**
     * 以前的季度数据 按规则追加到列表末尾
     *
     * @param seasons
     */
    private void initOldSeason(List<SeasonBean> seasons) {
        // count is shared across both loops so the cap applies to the total. Traced, it appends
        // (2018,3), (2018,2), (2018,1) and stops.
        int count = 0;
        for (int i = MIN_YEAR; i >= 2017; i--) {
            int start;// 默认1
            int end;// 默认4

            if (i == MIN_YEAR) {
                start = MIN_SEASON_OLD;
                end = MIN_SEASON - 1;
            } else if (i == 2017) {
                start = MIN_SEASON_OLD;
                end = 4;
            } else {
                start = 1;
                end = 4;
            }

            for (int j = end; j >= start; j--) {
                count++;
                seasons.add(new SeasonBean(i, j));
                if (count == MAX_STAT_COUNT) {
                    break;
                }
            }

            if (count == MAX_STAT_COUNT) {
                break;
            }
        }
    }
}
