/*
 * Covers the screen that lists the members named in an @ message. Two tests open
 * ChatAtRemindActivity directly with a "remark" extra holding a JSON array of user ids and tap the
 * first row's phone icon. With CALL_PHONE granted they expect an ACTION_CALL intent, without it an
 * ACTION_DIAL intent, both to the same number. The third test goes through the chat: typing "@" in
 * a circle chat starts ChatAtActivity for a result, the picked member is handed back, the message
 * is sent, and the unread button under it opens the remind screen, whose chat icon starts a single
 * chat with that member.
 */
package cn.com.peltevel.fiberhome.im.chat;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.im.QuanZiInfo.GroupInfoActivityTest;

import static org.junit.Assert.assertEquals;

public class ChatAtRemindActivityTest extends AppTestBase {
    @Test
    public void mentionedMembersAreListedAndCalledByTheirPhone() throws Exception {
        login();
        // Granting the permission on the shadow application sends the tap down the direct-call
        // path; the next test leaves it ungranted.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        ChatAtRemindActivity a = open(ChatAtRemindActivity.class, new Intent().putExtra("remark", "[\"10002\",\"10003\"]"));
        ListView list = a.findViewById(R.id.listView);
        // Rows are checked by position, in the same order as the ids in the remark array.
        waitFor("both members by name", () -> list.getChildCount() == 2
                && "李娜".equals(((TextView) list.getChildAt(0).findViewById(R.id.tx_nick)).getText().toString())
                && "王强".equals(((TextView) list.getChildAt(1).findViewById(R.id.tx_nick)).getText().toString()));
        list.getChildAt(0).findViewById(R.id.img_telephone).performClick();
        // A one-element array lets the lambda keep the intent it finds, since a lambda cannot
        // assign a local variable.
        final Intent[] call = new Intent[1];
        // The started intent is read inside the wait, so a launch that happens after the click
        // returns is still captured.
        waitFor("the call", () -> (call[0] = Shadows.shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CALL, call[0].getAction());
        assertEquals("tel:13800000002", call[0].getDataString());
    }

    @Test
    public void phoneWithoutCallPermissionOpensTheDialer() throws Exception {
        login();
        ChatAtRemindActivity a = open(ChatAtRemindActivity.class, new Intent().putExtra("remark", "[\"10002\"]"));
        ListView list = a.findViewById(R.id.listView);
        waitFor("the member", () -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.img_telephone).performClick();
        final Intent[] call = new Intent[1];
        waitFor("the dialer", () -> (call[0] = Shadows.shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_DIAL, call[0].getAction());
        // Both tests expect the same number for user 10002, so the dial path must pass the number
        // on unchanged.
        assertEquals("tel:13800000002", call[0].getDataString());
    }

    @Test
    public void ownMentionsButtonOpensTheMembersWhoHaveNotReadIt() throws Exception {
        login();
        String id = GroupInfoActivityTest.createGroup(5, "读书会", "10002", "10003");
        NewChatActivity chat = open(NewChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewChatActivity.class)
                .putExtra("chatType", 2).putExtra("userId", id));
        EditText input = chat.findViewById(R.id.et_sendmessage);
        // Appending "@" makes the chat start the member picker for a result; the captured request
        // is reused below so the answer matches it.
        input.append("@");
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(chat).getNextStartedActivityForResult();
        ChatAtActivity at = open(ChatAtActivity.class, pick.intent);
        ListView members = at.findViewById(R.id.listView);
        waitFor("the circle's members", () -> texts(at).contains("李娜"));
        for (int i = 0; i < members.getChildCount(); i++) {
            TextView name = members.getChildAt(i).findViewById(R.id.contact_name);
            if (name != null && "李娜".equals(name.getText().toString())) {
                members.getChildAt(i).performClick();
            }
        }
        // The picker's result code and intent are copied to the chat by hand as the answer to the
        // original request.
        Shadows.shadowOf(chat).receiveResult(pick.intent, Shadows.shadowOf(at).getResultCode(), Shadows.shadowOf(at).getResultIntent());
        input.append("明天交书评");
        chat.findViewById(R.id.btn_send).performClick();
        final TextView[] button = new TextView[1];
        // Only one member was mentioned, so exactly one reader is outstanding.
        waitFor("the button under the message, saying who has not read it", () -> (button[0] = chat.findViewById(R.id.btn_at_unread)) != null
                && button[0].isShown() && "1人未读".equals(button[0].getText().toString()));
        button[0].performClick();
        Intent next = Shadows.shadowOf(chat).getNextStartedActivity();
        ChatAtRemindActivity remind = open(ChatAtRemindActivity.class, next);
        ListView list = remind.findViewById(R.id.listView);
        // The strings rely on texts separating view texts with a newline, so the name and both
        // button labels must appear in that order; a width above zero shows each icon was actually
        // laid out, not only present.
        waitFor("李娜 listed under the title, with a call and a chat button in words", () -> texts(remind).contains("未读成员\n")
                && list.getChildCount() == 1 && texts(remind).contains("李娜\n打电话\n发消息")
                && list.getChildAt(0).findViewById(R.id.img_telephone).getWidth() > 0
                && list.getChildAt(0).findViewById(R.id.img_tochat).getWidth() > 0);
        list.getChildAt(0).findViewById(R.id.img_tochat).performClick();
        Intent single = Shadows.shadowOf(remind).getNextStartedActivity();
        assertEquals(NewChatActivity.class.getName(), single.getComponent().getClassName());
        assertEquals("10002", single.getStringExtra("userId"));
    }
}
