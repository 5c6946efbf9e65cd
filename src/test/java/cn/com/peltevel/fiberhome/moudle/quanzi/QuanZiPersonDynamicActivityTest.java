/*
 * Walks from circle 2006's info screen to 李娜's profile and then to her activities list, which it
 * filters with the title menu. Unfiltered, the list must show 园区健步走 and 最美食堂菜品投票. After 我发起的 it
 * must show 中秋游园登记 and 园区健步走 but not the vote, so the filter both adds and removes rows.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.common.view.TitleView;


/** A member's activities, as her profile opens them, and the menu's filter to those she started (a tall screen shows every row). */
@Config(qualifiers = "w400dp-h4000dp")
public class QuanZiPersonDynamicActivityTest extends CircleTestBase {
    @Test
    public void membersActivitiesListAndFilterToTheOnesSheStarted() throws Exception {
        FragmentActivity list = openCircleList();
        QuanZiInfoActivity info = open(QuanZiInfoActivity.class, new Intent(list, QuanZiInfoActivity.class).putExtra("groupid", "2006"));
        waitFor("the circle's members", () -> texts(info).contains("李娜"));
        tap(info, "李娜");
        QuanZiInfoDetailActivity profile = next(info);
        waitFor("her profile", () -> texts(profile).contains("市场部"));
        tap(profile, "TA的动态");
        QuanZiPersonDynamicActivity dynamics = next(profile);
        waitFor("her activities", () -> texts(dynamics).contains("园区健步走") && texts(dynamics).contains("最美食堂菜品投票"));

        View menu = ((TitleView) dynamics.findViewById(R.id.titleView)).getLayRight().getChildAt(0);
        menu.performClick();
        // The menu's entries live in a popup window outside the activity's views, so 我发起的 is
        // tapped in the application's latest popup window.
        tap(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "我发起的");
        waitFor("the ones she started", () -> texts(dynamics).contains("中秋游园登记") && texts(dynamics).contains("园区健步走")
                && !texts(dynamics).contains("最美食堂菜品投票"));
    }
}
