/*
 * Exercises circle info screen flows: renaming, listing and removing members, the invite
 * confirmation switch, editing the intro, quitting a two-person circle, and a member search with
 * no match. Most changes are checked twice: once on the screen that made them, and once on a
 * freshly opened screen or list. That way a change must reach the data the screens load, not only
 * the open views. The info helper fits only circles that show two members including 李娜, as 2001
 * and 2002 are expected to. Circle 2007 is therefore opened directly.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.com.peltevel.R;

import static org.junit.Assert.assertTrue;

/** The circle's info screen as the chat's title menu opens it, and the screens it opens. */
public class QuanZiInfoActivityTest extends CircleTestBase {
    /**
     * Returns only after the wait sees both 全部圈成员(2) and 李娜. For a circle with any other member
     * count the wait never passes, so after a removal the test opens the screen itself.
     */
    private static QuanZiInfoActivity info(FragmentActivity list, String groupId) throws Exception {
        QuanZiInfoActivity info = open(QuanZiInfoActivity.class, new Intent(list, QuanZiInfoActivity.class).putExtra("groupid", groupId));
        waitFor("the circle's members", () -> texts(info).contains("全部圈成员(2)") && texts(info).contains("李娜"));
        return info;
    }

    @Test
    public void renamedCircleShowsInTheListAndComesBackFromTheServer() throws Exception {
        FragmentActivity list = openCircleList();
        QuanZiInfoActivity info = info(list, "2002");
        tap(info, "圈名称");
        QuanZiEditNameActivity edit = next(info);
        ((EditText) edit.findViewById(R.id.edit)).setText("羽毛球小组");
        tap(edit, "保存");
        waitFor("the rename to finish", edit::isFinishing);
        waitFor("the new name in the list", () -> texts(list).contains("羽毛球小组"));
        QuanZiInfoActivity again = info(list, "2002");
        waitFor("the new name from the server", () -> texts(again).contains("羽毛球小组"));
    }

    @Test
    public void ownerSeesTheMembersAndRemovesOne() throws Exception {
        FragmentActivity list = openCircleList();
        QuanZiInfoActivity info = info(list, "2001");
        tap(info, "全部圈成员(2)");
        MemberSearchActivity members = next(info);
        waitFor("the member list", () -> texts(members).contains("李娜"));

        // The grid's remove button opens the same list in delete mode.
        MemberSearchActivity.startActivity(info, "2001", true, true);
        MemberSearchActivity remove = next(info);
        waitFor("the members to remove", () -> view(remove, "李娜") != null);
        View row = view(remove, "李娜");
        // Walks up from the name's text view to the view whose parent is the ListView, that is the
        // row. selected_state is then looked up inside that row.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.selected_state).performClick();
        // The test expects the label 删除(1) once one row is selected by the click above.
        tap(remove, "删除(1)");
        tapDialog("确定");
        waitFor("the removal to finish", remove::isFinishing);
        waitFor("one member left", () -> texts(info).contains("全部圈成员(1)"));
        // Opened directly rather than through info(), whose wait for 全部圈成员(2) cannot pass now that
        // one member is left.
        QuanZiInfoActivity again = open(QuanZiInfoActivity.class, new Intent(list, QuanZiInfoActivity.class).putExtra("groupid", "2001"));
        waitFor("the server's member count", () -> texts(again).contains("全部圈成员(1)"));
    }

    @Test
    public void ownerTurnsOnInviteConfirmation() throws Exception {
        FragmentActivity list = openCircleList();
        QuanZiInfoActivity info = info(list, "2001");
        tap(info, "圈管理");
        QuanZiManagerActivity manager = next(info);
        CompoundButton toggle = (CompoundButton) manager.findViewById(R.id.quan_toggle_invite);
        // The switch starts off for circle 2001. Waiting for the 开启成功 toast before reopening means
        // the reopened manager reads the stored value.
        assertTrue(!toggle.isChecked());
        toggle.performClick();
        waitFor("the change to be stored", () -> "开启成功".equals(ShadowToast.getTextOfLatestToast()));
        QuanZiInfoActivity again = info(list, "2001");
        tap(again, "圈管理");
        QuanZiManagerActivity reopened = next(again);
        assertTrue(((CompoundButton) reopened.findViewById(R.id.quan_toggle_invite)).isChecked());
    }

    @Test
    public void editedIntroShowsOnTheInfoScreen() throws Exception {
        QuanZiInfoActivity info = info(openCircleList(), "2002");
        tap(info, "圈简介");
        QuanZiEditIntroActivity edit = next(info);
        ((EditText) edit.findViewById(R.id.edit)).setText("每周六上午打球");
        tap(edit, "保存");
        waitFor("the intro to be saved", edit::isFinishing);
        QuanZiInfoActivity again = info(openCircleList(), "2002");
        waitFor("the intro from the server", () -> texts(again).contains("每周六上午打球"));
    }

    @Test
    public void quittingATwoPersonCircleTakesItOffTheList() throws Exception {
        FragmentActivity list = openCircleList();
        // Circle 2007 is found in the list by 赵敏. Its info screen is opened directly because
        // info() waits for two members and 李娜.
        waitFor("the two-person circle", () -> view(list, "赵敏") != null);
        QuanZiInfoActivity info = open(QuanZiInfoActivity.class, new Intent(list, QuanZiInfoActivity.class).putExtra("groupid", "2007"));
        waitFor("the circle's info", () -> texts(info).contains("赵敏"));
        tap(info, "删除并退出");
        tapDialog("确定");
        waitFor("the quit to finish", info::isFinishing);
        waitFor("the circle off the list", () -> view(list, "赵敏") == null);
        // A freshly opened list checks that the quit also holds for data loaded anew, not only for
        // the list that watched it.
        FragmentActivity again = openCircleList();
        waitFor("the circle still off the list", () -> !texts(again).contains("赵敏"));
    }

    /** A member search with no match: 没有找到相关成员 covers the rows listed before it. */
    @Test
    public void memberSearchWithNoMatchCoversTheList() throws Exception {
        QuanZiInfoActivity info = info(openCircleList(), "2001");
        tap(info, "全部圈成员(2)");
        MemberSearchActivity members = next(info);
        waitFor("the member list", () -> view(members, "李娜") != null);
        View row = view(members, "李娜");
        ((EditText) members.findViewById(R.id.edit_search_layout)).setText("王强");
        View none = members.findViewById(R.id.no_result_text);
        // isShown alone is not enough: the height check waits until the message has been laid out,
        // so its visible rect has a real size.
        waitFor("没有找到相关成员", () -> none.isShown() && none.getHeight() > 0);
        Rect over = new Rect();
        Rect under = new Rect();
        none.getGlobalVisibleRect(over);
        // Containment is asserted only while 李娜's row is still visible. If the search has already
        // removed it, there is nothing to cover and the test passes.
        if (row.getGlobalVisibleRect(under)) {
            assertTrue("没有找到相关成员 " + over + " covers 李娜 " + under, over.contains(under));
        }
    }
}
