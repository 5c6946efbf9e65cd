/*
 * Robolectric tests of the circle manager screen: handing ownership to a member picked from the
 * member search list, turning on invite confirmation and handing that setting back to the info
 * screen, and showing the setting to a member who no longer owns the circle. Circles come from
 * GroupInfoActivityTest.createGroup and ownership moves with GroupHelper.changeOwner. The manager
 * screen is opened with groupid and isComfirm, the latter being the setting as the caller last
 * knew it.
 */
package cn.com.peltevel.fiberhome.im.QuanZiInfo;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.common.view.Switch;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** A tall screen lets the member list lay out all its rows. */
@Config(qualifiers = "w400dp-h4000dp")
public class GroupManagerActivityTest extends AppTestBase {
    /**
     * Opens the manager as if invite confirmation were off, the value known before any change.
     */
    private static GroupManagerActivity manager(String id) {
        return open(GroupManagerActivity.class, new Intent().putExtra("groupid", id).putExtra("isComfirm", false));
    }

    /** Taps the member row that shows the name. */
    private static boolean tap(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView n = list.getChildAt(i).findViewById(R.id.contact_name);
            if (n != null && name.equals(n.getText().toString())) {
                // Member rows are clicked as views, not through the list's item click as the
                // contact picker helper does.
                return list.getChildAt(i).performClick();
            }
        }
        return false;
    }

    @Test
    public void ownerHandsTheCircleToAMemberPickedFromTheServersList() throws Exception {
        login();
        String id = GroupInfoActivityTest.createGroup(5, "读书会", "10002");
        GroupManagerActivity m = manager(id);
        m.findViewById(R.id.tv_arthority_change).performClick();
        // A one-slot array so the wait below can replace it with the next started screen.
        final Intent[] next = {Shadows.shadowOf(m).getNextStartedActivity()};
        assertEquals(GroupMemberSearchActivity.class.getName(), next[0].getComponent().getClassName());

        GroupMemberSearchActivity a = open(GroupMemberSearchActivity.class, next[0]);
        ListView list = a.findViewById(R.id.member_list);
        // Tapping the member opens a confirm dialog; confirming it hands the circle over.
        waitFor("李娜 in the member list", () -> tap(list, "李娜"));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d != null && d.isShowing());
        d.findViewById(R.id.btn_confirm).performClick();
        waitFor("back to the circle's info", () -> (next[0] = Shadows.shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(GroupInfoActivity.class.getName(), next[0].getComponent().getClassName());
        // The info screen is started with the success extra that GroupInfoActivityTest shows
        // removes the owner's delete cell.
        assertEquals("success", next[0].getStringExtra("success"));

        // A fresh manager screen re-reads ownership, so the same tap now only shows the not-owner
        // toast.
        manager(id).findViewById(R.id.tv_arthority_change).performClick();
        assertEquals("no longer the owner", "你不是圈主,无法操作", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownerTurnsOnInviteConfirmationFromTheCirclesInfo() throws Exception {
        login();
        String id = GroupInfoActivityTest.createGroup(5, "读书会", "10002");
        GroupInfoActivity info = open(GroupInfoActivity.class, GroupInfoActivityTest.info(id));
        info.findViewById(R.id.quan_manager_view).performClick();
        ShadowActivity.IntentForResult next = Shadows.shadowOf(info).getNextStartedActivityForResult();
        GroupManagerActivity m = open(GroupManagerActivity.class, next.intent);
        ((Switch) m.findViewById(R.id.quan_toggle_invite)).setChecked(true);
        // All must hold together: the enable toast, result code 100 with isComfirm set, and a
        // stored circle record whose last message is the confirmation notice; the id is parsed to
        // a long because that record is looked up by number.
        waitFor("the server's answer, handed back and its notice kept with the circle", () -> "开启成功".equals(ShadowToast.getTextOfLatestToast())
                && Shadows.shadowOf(m).getResultCode() == 100 && Shadows.shadowOf(m).getResultIntent().getBooleanExtra("isComfirm", false)
                && QuanZiController.getQuanZiGoup(Long.parseLong(id)) != null
                && "圈主已开启入圈确认，邀请新成员需圈主同意".equals(QuanZiController.getQuanZiGoup(Long.parseLong(id)).getLastMessageContent()));

        // The result is passed back by hand with code 100, so the info screen's next manager start
        // carries the new value.
        Shadows.shadowOf(info).receiveResult(next.intent, 100, Shadows.shadowOf(m).getResultIntent());
        info.findViewById(R.id.quan_manager_view).performClick();
        GroupManagerActivity again = open(GroupManagerActivity.class, Shadows.shadowOf(info).getNextStartedActivityForResult().intent);
        // The switch reflects the isComfirm extra the info screen now sends.
        assertTrue("the switch stays on", ((Switch) again.findViewById(R.id.quan_toggle_invite)).isChecked());
    }

    @Test
    public void aMemberSeesInviteConfirmationOnWithoutBeingTurnedAway() throws Exception {
        login();
        String id = GroupInfoActivityTest.createGroup(5, "读书会", "10002");
        final boolean[] handed = new boolean[1];
        GroupHelper.changeOwner(id, "张伟", "10002", "李娜", new GroupHelper.CallBack<String>() {
            public void onSuccess(String value) {
                handed[0] = true;
            }

            public void onFail(Exception e) {
                throw new AssertionError(e);
            }
        });
        waitFor("李娜 the new owner", () -> handed[0]);
        // isComfirm true is given to a screen whose user no longer owns the circle.
        GroupManagerActivity m = open(GroupManagerActivity.class, new Intent().putExtra("groupid", id).putExtra("isComfirm", true));
        assertTrue("the switch shows it on", ((Switch) m.findViewById(R.id.quan_toggle_invite)).isChecked());
        // Opening the screen must not produce the not-owner toast that owner-only actions show.
        assertNotEquals("你不是圈主,无法操作", ShadowToast.getTextOfLatestToast());
    }
}
