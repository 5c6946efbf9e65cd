package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Shadows;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.GroupSignAssistantActivity;
import cn.com.peltevel.fiberhome.moudle.signin.SigninRankActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The circle search: a circle found by its name opens (the sign helper, which shows the sign-in ranking); cancel closes it. */
public class SearchQuanziActivityTest extends CircleTestBase {
    @Test
    public void foundSignHelperOpensTheRanking() throws Exception {
        FragmentActivity list = openCircleList();
        list.findViewById(R.id.search_layout).performClick();
        SearchQuanziActivity search = next(list);
        ((EditText) search.findViewById(R.id.search_edit)).setText("签到");
        waitFor("the sign helper found", () -> view(search, "签到小助手") != null);
        tap(search, "签到小助手");
        GroupSignAssistantActivity sign = next(search);
        tap(sign, "签到排行");
        final android.content.Intent[] rank = new android.content.Intent[1];
        waitFor("the ranking", () -> (rank[0] = Shadows.shadowOf(sign).getNextStartedActivity()) != null);
        assertEquals(SigninRankActivity.class.getName(), rank[0].getComponent().getClassName());
    }

    /** The search field sits at the top of the screen, above the hint; the cancel beside it reads and closes the screen. */
    @Test
    public void fieldOnTopAndCancelCloses() throws Exception {
        FragmentActivity list = openCircleList();
        list.findViewById(R.id.search_layout).performClick();
        SearchQuanziActivity search = next(list);
        int[] field = new int[2];
        int[] hint = new int[2];
        search.findViewById(R.id.search_edit).getLocationInWindow(field);
        search.findViewById(R.id.search_hint).getLocationInWindow(hint);
        assertTrue(field[1] + " above " + hint[1], field[1] < hint[1]);
        tap(search, "取消");
        assertTrue(search.isFinishing());
    }
}
