/*
 * Offers a quarter selector and a position-level selector, each opening a full-screen-width
 * TaskPopuWindow drop-down. The quarter list is built at construction and defaults to its first
 * entry, the current quarter. setPostList sets the level list, selects the first level and
 * notifies the callback. Picking from either popup updates its label and reports both current
 * selections. setCallBack must be called before setPostList, hidePost or any popup pick, as each
 * calls the callback directly. setPostList must also precede a tap on the post selector, which
 * opens levelWindow.
 */
package cn.com.peltevel.fiberhome.moudle.party.partystat;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.party.partyroom.bean.UserLevel;
import cn.com.peltevel.fiberhome.moudle.party.partyroom.popu.PopuCallBack;
import cn.com.peltevel.fiberhome.moudle.party.partyroom.popu.TaskPopuWindow;
import cn.com.peltevel.fiberhome.moudle.party.partystat.bean.SeasonBean;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.view.datedialog.CalendarUtil;

import com.netease.nim.uikit.common.util.sys.ScreenUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 统计页面 选择视图 包括岗位选择器 与 季度选择器
 *
 */
public class StatSelectView extends LinearLayout implements View.OnClickListener {

    private LinearLayout layout_season;
    private LinearLayout layout_post;

    private TextView switch_season;
    private TextView switch_post;

    private SelectViewCallBack selectViewCallBack;

    private TaskPopuWindow<UserLevel> levelWindow;
    private TaskPopuWindow<SeasonBean> seasonWindow;

    private UserLevel currentLevel;
    private SeasonBean currentSeason;

    /**
     * Earliest quarter offered, matching the range built in SeasonActivity.
     */
    private static final int MIN_YEAR = 2018;
    private static final int MIN_SEASON = 4;

    public StatSelectView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_stat_select, this);
        initView();
    }

    private void initView() {
        layout_season = (LinearLayout) findViewById(R.id.layout_season);
        layout_post = (LinearLayout) findViewById(R.id.layout_post);
        switch_season = (TextView) findViewById(R.id.switch_season);
        switch_post = (TextView) findViewById(R.id.switch_post);
        layout_season.setOnClickListener(this);
        layout_post.setOnClickListener(this);

        initSeason();
    }

    public void setCallBack(SelectViewCallBack selectViewCallBack) {
        this.selectViewCallBack = selectViewCallBack;
    }

    private void initSeason() {

        Calendar now = Calendar.getInstance();
        int current_year = now.get(Calendar.YEAR);
        int current_season = CalendarUtil.getSeasonNumFromCalendar(now);
        // Before 2018 Q4 a toast is shown and seasonWindow and currentSeason stay null; onClick
        // checks seasonWindow for this case.
        if (current_year < MIN_YEAR || (current_year == MIN_YEAR && current_season < MIN_SEASON)) {
            ToastUtil.showShort("时间异常!");
            return;
        }

        List<SeasonBean> seasons = new ArrayList<>();

        // Same construction as SeasonActivity: current quarter first, (year, 99) before each
        // earlier full year, ending at 2018 Q4. Once the guard passes, at least one entry exists,
        // because in 2018 Q4 the loop still adds (2018,4), so get(0) below is in range.
        for (int i = current_year; i >= MIN_YEAR; i--) {
            int start;// 默认1
            int end;// 默认4

            if (i == MIN_YEAR) {
                start = MIN_SEASON;
                if (current_year == MIN_YEAR) {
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

        currentSeason = seasons.get(0);
        switch_season.setText(currentSeason.getSelectedSeasonTimeStr());

        int width = ScreenUtil.screenWidth;
        seasonWindow = new TaskPopuWindow<SeasonBean>(getContext(), width, new PopuCallBack<SeasonBean>() {
            @Override
            public void OnItemClick(SeasonBean item) {
                currentSeason = item;
                switch_season.setText(currentSeason.getSelectedSeasonTimeStr());
                // Reports the new quarter together with whatever level is current, which is null
                // if setPostList has not run yet.
                selectViewCallBack.onSelected(currentLevel, currentSeason);
            }
        });
        seasonWindow.setList(seasons);
    }

    /**
     * Only replaces the stored quarter; the label text and the popup list are unchanged and no
     * callback fires.
     */
    public void setCurrentSeason(SeasonBean season) {
        currentSeason = season;
    }

    public void setPostList(List<UserLevel> levels) {
        //设置不可点击
        if (levels.size() == 1) {
            // With a single level there is nothing to choose, so taps on the post selector are
            // ignored. The list must be non-empty, as get(0) is read next.
            layout_post.setClickable(false);
        }

        switch_post.setText(levels.get(0).getTwoLevelName());
        currentLevel = levels.get(0);

        int width = ScreenUtil.screenWidth;
        // Created anew on each call, replacing any earlier popup along with its list.
        levelWindow = new TaskPopuWindow<UserLevel>(getContext(), width, new PopuCallBack<UserLevel>() {
            @Override
            public void OnItemClick(UserLevel item) {
                switch_post.setText(item.getTwoLevelName());
                currentLevel = item;
                selectViewCallBack.onSelected(currentLevel, currentSeason);
            }
        });
        levelWindow.setList(levels);

		// 默认选中第一个
		selectViewCallBack.onSelected(currentLevel, currentSeason);
    }

    public void hidePost() {
        // Hiding the post selector still reports the current selections, so the caller gets a
        // first notification even without a level choice.
        layout_post.setVisibility(GONE);
		selectViewCallBack.onSelected(currentLevel, currentSeason);
    }

    public void hideSeason() {
        // Unlike hidePost, this does not notify the callback.
        layout_season.setVisibility(GONE);
    }

    @Override
    public void onClick(View view) {
        // Each tap toggles its popup: it shows it under the tapped layout if hidden, or dismisses
        // it if already showing.
        if (view == layout_season && seasonWindow != null) {
            if (!seasonWindow.isShowing()) {
                seasonWindow.showAsDropDown(layout_season);
            } else {
                seasonWindow.dismiss();
            }
        } else if (view == layout_post) {
            if (!levelWindow.isShowing()) {
                levelWindow.showAsDropDown(layout_post);
            } else {
                levelWindow.dismiss();
            }
        }
    }
}
