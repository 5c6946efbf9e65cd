/*
 * Checks the union screens' navigation: the home's quick-entry bar, the union screen's menu bar,
 * and the union list's news and activity rows. routes taps every child of a bar and records its
 * label with the simple class name of the next started activity. The result is one string that can
 * be searched for many expected pairs. textOf flattens a view's TextViews into newline-separated
 * text, used on adapter rows built outside the window.
 */
package cn.com.peltevel.fiberhome.moudle.union;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.MainActivity;
import cn.com.peltevel.fiberhome.moudle.activity.detail.ActivityDetailInfoActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UnionMainActivityTest extends AppTestBase {

    /**
     * A TextView gives its own text plus a newline, a ViewGroup the joined text of its children in
     * order, and any other view an empty string.
     */
    private static String textOf(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "\n";
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.append(textOf(((ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }

    /** Taps each quick entry of the bar: its name and the screen it starts, "name>Screen " each. */
    private static String routes(Activity a, ViewGroup bar) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < bar.getChildCount(); i++) {
            View entry = bar.getChildAt(i);
            entry.performClick();
            // next is null when an entry starts no screen; that entry is then recorded as null.
            Intent next = shadowOf(a).getNextStartedActivity();
            out.append(((TextView) entry.findViewById(R.id.tv_name)).getText()).append('>')
                    .append(next == null ? null : next.getComponent().getShortClassName().replaceAll(".*\\.", "")).append(' ');
        }
        return out.toString();
    }

    /** As the home's quick entry 职工之家 (HOME) opens it. */
    private static UnionMainActivity union() {
        // menuId is passed as a long extra.
        return open(UnionMainActivity.class, new Intent(RuntimeEnvironment.getApplication(), UnionMainActivity.class)
                .putExtra("menuId", 1L).putExtra("titleName", "职工之家"));
    }

    @Test
    public void homeQuickEntriesReachTheEventsScreens() throws Exception {
        login();
        MainActivity home = open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("init", true));
        ViewGroup bar = (ViewGroup) home.findViewById(R.id.horizontalscrollview);
        // The bar is expected to hold all 14 entries before any is tapped.
        waitFor("the quick entries", () -> bar.getChildCount() == 14);
        String r = routes(home, bar);
        for (String route : new String[]{"职工之家>UnionMainActivity", "悠视>InfoActivity", "积分兑换>ShopActivity",
                "我的建议>MineSuggestionActivity", "我的帮助>KnowledgeHomeActivity", "现场直播>LiveRoomListActivity",
                "总经理信箱>MineSuggestionActivity", "通讯录>UnionMemberActivity", "分支机构>SubCompanyListActivity"}) {
            // The trailing space stops a route from matching the start of a longer class name.
            assertTrue(r, r.contains(route + " "));
        }
    }

    @Test
    public void menusAndActivityRowsOpenTheirScreens() throws Exception {
        login();
        UnionMainActivity a = union();
        waitFor("the menus", () -> a.findViewById(R.id.horizontalscrollview) != null
                && ((ViewGroup) a.findViewById(R.id.horizontalscrollview)).getChildCount() == 3);
        String r = routes(a, (ViewGroup) a.findViewById(R.id.horizontalscrollview));
        assertTrue(r, r.contains("会员通讯录>UnionMemberActivity ") && r.contains("建言献策>MineSuggestionActivity ")
                && r.contains("积分兑换>ShopActivity "));
        // the union's activities follow its two news
        ListView list = (ListView) a.findViewById(R.id.mlistview);
        // The union's two news rows come first, so the first activity row sits right after them
        // and the headers.
        int row = list.getHeaderViewsCount() + 2;
        waitFor("the activity rows", () -> list.getAdapter().getCount() > row
                && textOf(list.getAdapter().getView(row, null, list)).contains("园区健步走"));
        // The row's own view is passed with its position, as a tap on that row would give.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityDetailInfoActivity.class.getName(), next.getComponent().getClassName());
        // The activity's id goes to the detail screen as the string extra activityId.
        assertEquals("3001", next.getStringExtra("activityId"));
    }

    @Test
    public void showsTheUnionNewsAndMenus() throws Exception {
        login();
        UnionMainActivity a = union();
        ListView list = (ListView) a.findViewById(R.id.mlistview);
        waitFor("the news", () -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // The first row after the headers holds the first news item.
        String row = textOf(list.getAdapter().getView(list.getHeaderViewsCount(), null, list));
        assertTrue(row, row.contains("工会召开会员代表大会"));
        waitFor("the menus", () -> texts(a).contains("建言献策"));
    }
}
