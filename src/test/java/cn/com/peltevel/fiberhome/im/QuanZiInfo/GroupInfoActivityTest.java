/*
 * Robolectric tests of the circle info screen in its two modes, opened with a groupId for a circle
 * or with a userId for a single chat. Circles are made through GroupHelper.create by the signed-in
 * user, and the returned id feeds the info, name, intro, manager and invite screens, which the
 * tests open from recorded intents in turn. Ownership is moved with GroupHelper.changeOwner to see
 * what a plain member gets. Grid child counts stand for the member cells plus the add cell and,
 * for the owner, the delete cell; results and new intents are delivered by hand.
 */
package cn.com.peltevel.fiberhome.im.QuanZiInfo;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.hyphenate.chat.EMGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.common.view.Switch;
import cn.com.peltevel.fiberhome.im.bean.EmGroupExt;
import cn.com.peltevel.fiberhome.im.module.EmUserHelper;
import cn.com.peltevel.fiberhome.moudle.quanzi.create.SelectQuanTypeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A tall screen lets the lists lay out all their rows. */
@Config(qualifiers = "w400dp-h4000dp")
public class GroupInfoActivityTest extends AppTestBase {
    /** A circle of the given type that the signed-in user creates through the app's helper, with these members. */
    public static String createGroup(int type, String name, String... members) throws Exception {
        // The callback fills a one-slot array that the wait below checks; a failure is rethrown as
        // an AssertionError from inside the callback.
        final EMGroup[] made = new EMGroup[1];
        EmGroupExt ext = new EmGroupExt();
        ext.setType(type);
        // The intro is fixed here, and later tests look for it on the info screen.
        GroupHelper.create(EmUserHelper.getInstance().getUserSelf(), name, "每月读一本书", "", members, ext,
                new GroupHelper.CallBack<EMGroup>() {
                    public void onSuccess(EMGroup value) {
                        made[0] = value;
                    }

                    public void onFail(Exception e) {
                        throw new AssertionError(e);
                    }
                });
        waitFor("the new circle", () -> made[0] != null);
        // The returned id is what the other test classes open their circle screens with.
        return made[0].getGroupId();
    }

    /**
     * info and single differ only in the extra, groupId or userId, which selects circle or
     * single-chat mode.
     */
    static Intent info(String groupId) {
        return new Intent(RuntimeEnvironment.getApplication(), GroupInfoActivity.class).putExtra("groupId", groupId);
    }

    static Intent single(String userId) {
        return new Intent(RuntimeEnvironment.getApplication(), GroupInfoActivity.class).putExtra("userId", userId);
    }

    /** Taps the add cell after the single chat's peer and returns the screen it starts. */
    private static Intent addToSingleChat(GroupInfoActivity a) throws Exception {
        GridView grid = a.findViewById(R.id.mGridView);
        // In single-chat mode the grid holds the peer and one add cell, so two children means it
        // is ready and child 1 is the add cell.
        waitFor("the add cell after the peer", () -> grid.getChildCount() == 2);
        grid.getChildAt(1).findViewById(R.id.quan_view).performClick();
        final Intent[] next = new Intent[1];
        waitFor("the next screen", () -> (next[0] = Shadows.shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void aColleagueInASingleChatIsAddedToANewWorkCircle() throws Exception {
        login();
        GroupInfoActivity a = open(GroupInfoActivity.class, single("10002"));
        SelectQuanTypeActivity types = open(SelectQuanTypeActivity.class, addToSingleChat(a));
        assertTrue(texts(types), texts(types).contains("工作圈") && texts(types).contains("生活圈"));
        // Choosing the work view must start step one with targetGroupType 2.
        types.findViewById(R.id.view_work).performClick();
        Intent step1 = Shadows.shadowOf(types).getNextStartedActivity();
        assertEquals(CreateGroupStep1Activity.class.getName(), step1.getComponent().getClassName());
        assertEquals(2, step1.getIntExtra("targetGroupType", 0));
    }

    @Test
    public void aFamilyContactWithoutAnAccountIsAMemberAndCanBeAdded() throws Exception {
        login();
        // 王秀英 (20001) is 张伟's mother, a contact without an account
        String id = createGroup(5, "家人", "10002", "20001");
        GroupInfoActivity a = open(GroupInfoActivity.class, info(id));
        // The three names must appear as consecutive lines in this order, with the contact without
        // an account among them.
        waitFor("all three members", () -> texts(a).contains("张伟\n李娜\n王秀英\n"));

        // from a single chat with her, a new circle is a life circle (she is no staff)
        GroupInfoActivity chat = open(GroupInfoActivity.class, single("20001"));
        Intent step1 = addToSingleChat(chat);
        assertEquals(CreateGroupStep1Activity.class.getName(), step1.getComponent().getClassName());
        assertEquals(5, step1.getIntExtra("targetGroupType", 0));
    }

    @Test
    public void clearingASingleChatNamesThePeer() throws Exception {
        login();
        GroupInfoActivity a = open(GroupInfoActivity.class, single("10002"));
        waitFor("the peer", () -> texts(a).contains("李娜"));
        a.findViewById(R.id.quan_clear).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog's own window is searched with the local texts helper, because the dialog's
        // views are not part of the activity's view tree.
        assertTrue("the clear dialog", d != null && d.isShowing()
                && texts(d.getWindow().getDecorView()).contains("确认清空和李娜的聊天记录吗？"));
    }

    /** Every visible text under the view, one a line. */
    private static String texts(android.view.View v) {
        // Depth-first, a view's own text comes before its children's, each followed by a newline,
        // so a layout holding labels A then B gives "A\nB\n"; an EditText counts because it is a
        // TextView.
        StringBuilder out = new StringBuilder(v instanceof android.widget.TextView ? ((android.widget.TextView) v).getText() + "\n" : "");
        // The loop condition doubles as the type check, so a view that is not a ViewGroup adds
        // only its own text.
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            out.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }

    @Test
    public void infoShowsTheCircleAndTheOwnerRenamesIt() throws Exception {
        login();
        String id = createGroup(5, "读书会", "10002");
        GroupInfoActivity a = open(GroupInfoActivity.class, info(id));
        waitFor("name and intro", () -> texts(a).contains("读书会") && texts(a).contains("每月读一本书"));
        // Member names get their own wait because they arrive from the server after the name and
        // intro are shown.
        waitFor("the members from the server", () -> texts(a).contains("李娜") && texts(a).contains("张伟"));

        // The edit screen is opened directly with the extras it reads, as the owner of a
        // non-company circle.
        GroupEditNameActivity e = open(GroupEditNameActivity.class, new Intent().putExtra("name", "读书会")
                .putExtra("groupid", id).putExtra("isCompany", false).putExtra("isGroupOwner", true));
        waitFor("the name loaded", () -> "读书会".equals(((EditText) e.findViewById(R.id.edit)).getText().toString()));
        ((EditText) e.findViewById(R.id.edit)).setText("夜读会");
        e.titleView.getTextRight().performClick();
        // Closing means the rename finished, so a fresh info screen must show the new name.
        waitFor("the edit screen closing", e::isFinishing);

        GroupInfoActivity again = open(GroupInfoActivity.class, info(id));
        waitFor("the new name", () -> texts(again).contains("夜读会"));
        // The trailing newline matches only a text that ends with the old name, so the old name
        // must be gone as a displayed label.
        assertTrue(texts(again), !texts(again).contains("读书会\n"));
    }

    @Test
    public void ownerEditsTheIntroFromTheCirclesInfo() throws Exception {
        login();
        String id = createGroup(5, "读书会", "10002");
        GroupInfoActivity a = open(GroupInfoActivity.class, info(id));
        waitFor("the intro", () -> texts(a).contains("每月读一本书"));
        a.findViewById(R.id.quan_intro_view).performClick();
        GroupEditIntroActivity e = open(GroupEditIntroActivity.class, Shadows.shadowOf(a).getNextStartedActivity());
        EditText edit = e.findViewById(R.id.edit);
        waitFor("the intro loaded", () -> "每月读一本书".equals(edit.getText().toString()));
        edit.setText("每周读一本书");
        e.titleView.getTextRight().performClick();
        waitFor("the edit screen closing", e::isFinishing);
        // The info screen left open beneath must pick up the new intro without being reopened.
        waitFor("the new intro on the open info screen", () -> texts(a).contains("每周读一本书"));

        GroupInfoActivity again = open(GroupInfoActivity.class, info(id));
        waitFor("the new intro kept", () -> texts(again).contains("每周读一本书"));
    }

    @Test
    public void aMemberAddingPeopleAsksTheOwnerWhenHeConfirmsInvites() throws Exception {
        login();
        String id = createGroup(5, "读书会", "10002");
        GroupInfoActivity first = open(GroupInfoActivity.class, info(id));
        // The manager screen is started for a result; its switch is turned on there so that
        // invites need the owner's confirmation.
        first.findViewById(R.id.quan_manager_view).performClick();
        GroupManagerActivity m = open(GroupManagerActivity.class, Shadows.shadowOf(first).getNextStartedActivityForResult().intent);
        ((Switch) m.findViewById(R.id.quan_toggle_invite)).setChecked(true);
        // The toast marks the server accepting the setting.
        waitFor("the setting stored", () -> "开启成功".equals(ShadowToast.getTextOfLatestToast()));
        GroupInfoActivity owner = open(GroupInfoActivity.class, info(id));
        // Each check taps the manager row again and reads isComfirm from the intent it starts, so
        // it only holds once the new info screen has loaded the stored setting.
        waitFor("the setting read back by a new info screen", () -> {
            owner.findViewById(R.id.quan_manager_view).performClick();
            return Shadows.shadowOf(owner).getNextStartedActivityForResult().intent.getBooleanExtra("isComfirm", false);
        });

        final boolean[] handed = new boolean[1];
        // Ownership goes to member 10002, so the signed-in user becomes a plain member for the
        // invite below.
        GroupHelper.changeOwner(id, "张伟", "10002", "李娜", new GroupHelper.CallBack<String>() {
            public void onSuccess(String value) {
                handed[0] = true;
            }

            public void onFail(Exception e) {
                throw new AssertionError(e);
            }
        });
        waitFor("李娜 the new owner", () -> handed[0]);
        GroupInfoActivity a = open(GroupInfoActivity.class, info(id));
        GridView grid = a.findViewById(R.id.mGridView);
        // As a plain member there is no delete cell: two members and the add cell make three, and
        // child 2 is the add cell.
        waitFor("the add cell after both members", () -> grid.getChildCount() == 3);
        final ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        waitFor("the invite screen, told to ask the owner", () -> {
            grid.getChildAt(2).findViewById(R.id.quan_view).performClick();
            next[0] = Shadows.shadowOf(a).getNextStartedActivityForResult();
            // isComfirm true tells the invite screen to ask the owner instead of adding directly.
            return next[0] != null && next[0].intent.getBooleanExtra("isComfirm", false);
        });
        // The default passed here is true, so only an explicit false extra passes.
        assertFalse("not the owner", next[0].intent.getBooleanExtra("isGroup", true));

        AddGroupMemberActivity add = open(AddGroupMemberActivity.class, next[0].intent);
        ListView list = add.findViewById(R.id.contact_list);
        waitFor("王秀英 in the contacts", () -> AddGroupMemberActivityTest.tap(list, "王秀英"));
        // With confirmation on, confirming the pick opens a reason dialog instead of adding the
        // contact.
        add.rightMenu.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // the request (APP083 type 19) goes out from this dialog, to the owner
        assertTrue("the reason dialog", d != null && d.isShowing() && d.findViewById(R.id.et_content) != null);
        ((android.widget.EditText) d.findViewById(R.id.et_content)).setText("读书会新人");
        d.findViewById(R.id.btn_confirm).performClick();
        // The toast confirms the request went out.
        waitFor("the request sent", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void handingTheCircleOnTakesAwayTheOwnersDeleteCell() throws Exception {
        login();
        String id = createGroup(5, "读书会", "10002");
        // Built through a controller instead of open so the test can deliver a new intent to this
        // same screen.
        ActivityController<GroupInfoActivity> c = Robolectric.buildActivity(GroupInfoActivity.class, info(id)).setup();
        GridView grid = c.get().findViewById(R.id.mGridView);
        // Owner view: two members, the add cell and the delete cell.
        waitFor("both members, the add and the delete cell", () -> grid.getChildCount() == 4);
        // The success extra matches what the member search screen starts the info screen with
        // after an ownership hand-over; the screen reacts by dropping the owner-only delete cell.
        c.newIntent(new Intent().putExtra("success", "success"));
        waitFor("the delete cell gone", () -> grid.getChildCount() == 3);
    }
}
