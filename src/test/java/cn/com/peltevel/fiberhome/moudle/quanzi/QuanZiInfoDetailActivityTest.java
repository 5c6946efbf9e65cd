package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.im.chat.NewChatActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A member's profile as the circle's info screen opens it from its member grid. */
public class QuanZiInfoDetailActivityTest extends CircleTestBase {
    private static QuanZiInfoDetailActivity profile(String member, String department) throws Exception {
        FragmentActivity list = openCircleList();
        QuanZiInfoActivity info = open(QuanZiInfoActivity.class, new Intent(list, QuanZiInfoActivity.class).putExtra("groupid", "2006"));
        waitFor("the circle's members", () -> texts(info).contains(member));
        tap(info, member);
        QuanZiInfoDetailActivity profile = next(info);
        waitFor("the member's profile", () -> texts(profile).contains(department));
        assertTrue(texts(profile), texts(profile).contains(member));
        return profile;
    }

    @Test
    public void friendGetsSendMessageAndNoAddFriend() throws Exception {
        QuanZiInfoDetailActivity profile = profile("李娜", "市场部");
        assertEquals(View.VISIBLE, profile.findViewById(R.id.bottom_btn_layout).getVisibility());
        assertEquals("发消息", ((TextView) profile.findViewById(R.id.sendmsg_btn)).getText().toString());
        assertEquals(View.GONE, profile.findViewById(R.id.add_friend).getVisibility());
        profile.findViewById(R.id.sendmsg_btn).performClick();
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
}
