/*
 * Drives the group sign-in assistant screen through Robolectric. Each test logs in through the
 * shared base, opens the screen from the intent that makeChatIntent builds, clicks a control, and
 * checks the screen, dialog or started activity that follows. Two private helpers walk a view tree
 * depth-first: one finds a text view by its exact text, and the other flattens all the text into
 * one newline-joined string for assertions and failure messages.
 */
package cn.com.peltevel.fiberhome.im.chat;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.im.QuanZiInfo.GroupInfoActivityTest;
import cn.com.peltevel.fiberhome.moudle.signin.SigninRankActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GroupSignAssistantActivityTest extends AppTestBase {
    @Test
    public void rankingOpensTheRankingOrSaysNobodySignedIn() throws Exception {
        login();
        GroupSignAssistantActivity a = open(GroupSignAssistantActivity.class,
                GroupSignAssistantActivity.makeChatIntent(RuntimeEnvironment.getApplication()));
        assertTrue(texts(a), texts(a).contains("签到排行"));
        a.findViewById(R.id.tx_rank).performClick();
        final Intent[] next = new Intent[1];
        // The click can end in either of two ways, a started ranking screen or a notice that
        // nobody has signed in, so the condition accepts whichever appears first. The lambda
        // stores the started intent in a one-element array because a lambda can only write through
        // an effectively final holder.
        waitFor("the ranking or the notice", () -> (next[0] = Shadows.shadowOf(a).getNextStartedActivity()) != null
                || ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("还没有人签到"));
        // The target class is checked only when an activity was started. If the notice dialog
        // ended the wait, next[0] stays null and the test passes without another assertion.
        if (next[0] != null) {
            assertEquals(SigninRankActivity.class.getName(), next[0].getComponent().getClassName());
        }
    }

    @Test
    public void workGroupOwnerSeesTheGroupStatistics() throws Exception {
        login();
        // The group is created before the screen opens so that the screen's load can see it. The
        // entry's visibility is then waited for rather than asserted at once.
        GroupInfoActivityTest.createGroup(2, "研发周会", "10002");
        GroupSignAssistantActivity a = open(GroupSignAssistantActivity.class,
                GroupSignAssistantActivity.makeChatIntent(RuntimeEnvironment.getApplication()));
        waitFor("the statistics entry", () -> a.findViewById(R.id.view_group_stat).getVisibility() == View.VISIBLE);
    }

    @Test
    public void signScreenOpenedOverAnotherClosesBoth() throws Exception {
        login();
        GroupSignAssistantActivity first = open(GroupSignAssistantActivity.class,
                GroupSignAssistantActivity.makeChatIntent(RuntimeEnvironment.getApplication()));
        // A second instance is opened on top of the first. Its close control is expected to finish
        // both, so the first must still be open when the click happens.
        GroupSignAssistantActivity second = open(GroupSignAssistantActivity.class,
                GroupSignAssistantActivity.makeChatIntent(RuntimeEnvironment.getApplication()));
        // The close control is found by its exact label inside the title view. The assertion
        // message prints the whole title text if it is missing.
        View close = find(second.titleView, "关闭");
        assertTrue(text(second.titleView), close != null);
        close.performClick();
        assertTrue(first.isFinishing() && second.isFinishing());
    }

    /**
     * Pre-order search: a text view whose text equals the string is returned before any child is
     * searched, and the first match in child order wins. Null comes back when nothing matches. The
     * loop condition folds in the ViewGroup check, so leaf views never enter the loop.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(View v) {
        // Starts with the view's own text, or an empty string for a non-text view, then appends
        // each child's text after a newline. A plain group holding text views "A" and "B"
        // therefore yields "\nA\nB".
        StringBuilder b = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            b.append('\n').append(text(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }
}
