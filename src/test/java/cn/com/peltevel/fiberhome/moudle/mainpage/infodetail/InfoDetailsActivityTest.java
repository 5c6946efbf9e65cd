/*
 * Robolectric tests of the news detail screen. They cover showing an item with its comments,
 * posting a comment, liking, study-time tracking, related news, the share sheet and a video item's
 * layout, plus the related-news source with no network. Most tests log in and then open
 * InfoDetailsActivity through detail(), which returns only once both the article and one of its
 * comments are on screen. An effect meant to reach the server is checked by opening a second
 * detail screen and waiting for the changed value to appear there as well.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage.infodetail;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.mainpage.OnDataChangeListener;
import cn.com.peltevel.fiberhome.moudle.mainpage.ReleatedInfoDataSource;
import cn.com.peltevel.fiberhome.moudle.mainpage.comment.CommentArea;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class InfoDetailsActivityTest extends AppTestBase {
    /** Opened as the home list and its banners open a news item. */
    private InfoDetailsActivity detail() throws Exception {
        InfoDetailsActivity a = open(InfoDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), InfoDetailsActivity.class)
                .putExtra("newsId", "1001").putExtra("isAtlas", false).putExtra("type", 1));
        // Waiting for an existing comment as well as the title means both the article and its
        // comment list have loaded before any test acts on the page.
        waitFor("the news and its comments", () -> texts(a).contains("园区召开年度工作会议") && texts(a).contains("会议内容很务实。"));
        return a;
    }

    @Test
    public void relatedNewsThatCannotBeLoadedAreToldToTheListener() throws Exception {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // With no active network info the device looks offline, so freshData cannot load anything;
        // no login is needed for this case.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        final int[] told = {0};
        ReleatedInfoDataSource source = new ReleatedInfoDataSource(RuntimeEnvironment.getApplication(), new OnDataChangeListener() {
            public void onDataLoadEnd() {}
            public void onDataFreshStart() {}
            public void onDataFreshEnd() {}
            public void onDataChanged() {
                told[0]++;
            }
        });
        source.setCategory("1001", "1");
        source.freshData();
        // Exactly one call is expected: the failed load must still notify the listener, and only
        // once.
        assertEquals(1, told[0]);
    }

    @Test
    public void postedCommentComesBackInTheNewsComments() throws Exception {
        login();
        InfoDetailsActivity a = detail();
        a.findViewById(R.id.comment_btn).performClick();
        // The comment button opens a separate CommentArea screen by intent, so the test builds
        // that activity from the recorded intent itself.
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(CommentArea.class.getName(), next.getComponent().getClassName());
        CommentArea area = Robolectric.buildActivity(CommentArea.class, next).setup().get();
        // nothing to send yet
        assertFalse(area.findViewById(R.id.btn_send).isEnabled());
        ((EditText) area.findViewById(R.id.ed_comment_content)).setText("安排得很周到");
        // Typing text is what enables sending; the check just before shows the button starts
        // disabled for empty input.
        assertTrue(area.findViewById(R.id.btn_send).isEnabled());
        area.findViewById(R.id.btn_send).performClick();
        // The comment screen finishes once sending completes. The text must then appear in the
        // open detail page's list and again in a freshly opened one.
        waitFor("the comment to be sent", area::isFinishing);
        waitFor("the comment in the list", () -> texts(a).contains("安排得很周到"));
        InfoDetailsActivity again = detail();
        waitFor("the comment kept on the server", () -> texts(again).contains("安排得很周到"));
    }

    @Test
    public void likeIsCountedAndKeptOnTheServer() throws Exception {
        login();
        InfoDetailsActivity a = detail();
        TextView count = (TextView) a.findViewById(R.id.my_zan_view).findViewById(R.id.tv_zan_count);
        // The item starts at 8 likes. One tap must raise it to 9 here, and a newly opened page
        // must also read 9, so the like was stored.
        assertEquals("8", count.getText().toString());
        a.findViewById(R.id.my_zan_view).findViewById(R.id.iv_zan).performClick();
        waitFor("the like", () -> "9".equals(count.getText().toString()));
        InfoDetailsActivity again = detail();
        TextView count2 = (TextView) again.findViewById(R.id.my_zan_view).findViewById(R.id.tv_zan_count);
        waitFor("the like kept on the server", () -> "9".equals(count2.getText().toString()));
    }

    /** A required item counts the study time up to its total, which the server keeps. */
    @Test
    public void studyTimeOfRequiredNewsIsRecorded() throws Exception {
        login();
        Intent in = new Intent(RuntimeEnvironment.getApplication(), InfoDetailsActivity.class)
                .putExtra("newsId", "1002").putExtra("isAtlas", false).putExtra("type", 1);
        InfoDetailsActivity a = open(InfoDetailsActivity.class, in);
        TextView progress = (TextView) a.findViewById(R.id.text_progress);
        waitFor("the study progress", () -> a.findViewById(R.id.layout_study_progress).isShown());
        assertEquals("0%", progress.getText().toString());
        // Advancing the main looper by 61 simulated seconds lets the timed counter reach the
        // item's total without real waiting, so progress goes from 0% to 100%.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("100%", progress.getText().toString());
        // Reopening with the same intent must show 100% at once from the recorded time, not start
        // counting again.
        InfoDetailsActivity again = open(InfoDetailsActivity.class, in);
        TextView progress2 = (TextView) again.findViewById(R.id.text_progress);
        waitFor("the recorded study time", () -> "100%".equals(progress2.getText().toString()));
    }

    /** Other news of the category show under the news. */
    @Test
    public void relatedNewsShow() throws Exception {
        login();
        InfoDetailsActivity a = detail();
        android.widget.ListView list = (android.widget.ListView) a.findViewById(R.id.zixun_news_listview);
        // scrolled down to the end of the page
        waitFor("the related news", () -> {
            // The last row is selected on every poll, so rows added after an earlier poll are also
            // scrolled to before the text is checked again.
            list.setSelection(list.getCount() - 1);
            return texts(a).contains("春季运动会图集");
        });
    }

    @Test
    public void shareSheetOffersTheSharesAndCancel() throws Exception {
        login();
        InfoDetailsActivity a = detail();
        a.findViewById(R.id.comment_toolbar).findViewById(R.id.iv_share).performClick();
        // getLatestDialog returns the sheet the share icon just showed; all three entries must be
        // visible, and cancel must dismiss it.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing() && sheet.findViewById(R.id.lay_share_weixin).isShown()
                && sheet.findViewById(R.id.lay_share_quanzi).isShown() && sheet.findViewById(R.id.btn_cancel).isShown());
        sheet.findViewById(R.id.btn_cancel).performClick();
        assertFalse(sheet.isShowing());
    }

    /** A video news lays out its player's place (RelativeLayout params of the code). */
    @Test
    public void videoNewsShowsItsPlayerPlace() throws Exception {
        login();
        InfoDetailsActivity a = open(InfoDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), InfoDetailsActivity.class)
                .putExtra("newsId", "1005").putExtra("isAtlas", false).putExtra("type", 6));
        // A non-zero height for lay_1zixun shows that the player's area was actually laid out, not
        // just inflated.
        waitFor("the video's place", () -> texts(a).contains("消防演练视频")
                && a.findViewById(R.id.lay_1zixun) != null && a.findViewById(R.id.lay_1zixun).getHeight() > 0);
    }
}
