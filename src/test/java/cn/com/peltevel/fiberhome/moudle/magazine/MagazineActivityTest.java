/*
 * Walks the magazine screens in a logged-in test app: the list opens an issue after the off-Wi-Fi
 * prompt, an issue opens its catalog and past issues, the catalog and a left swipe open articles,
 * and the article screens like, favorite and share. Robolectric only records started activities,
 * so each step takes the next started intent, checks its target and builds that activity with
 * setup() to go on. Most checks wait on visible texts, and one reads a private list where the
 * screen shows no result.
 */
package cn.com.peltevel.fiberhome.moudle.magazine;

import android.content.Intent;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;

import static org.junit.Assert.assertEquals;

public class MagazineActivityTest extends AppTestBase {
    @Test
    public void magazineListOpensTheIssueAndItsCatalog() throws Exception {
        login();
        MagazineActivity a = open(MagazineActivity.class, new Intent(RuntimeEnvironment.getApplication(), MagazineActivity.class));
        waitFor("the magazines", () -> texts(a).contains("园区月刊"));
        GridView grid = (GridView) a.findViewById(R.id.gridview_);
        grid.getChildAt(0).performClick();
        // off Wi-Fi the app asks first; 继续 opens the issue
        android.view.View go = null;
        // Among the dialogs shown so far, the last one still showing that has a message view
        // supplies the button; if none matches, go stays null and the cast below fails the test.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.tx_msg) != null) {
                go = d.findViewById(R.id.btn_cancel);
            }
        }
        // The button found under the id btn_cancel must carry the text 继续.
        assertEquals("继续", ((android.widget.TextView) go).getText().toString());
        go.performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call
        // returns the one after it or null.
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(NewMagazineDetailActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric does not launch started activities itself; setup() creates, starts and
        // resumes this one with the recorded intent.
        NewMagazineDetailActivity issue = Robolectric.buildActivity(NewMagazineDetailActivity.class, next).setup().get();
        waitFor("the issue", () -> texts(issue).contains("宣传部"));
        issue.findViewById(R.id.btn_read).performClick();
        next = Shadows.shadowOf(issue).getNextStartedActivity();
        assertEquals(CatalogActivity.class.getName(), next.getComponent().getClassName());
        CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class, next).setup().get();
        android.widget.ListView rows = (android.widget.ListView) catalog.findViewById(R.id.listview);
        // two sections of one article each
        waitFor("the catalog", () -> texts(catalog).contains("卷首语") && rows.getAdapter() != null && rows.getAdapter().getCount() == 4);
    }

    @Test
    public void pastIssuesOfTheColumnOpenTheirIssue() throws Exception {
        login();
        // As an issue's "往期" button opens it: the issue's column id.
        PastActivity a = open(PastActivity.class, new Intent(RuntimeEnvironment.getApplication(), PastActivity.class).putExtra("columnId", "30"));
        waitFor("the issues", () -> texts(a).contains("第1期") && texts(a).contains("第2期"));
        android.widget.ListView list = (android.widget.ListView) a.findViewById(R.id.listview);
        java.util.ArrayList<android.view.View> row = new java.util.ArrayList<>();
        // findViewsWithText returns the text view itself, so the loop climbs its parents to the
        // first one with a click listener, which is the row that opens the issue.
        list.findViewsWithText(row, "第2期", android.view.View.FIND_VIEWS_WITH_TEXT);
        android.view.View item = row.get(0);
        while (!item.hasOnClickListeners()) {
            item = (android.view.View) item.getParent();
        }
        item.performClick();
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(NewMagazineDetailActivity.class.getName(), next.getComponent().getClassName());
        // 302 is the id behind the second issue.
        assertEquals("302", next.getStringExtra("id"));
        // an issue counts the issues of its column
        NewMagazineDetailActivity issue = Robolectric.buildActivity(NewMagazineDetailActivity.class, next).setup().get();
        // The issue screen must show its full title and the column's issue count of 2.
        waitFor("the issue", () -> texts(issue).contains("园区月刊第2期") && texts(issue).contains("共2期"));
    }

    @Test
    public void articlePagerShowsTheChosenArticle() throws Exception {
        login();
        // As the catalog opens an article: its id and the ids of the issue's articles.
        java.util.ArrayList<String> ids = new java.util.ArrayList<>(java.util.Arrays.asList("401", "402"));
        // The pager opens on 402, the second of the two ids.
        MagazineDetailActivity a = open(MagazineDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), MagazineDetailActivity.class)
                .putExtra("id", "402").putStringArrayListExtra("ids", ids).putExtra("fromInfo", false));
        waitFor("the article", () -> texts(a).contains("园区新建图书室") && texts(a).contains("记者 李四"));
        // Searched from the window's decor view rather than only the activity's content view.
        android.widget.TextView zan = (android.widget.TextView) a.getWindow().getDecorView().findViewById(R.id.zan_count);
        // The article arrives with 1 like; one tap must raise it to 2 once the server answers.
        waitFor("the article's likes", () -> "1".equals(zan.getText().toString()));
        zan.performClick();
        waitFor("the like", () -> "2".equals(zan.getText().toString()));
    }

    @Test
    public void aLeftSwipeOnTheCatalogOpensTheArticleOnce() throws Exception {
        login();
        // As an issue's "阅读" button opens it.
        CatalogActivity catalog = open(CatalogActivity.class, new Intent(RuntimeEnvironment.getApplication(), CatalogActivity.class)
                .putExtra("id", "301").putExtra("columnid", "30").putExtra("isHavePast", true));
        // The swipe is only sent once the catalog's ids list has been filled.
        waitFor("the catalog", () -> texts(catalog).contains("卷首语") && !catalog.ids.isEmpty());
        // one drag to the left, reported in several move events
        long t = android.os.SystemClock.uptimeMillis();
        // Down at x=300, moves to 40, 30 and 20 at the same height, and up at 20: a 280 px drag to
        // the left in which every move is already 260 px or more past the start, so each one alone
        // could count as a swipe.
        catalog.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 300, 200, 0));
        for (float x : new float[]{40, 30, 20}) {
            catalog.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, x, 200, 0));
        }
        catalog.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, 20, 200, 0));
        // All queued intents are drained and only those for the article screen are counted, so a
        // second start from a later move or from the up event would make the count 2.
        int opened = 0;
        Intent next;
        while ((next = Shadows.shadowOf(catalog).getNextStartedActivity()) != null) {
            if (MagazineDetailActivity.class.getName().equals(next.getComponent().getClassName())) {
                opened++;
            }
        }
        assertEquals(1, opened);
    }

    @Test
    public void aFavoriteStaysWithItsArticleWhenThePageTurnsBeforeTheReply() throws Exception {
        login();
        java.util.ArrayList<String> ids = new java.util.ArrayList<>(java.util.Arrays.asList("401", "402"));
        MagazineDetailActivity a = open(MagazineDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), MagazineDetailActivity.class)
                .putExtra("id", "402").putStringArrayListExtra("ids", ids).putExtra("fromInfo", false));
        // The activity's private fragments list is read so each page's loaded article and favorite
        // id can be checked.
        java.util.List<?> pages = (java.util.List<?>) field(MagazineDetailActivity.class, "fragments").get(a);
        LazyViewPager pager = (LazyViewPager) a.findViewById(R.id.viewPager);
        // Opened on 402, page 1 is waited for first, then the pager turns to page 0 and waits for
        // that article too.
        waitFor("the second article", () -> ((MagazineFragment) pages.get(1)).getNewsInfo() != null);
        pager.setCurrentItem(0);
        waitFor("the first article", () -> ((MagazineFragment) pages.get(0)).getNewsInfo() != null);
        ((android.view.ViewGroup) a.findViewById(R.id.layout_right)).getChildAt(0).performClick();
        // The first button on the title bar's right side opens a menu dialog whose favorite entry
        // sends the request.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.lay_favorite).performClick();
        // the second article is shown again before the server answers
        pager.setCurrentItem(1);
        // Whichever page gets a favorite id, it must be page 0, the article shown when the
        // favorite was tapped, and not page 1, the one shown when the reply came.
        waitFor("the favorite", () -> ((MagazineFragment) pages.get(0)).getFavoritesId() != null
                || ((MagazineFragment) pages.get(1)).getFavoritesId() != null);
        org.junit.Assert.assertNotNull(((MagazineFragment) pages.get(0)).getFavoritesId());
        org.junit.Assert.assertNull(((MagazineFragment) pages.get(1)).getFavoritesId());
    }

    @Test
    public void anArticleIsSharedWithItsPicture() throws Exception {
        login();
        // As a news item opens a single magazine article.
        ArticleDetailActivity a = open(ArticleDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class)
                .putExtra("id", "402").putExtra("fromInfo", true));
        waitFor("the article", () -> texts(a).contains("园区新建图书室"));
        ((android.view.ViewGroup) a.findViewById(R.id.layout_right)).getChildAt(0).performClick();
        // Sharing starts the forward screen with a serializable list under key_redirect_chats; the
        // first entry's custom content must carry the article's picture path.
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        java.util.List<?> chats = (java.util.List<?>) next.getSerializableExtra("key_redirect_chats");
        String shared = ((cn.com.peltevel.fiberhome.im.redirect.RedirectHelper.RedirectContentBean) chats.get(0)).customContent;
        org.junit.Assert.assertTrue(shared, shared.contains("mag/402.jpg"));
    }

    @Test
    public void anArticleSharedBeforeItArrivesSaysItIsComing() throws Exception {
        login();
        // The share button is tapped while the article is still being asked for.
        ArticleDetailActivity a = Robolectric.buildActivity(ArticleDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class)
                .putExtra("id", "402").putExtra("fromInfo", true)).create().get();
        ((android.view.ViewGroup) a.findViewById(R.id.layout_right)).getChildAt(0).performClick();
        // Only create() ran, so the article has not arrived when share is tapped, and the latest
        // toast must say it is being fetched.
        assertEquals("数据获取中", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
