/*
 * Robolectric tests of removing members through the member search screen in delete mode. Each test
 * creates a circle with members 10002 and 10003, taps one member's row, presses the title's
 * counted delete action, confirms the dialog and waits for the screen to close, then opens a fresh
 * info screen to check the member list from the server. One test also keeps a single chat open and
 * scans the log for a failed title update; the other filters the list by search before deleting.
 */
package cn.com.peltevel.fiberhome.im.QuanZiInfo;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.im.chat.NewChatActivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A tall screen lets the list lay out all its rows. */
@Config(qualifiers = "w400dp-h4000dp")
public class GroupMemberSearchActivityTest extends AppTestBase {
    private static Intent members(String id) {
        // isCompany false marks a non-company circle; callers add isDelete for delete mode.
        return new Intent().putExtra("groupId", id).putExtra("isCompany", false);
    }

    /** Taps the member row that shows the name. */
    private static boolean tap(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView n = list.getChildAt(i).findViewById(R.id.contact_name);
            if (n != null && name.equals(n.getText().toString())) {
                return list.getChildAt(i).performClick();
            }
        }
        return false;
    }

    /**
     * Depth-first search for the first TextView whose text equals the given text exactly; returns
     * null when none matches.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void confirm() {
        // Confirms the latest dialog, failing the test if none is showing.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d != null && d.isShowing());
        d.findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void ownerRemovesAMemberAndTheCircleNoLongerListsHim() throws Exception {
        login();
        String id = GroupInfoActivityTest.createGroup(5, "读书会", "10002", "10003");
        // a single chat stays open beneath: the title update the removal sends is not for it
        open(NewChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewChatActivity.class)
                .putExtra("chatType", 1).putExtra("userId", "10002"));
        GroupMemberSearchActivity a = open(GroupMemberSearchActivity.class, members(id).putExtra("isDelete", true));
        ListView list = a.findViewById(R.id.member_list);
        waitFor("王强 in the member list", () -> tap(list, "王强"));
        // The title action's label carries the number picked, so 删除(1) only exists after one tap
        // registered.
        withText(a.titleView, "删除(1)").performClick();
        confirm();
        waitFor("the screen closing", a::isFinishing);
        // Every log entry is checked, so any mention of the title event counts as the open chat
        // failing on it.
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            assertFalse("the open single chat failed on the title update: " + log.msg,
                    String.valueOf(log.msg).contains("UpdateGroupTitleEvent"));
        }

        GroupInfoActivity info = open(GroupInfoActivity.class, GroupInfoActivityTest.info(id));
        // The removed member must be absent while a remaining one is present, so an empty screen
        // does not pass.
        waitFor("the members from the server, without 王强", () -> texts(info).contains("李娜") && !texts(info).contains("王强"));
    }

    @Test
    public void aMemberPickedBeforeSearchingIsStillRemoved() throws Exception {
        login();
        String id = GroupInfoActivityTest.createGroup(5, "读书会", "10002", "10003");
        GroupMemberSearchActivity a = open(GroupMemberSearchActivity.class, members(id).putExtra("isDelete", true));
        ListView list = a.findViewById(R.id.member_list);
        waitFor("王强 in the member list", () -> tap(list, "王强"));
        ((EditText) a.findViewById(R.id.edit_search_layout)).setText("李");
        waitFor("李娜 alone", () -> list.getChildCount() == 1);
        withText(a.titleView, "删除(1)").performClick();
        confirm();
        waitFor("the screen closing", a::isFinishing);

        GroupInfoActivity info = open(GroupInfoActivity.class, GroupInfoActivityTest.info(id));
        waitFor("the members from the server, without 王强", () -> texts(info).contains("李娜") && !texts(info).contains("王强"));
    }
}
