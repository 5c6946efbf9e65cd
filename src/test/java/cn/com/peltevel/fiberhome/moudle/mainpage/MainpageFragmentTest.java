/*
 * Tests the home tab of the main screen against the server's data: banners, list rows, filter
 * tabs, quick entries, search and the first-run guide each open the expected screen, and the
 * banner view is checked alone with 0, 2 and 3 banners. home() logs in, opens the main screen and
 * waits until no network call is running or queued and the main looper is idle, so later steps see
 * the final list. started() drains the intents recorded since its last call, which is why tests
 * call it once to discard the start-up ones before acting.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.MainActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.department.DepartmentActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.infodetail.InfoDetailsActivity;
import cn.com.peltevel.fiberhome.moudle.magazine.MagazineActivity;
import cn.com.peltevel.fiberhome.moudle.zixun.OnlyAtlasActivity;
import cn.com.peltevel.fiberhome.moudle.zixun.ZiXunSearchActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class MainpageFragmentTest extends AppTestBase {
    private MainActivity home() throws Exception {
        login();
        MainActivity a = open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("init", true));
        // The first rows may come from the cache while the menus and lists are still asked for;
        // "推荐" and a filter share one list, so a late reply would refill it: wait until all answered.
        okhttp3.Dispatcher net = com.zhy.http.okhttp.OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        // Both OkHttp counts and an idle main looper are needed: a reply still in flight, or one
        // whose callback is still posted, could refill the shared list after the test starts
        // tapping.
        waitFor("the news list", () -> texts(a).contains("园区召开年度工作会议") && net.runningCallsCount() == 0
                && net.queuedCallsCount() == 0 && Shadows.shadowOf(android.os.Looper.getMainLooper()).isIdle());
        return a;
    }

    /** Every activity started since the last call, as "class newsId". */
    private static List<String> started(MainActivity a) {
        List<String> out = new ArrayList<>();
        Intent i;
        while ((i = Shadows.shadowOf(a).getNextStartedActivity()) != null) {
            // The regex strips the package so only the simple class name stays; a missing newsId
            // extra appears as the word null.
            out.add(i.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + i.getStringExtra("newsId"));
        }
        return out;
    }

    @Test
    public void homeTabShowsServerNewsFiltersAndBannersThatOpenTheirNews() throws Exception {
        MainActivity a = home();
        waitFor("filters, menus and rows", () -> texts(a).contains("要闻") && texts(a).contains("云杂志") && texts(a).contains("120阅读"));
        ViewGroup pager = (ViewGroup) ((ViewGroup) a.findViewById(R.id.banner_lay)).getChildAt(0);
        // Discards intents started while the home tab opened.
        started(a);
        // Every page child the pager holds is clicked; the result need only contain 1001 opening
        // the news screen and 1003 opening the atlas screen, and other starts are allowed.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
        }
        List<String> s = started(a);
        assertTrue(s.toString(), s.contains(InfoDetailsActivity.class.getSimpleName() + " 1001")
                && s.contains(OnlyAtlasActivity.class.getSimpleName() + " 1003"));
        ListView list = (ListView) a.findViewById(R.id.data_list);
        // Row position 1, with the view at child index 1, must open news 1001 and nothing else.
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertEquals("[" + InfoDetailsActivity.class.getSimpleName() + " 1001]", started(a).toString());
    }

    @Test
    public void bannerViewGivenNoBannersShowsNoPage() throws Exception {
        BannerView banners = shownBannerView();
        // An empty list; idling the main looper runs anything the view posted, and the pager must
        // then hold no page.
        banners.setBannerImgs(new ArrayList<>());
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, ((android.support.v4.view.ViewPager) banners.findViewById(R.id.banner_pager)).getChildCount());
    }

    @Test
    public void bannerViewShowsABannerAddedLater() throws Exception {
        // Built without a host screen; onFinishInflate is called by hand because only layout
        // inflation calls it on its own.
        BannerView banners = new BannerView(RuntimeEnvironment.getApplication(), null);
        banners.onFinishInflate();
        List<cn.com.peltevel.fiberhome.http.response.Response007.BannerInfo> list = banners(3);
        // Two banners, then three: the third slot must become visible even though the view already
        // showed a shorter list.
        banners.setBannerImgs(list.subList(0, 2));
        banners.setBannerImgs(list);
        assertEquals(View.VISIBLE, banners.findViewById(R.id.banner_3).getVisibility());
    }

    @Test
    public void bannerViewWithTwoBannersShowsBothNeighbouringPages() throws Exception {
        BannerView banners = shownBannerView();
        List<cn.com.peltevel.fiberhome.http.response.Response007.BannerInfo> list = banners(2);
        banners.setBannerImgs(list);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) banners.findViewById(R.id.banner_pager);
        // Jumps to page 1 without animation, then idles the looper so the pager lays out its
        // pages.
        pager.setCurrentItem(1, false);
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // Pages 0, 1 and 2 are kept: the shown one and one on either side.
        assertEquals(3, pager.getChildCount());
    }

    /** A banner view laid out on a screen of its own. */
    private static BannerView shownBannerView() {
        // A plain host activity gives the view a window, so setContentView lets it measure and lay
        // out its pages.
        android.app.Activity host = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        BannerView banners = new BannerView(host, null);
        banners.onFinishInflate();
        host.setContentView(banners);
        return banners;
    }

    /** That many banners, ids from 1001, without pictures. */
    private static List<cn.com.peltevel.fiberhome.http.response.Response007.BannerInfo> banners(int count) {
        List<cn.com.peltevel.fiberhome.http.response.Response007.BannerInfo> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add(new cn.com.peltevel.fiberhome.http.response.Response007.BannerInfo());
            // Banner i gets id 1001 + i, so three banners are 1001, 1002 and 1003; titleImage is
            // set to an empty list, not left null.
            list.get(i).id = 1001 + i;
            list.get(i).titleImage = new ArrayList<>();
        }
        return list;
    }

    /** Selects the filter tab of that name. */
    private static void filter(MainActivity a, String name) {
        TabLayout tabs = (TabLayout) a.findViewById(R.id.tab_layout);
        // Every tab whose custom view's tv_tab text equals the name is selected; if none matches,
        // nothing changes and no error is raised.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (name.equals(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tv_tab)).getText().toString())) {
                tabs.getTabAt(i).select();
            }
        }
    }

    /** Taps the list row that shows the text. */
    private static void tapRow(MainActivity a, String text) {
        ListView list = (ListView) a.findViewById(R.id.data_list);
        // Only the rows currently laid out are searched, and child index i maps to adapter
        // position getFirstVisiblePosition() + i, so child 2 of a list scrolled to position 5 is
        // position 7. The first matching row is clicked, and the test fails if none matches.
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
                return;
            }
        }
        fail("no row " + text);
    }

    @Test
    public void departmentTabListsDepartmentsThatOpenTheirPage() throws Exception {
        MainActivity a = home();
        filter(a, "部门");
        // The department filter reuses the news list, so the wait also needs the first news row to
        // be gone.
        waitFor("the departments", () -> texts(a).contains("安监部") && !texts(a).contains("园区召开年度工作会议"));
        // Drops earlier starts so the next intent is the row's.
        started(a);
        tapRow(a, "安监部");
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(DepartmentActivity.class.getName(), next.getComponent().getClassName());
        // The department page is keyed by objectId 501.
        assertEquals("501", next.getStringExtra("objectId"));
    }

    @Test
    public void noticeRowsOpenTheirNews() throws Exception {
        MainActivity a = home();
        filter(a, "通知");
        // As with departments, the notice rows must have replaced the news rows before a row is
        // tapped.
        waitFor("the notices", () -> texts(a).contains("五月学习安排通知") && !texts(a).contains("园区召开年度工作会议"));
        started(a);
        tapRow(a, "五月学习安排通知");
        // The notice row opens news 1002 and starts nothing else.
        assertEquals("[" + InfoDetailsActivity.class.getSimpleName() + " 1002]", started(a).toString());
    }

    @Test
    public void searchAndQuickEntriesOpenTheirScreens() throws Exception {
        MainActivity a = home();
        started(a);
        a.findViewById(R.id.search_text).performClick();
        // Search passes no newsId, so the entry reads null.
        assertEquals("[" + ZiXunSearchActivity.class.getSimpleName() + " null]", started(a).toString());
        ViewGroup bar = (ViewGroup) a.findViewById(R.id.horizontalscrollview);
        List<String> names = new ArrayList<>();
        // Each quick entry is clicked in turn and paired with the screen it started, or null if
        // none, as in 云杂志>MagazineActivity; only four pairs are checked, so the other entries may
        // open anything.
        for (int i = 0; i < bar.getChildCount(); i++) {
            View entry = bar.getChildAt(i);
            entry.performClick();
            Intent next = Shadows.shadowOf(a).getNextStartedActivity();
            names.add(((TextView) entry.findViewById(R.id.tv_name)).getText() + ">"
                    + (next == null ? null : next.getComponent().getShortClassName().replaceAll(".*\\.", "")));
        }
        String n = names.toString();
        assertTrue(n, n.contains("云杂志>" + MagazineActivity.class.getSimpleName())
                && n.contains("园区服务>" + MultiColumnInfoActivity.class.getSimpleName())
                && n.contains("学习园>" + LoveStudyActivity.class.getSimpleName())
                && n.contains("党员天地>PartyMemberWorldActivity"));
    }

    /**
     * Returns the first shown dialog that is a guide window and still showing, or null if there is
     * none.
     */
    private static CommonNavWindow guide() {
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d instanceof CommonNavWindow && d.isShowing()) {
                return (CommonNavWindow) d;
            }
        }
        return null;
    }

    @Test
    public void firstRunGuideShowsOnceAndClosesOnItsButton() throws Exception {
        // The first opening of the home tab shows the guide; after its button closes it, opening
        // the main screen again must not show it, even once the news list has loaded.
        home();
        CommonNavWindow guide = guide();
        assertTrue("the guide over the home tab", guide != null);
        guide.findViewById(R.id.btn_know).performClick();
        assertTrue(guide() == null);
        MainActivity again = open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("init", true));
        waitFor("the news list", () -> texts(again).contains("园区召开年度工作会议"));
        assertTrue(guide() == null);
    }
}
