/*
 * Checks a circle's sign-in statistics, its history of unsigned members, and the sign ranking,
 * each opened with the extras its real caller passes. Some tests pass only createDate set to DAY,
 * as a chat message does. Others pass groupId, groupName and flags, as the circle's info screen
 * does. The assertions show which totals and members each entry point yields. text reads a
 * TextView by id and needs that view to exist, which is why the waits test findViewById against
 * null before calling it.
 */
package cn.com.peltevel.fiberhome.moudle.signin;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** A circle's sign-in statistics of a day, its history and the day's ranking. */
public class QuanziSignStatisticsActivityTest extends AppTestBase {
    /**
     * Passed verbatim as createDate; the expected totals, heading and unsigned member below all
     * belong to this day.
     */
    private static final String DAY = "2024-05-06 09:00:00";

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void statisticsOfADayFromTheSignMessage() throws Exception {
        login();
        // as the circle chat's sign statistics message opens it: the day only
        QuanziSignStatisticsActivity a = open(QuanziSignStatisticsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QuanziSignStatisticsActivity.class).putExtra("createDate", DAY));
        // The total view reads /3 and the count 2, together 2/3: two of three members signed on
        // DAY, and the heading names that month and day.
        waitFor("the day's statistics", () -> a.findViewById(R.id.tv_sign_total) != null && "/3".equals(text(a, R.id.tv_sign_total))
                && "2".equals(text(a, R.id.tv_sign_count)) && texts(a).contains("往日统计（5月6日）"));
        // Signed and unsigned members both appear on the screen.
        waitFor("the signed and unsigned members", () -> texts(a).contains("李娜") && texts(a).contains("王强"));
    }

    @Test
    public void historyListsWhoHasNotSignedToday() throws Exception {
        login();
        // as the circle's info screen opens it
        QuanziSignStatisticsActivity a = open(QuanziSignStatisticsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QuanziSignStatisticsActivity.class)
                        .putExtra("groupId", "g1").putExtra("groupName", "研发部").putExtra("isHideTab", true).putExtra("isGroup", true));
        // With no date given the screen shows today, when none of the three members has signed
        // yet: 0 of 3.
        waitFor("today's statistics", () -> a.findViewById(R.id.tv_sign_total) != null && "/3".equals(text(a, R.id.tv_sign_total))
                && "0".equals(text(a, R.id.tv_sign_count)));
        // The history link must start QuanziSignHistoryActivity, whose intent is then reused to
        // open it.
        a.findViewById(R.id.tv_history_sign).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(QuanziSignHistoryActivity.class.getName(), next.getComponent().getClassName());
        QuanziSignHistoryActivity h = open(QuanziSignHistoryActivity.class, next);
        waitFor("the unsigned members", () -> texts(h).contains("张伟") && texts(h).contains("李娜") && texts(h).contains("王强"));
        assertEquals(View.GONE, h.findViewById(R.id.ll_no_sign).getVisibility());
        // The empty-state text must not appear alongside the three unsigned names.
        assertFalse(texts(h), texts(h).contains("暂无未签到情况"));
    }

    @Test
    public void historyListsWhoHadNotSignedOnTheDayOfTheStatistics() throws Exception {
        login();
        // as the statistics of a day open it
        QuanziSignHistoryActivity h = open(QuanziSignHistoryActivity.class, new Intent(RuntimeEnvironment.getApplication(), QuanziSignHistoryActivity.class)
                .putExtra("groupId", "g1").putExtra("groupName", "研发部").putExtra("createDate", DAY).putExtra("isGroup", true));
        // Only the member who skipped DAY should be listed.
        waitFor("the unsigned member", () -> texts(h).contains("王强"));
        // The two members who signed on DAY must be absent from the history of that day.
        assertFalse(texts(h), texts(h).contains("张伟") || texts(h).contains("李娜"));
        // The heading is built from createDate's year and month.
        assertEquals("2024年5月", ((TextView) h.findViewById(R.id.tv_year_month)).getText().toString());
    }

    @Test
    public void sharingTheRankingOfAUserInNoSignGroupDoesNothing() throws Exception {
        // This account belongs to no sign group, so the ranking comes back empty.
        loginAs("13800000014");
        SigninRankActivity a = open(SigninRankActivity.class, new Intent(RuntimeEnvironment.getApplication(), SigninRankActivity.class));
        // Proceeds once the loading dialog has closed.
        waitFor("the empty ranking", () -> !ShadowDialog.getLatestDialog().isShowing());
        a.showMoreMenuUI();
        ShadowDialog.getLatestDialog().findViewById(R.id.lay_share_quanzi).performClick();
        // After the share click no dialog is left showing, so an empty ranking opens no sheet.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void rankingOfADayFromTheRankMessage() throws Exception {
        login();
        // as the chat's sign ranking message opens it (SigninRankActivity.start): the day only
        SigninRankActivity a = open(SigninRankActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SigninRankActivity.class).putExtra("createDate", DAY));
        // The cover line names the top member, and the current user appears as 第2名.
        waitFor("the ranking", () -> a.findViewById(R.id.tv_name_info) != null
                && "李娜占领了封面".equals(text(a, R.id.tv_name_info)) && texts(a).contains("第2名"));
    }
}
