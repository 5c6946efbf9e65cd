package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Shadows;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.GroupSignAssistantActivity;
import cn.com.peltevel.fiberhome.moudle.signin.SigninRankActivity;

import static org.junit.Assert.assertEquals;

/** A circle found by its name opens; the sign helper found so shows the sign-in ranking. */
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
}
