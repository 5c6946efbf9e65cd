/*
 * Checks a circle member's profile and the screens it starts. The profile helper opens circle
 * 2006's info screen from the circle list, taps the member, and waits until the profile shows both
 * name and department. The friend 李娜, user 10002, gets send message, call, family invitation and
 * personal info. The colleague 王强, who is not a friend, gets a temporary chat and a friend
 * request. A family contact opened from the list is unbound, which restores the 邀请 label.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.common.view.TitleView;
import cn.com.peltevel.fiberhome.moudle.quanzi.boxAndFamily.EditFamilyActvity;
import cn.com.peltevel.fiberhome.im.chat.NewChatActivity;
import cn.com.peltevel.fiberhome.moudle.workphone.PhoneOutPageActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A member's profile as the circle's info screen opens it from its member grid. */
public class QuanZiInfoDetailActivityTest extends CircleTestBase {
    /**
     * Also waits for the department, so callers can read profile fields at once. The department
     * given must match the member's profile, or the wait does not end.
     */
    private static QuanZiInfoDetailActivity profile(String member, String department) throws Exception {
        FragmentActivity list = openCircleList();
        QuanZiInfoActivity info = open(QuanZiInfoActivity.class, new Intent(list, QuanZiInfoActivity.class).putExtra("groupid", "2006"));
        waitFor("the circle's members", () -> texts(info).contains(member));
        tap(info, member);
        QuanZiInfoDetailActivity profile = next(info);
        waitFor("the member's profile", () -> texts(profile).contains(department) && texts(profile).contains(member));
        return profile;
    }

    @Test
    public void friendGetsSendMessageAndNoAddFriend() throws Exception {
        QuanZiInfoDetailActivity profile = profile("李娜", "市场部");
        assertEquals(View.VISIBLE, profile.findViewById(R.id.bottom_btn_layout).getVisibility());
        assertEquals("发消息", ((TextView) profile.findViewById(R.id.sendmsg_btn)).getText().toString());
        assertEquals(View.GONE, profile.findViewById(R.id.add_friend).getVisibility());
        profile.findViewById(R.id.sendmsg_btn).performClick();
        // getNextStartedActivity gives the intent the click started without running it. Its userId
        // extra must be the friend's id, 10002.
        Intent chat = org.robolectric.Shadows.shadowOf(profile).getNextStartedActivity();
        assertEquals(NewChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("10002", chat.getStringExtra("userId"));
    }

    @Test
    public void colleagueWhoIsNoFriendGetsTemporaryChatAndAddFriend() throws Exception {
        QuanZiInfoDetailActivity profile = profile("王强", "研发部");
        assertTrue(texts(profile), texts(profile).contains("临时会话"));
        tap(profile, "添加好友");
        waitFor("the friend request", () -> "已发送验证申请".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void friendIsInvitedToBeFamilyFromTheProfileMenu() throws Exception {
        QuanZiInfoDetailActivity profile = profile("李娜", "市场部");
        android.widget.LinearLayout menus = ((TitleView) profile.findViewById(R.id.titleView)).getLayRight();
        waitFor("the relation menu", () -> menus.getChildCount() > 0);
        // The last child of the title's right layout is clicked as the relation menu. The wait
        // above guarantees at least one child, so index count - 1 is at least 0.
        menus.getChildAt(menus.getChildCount() - 1).performClick();
        EditFamilyActvity edit = next(profile);
        tap(edit, "邀请");
        waitFor("the invitation to be sent", () -> "邀请已发送".equals(ShadowToast.getTextOfLatestToast()));
        // Besides the toast, tv_handler on the same screen must change to 已邀请.
        assertEquals("已邀请", ((TextView) edit.findViewById(R.id.tv_handler)).getText().toString());
    }

    @Test
    public void personalInfoShowsTheBirthdayTreasureAndSignature() throws Exception {
        QuanZiInfoDetailActivity profile = profile("李娜", "市场部");
        profile.findViewById(R.id.item_person_dynamic).performClick();
        QuanZiPersonInfoActivity info = next(profile);
        String shown = texts(info);
        // Each expected string pairs a label with its value across a line break, so a value shown
        // under the wrong label does not match.
        assertTrue(shown, shown.contains("生日\n1992-05-12") && shown.contains("财富\n120") && shown.contains("个性签名\n用心做好每一件事"));
    }

    @Test
    public void friendIsCalledFromTheProfile() throws Exception {
        QuanZiInfoDetailActivity profile = profile("李娜", "市场部");
        tap(profile, "打电话");
        // The call screen must receive the friend's id, 10002, as calledId.
        Intent call = org.robolectric.Shadows.shadowOf(profile).getNextStartedActivity();
        assertEquals(PhoneOutPageActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("10002", call.getStringExtra("calledId"));
    }

    /** A family contact without an account, opened from the contacts page: unbinding leaves her a friend. */
    @Test
    public void familyContactWithoutAccountIsUnbound() throws Exception {
        // This profile is opened from the list rather than from circle 2006's grid, so the profile
        // helper is not used.
        FragmentActivity list = openCircleList();
        waitFor("the family contact", () -> view(list, "王秀英") != null);
        tap(list, "王秀英");
        QuanZiInfoDetailActivity profile = next(list);
        android.widget.LinearLayout menus = ((TitleView) profile.findViewById(R.id.titleView)).getLayRight();
        waitFor("the relation menu", () -> menus.getChildCount() > 0);
        menus.getChildAt(menus.getChildCount() - 1).performClick();
        EditFamilyActvity edit = next(profile);
        tap(edit, "解除");
        tapDialog("确定");
        // Unbinding counts as done once tv_handler reads 邀请 again, instead of a toast.
        waitFor("the unbinding", () -> "邀请".equals(((TextView) edit.findViewById(R.id.tv_handler)).getText().toString()));
    }
}
