package cn.com.peltevel.fiberhome.im.chat;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;

import static org.junit.Assert.assertTrue;

public class GroupSignAssistantActivityTest extends AppTestBase {
    @Test
    public void rankingOpensTheRankOrSaysNobodySigned() throws Exception {
        login();
        Intent intent = GroupSignAssistantActivity.makeChatIntent(RuntimeEnvironment.getApplication());
        GroupSignAssistantActivity a = open(GroupSignAssistantActivity.class, intent);
        assertTrue(texts(a), texts(a).contains("签到小助手") || texts(a).contains("签到排行"));
        a.findViewById(R.id.tx_rank).performClick();
        final Intent[] next = new Intent[1];
        waitFor("the ranking", () -> (next[0] = Shadows.shadowOf(a).getNextStartedActivity()) != null
                || ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(a) != null && ShadowDialog.getLatestDialog().findViewById(android.R.id.content) != null
                && String.valueOf(collect(ShadowDialog.getLatestDialog())).contains("还没有人签到"));
        System.out.println("sign rank: " + (next[0] != null ? next[0].getComponent() : "dialog"));
    }

    private static String collect(android.app.Dialog d) {
        StringBuilder b = new StringBuilder();
        walk(d.getWindow().getDecorView(), b);
        return b.toString();
    }

    private static void walk(android.view.View v, StringBuilder b) {
        if (v instanceof android.widget.TextView) {
            b.append(((android.widget.TextView) v).getText()).append('\n');
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                walk(((android.view.ViewGroup) v).getChildAt(i), b);
            }
        }
    }
}
