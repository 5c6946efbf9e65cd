/*
 * Opens activity 3010 through the ordinary detail screen, waits for it to finish, and checks that
 * it started ActivityDetailInfoNewActivity. That intent is then opened to check the title, the
 * statistics list, the member row and the join button. The join button starts LoveStudyActivity
 * with a page address built from the user and activity ids. A second test shows that, for an id
 * the server rejects, the like and circle taps start nothing.
 */
package cn.com.peltevel.fiberhome.moudle.activity.detail;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.mainpage.LoveStudyActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.comment.NewCommentToolBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An activity of typeid 10: the detail hands it to the new layout, which shows its statistics and opens the event page. */
public class ActivityDetailInfoNewActivityTest extends AppTestBase {

    @Test
    public void typeTenOpensTheNewLayoutAndItsEventPage() throws Exception {
        login();
        ActivityDetailInfoActivity first = open(ActivityDetailInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivityDetailInfoActivity.class).putExtra("activityId", "3010"));
        // The first screen finishing marks the hand-over. The started intent is read only after
        // that.
        waitFor("the hand-over", first::isFinishing);
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(ActivityDetailInfoNewActivity.class.getName(), next.getComponent().getClassName());

        ActivityDetailInfoNewActivity a = open(ActivityDetailInfoNewActivity.class, next);
        assertEquals("中秋游园登记", ((TextView) a.findViewById(R.id.tx_act_title)).getText().toString());
        RecyclerView stats = (RecyclerView) a.findViewById(R.id.statisticsLayout).findViewById(R.id.recyclerView);
        // The layout must be visible and its adapter must be set and non-empty. The null check
        // keeps the wait from failing before data arrives.
        waitFor("the statistics", () -> a.findViewById(R.id.lay_statisticsLayout).getVisibility() == View.VISIBLE
                && stats.getAdapter() != null && stats.getAdapter().getItemCount() > 0);
        // the members who joined: one avatar and the count tile
        ViewGroup members = (ViewGroup) a.findViewById(R.id.lay_act_member).findViewById(R.id.lay_member_wrapper);
        waitFor("the members", () -> members.getChildCount() == 2);

        Button join = ((NewCommentToolBar) a.findViewById(R.id.comment_toolbar)).btn_bottom_join;
        // For this type the join label reads "我要登记". Tapping it is expected to open a page
        // straight away, with no server wait.
        assertEquals("我要登记", join.getText().toString());
        join.performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(LoveStudyActivity.class.getName(), page.getComponent().getClassName());
        // The params are checked piece by piece, the page path with uid 10001 and the activity id.
        // The host and the order of the query parts are left free.
        assertTrue(page.getStringExtra("params"), page.getStringExtra("params").contains("/zhongqiu/index.html?uid=10001")
                && page.getStringExtra("params").contains("activityId=3010"));
    }

    @Test
    public void likeAndCircleTapsAfterAFailedLoadDoNothing() throws Exception {
        login();
        ActivityDetailInfoNewActivity a = open(ActivityDetailInfoNewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivityDetailInfoNewActivity.class).putExtra("activityId", "3999"));
        // The same failure path as the ordinary detail: after the error toast, neither tap may
        // start another screen.
        waitFor("the server's answer", () -> "活动不存在".equals(ShadowToast.getTextOfLatestToast()));
        a.findViewById(R.id.tv_zan_count).performClick();
        a.findViewById(R.id.tv_circle).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
