/*
 * Sends a chat message that mentions a member, then opens the reminder of that mention. From the
 * reminder, the mentioned member can be chatted with or called.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Shadows;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.ChatActivity;

import static org.junit.Assert.assertEquals;


/** A sent message that mentions a member lists the member, who can be chatted with from there. */
public class ChatAtRemindActivityTest extends CircleTestBase {
    @Test
    public void mentionedMemberIsListedAndOpensASingleChat() throws Exception {
        // The reminder's chat button starts a one-to-one chat with the mentioned member.
        ChatAtRemindActivity remind = remindOfMention("请看一下");
        remind.findViewById(R.id.img_tochat).performClick();
        ChatActivity single = next(remind);
        waitFor("the single chat with her", () -> texts(single).contains("李娜"));
    }

    @Test
    public void phoneWithoutCallPermissionOpensTheDialer() throws Exception {
        ChatAtRemindActivity remind = remindOfMention("请回电");
        remind.findViewById(R.id.img_telephone).performClick();
        // A one-element array lets the lambda store the intent it polls for.
        final Intent[] call = new Intent[1];
        // The started intent is polled directly here instead of through next. The dial intent
        // names no activity class for next to open.
        waitFor("the call", () -> (call[0] = Shadows.shadowOf(remind).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_DIAL, call[0].getAction());
        // Without the call permission, the phone button dials instead of calling, with the
        // member's number as the data.
        assertEquals("tel:13800000002", call[0].getDataString());
    }

    /** Sends text mentioning 李娜 in the circle's chat and opens the mention's reminder. */
    private ChatAtRemindActivity remindOfMention(String text) throws Exception {
        ChatActivity chat = openChat("研发部工作圈");
        EditText input = chat.findViewById(R.id.et_sendmessage);
        input.append("@");
        ChatAtActivity at = next(chat);
        waitFor("the circle's members", () -> texts(at).contains("李娜"));
        tap(at, "李娜");
        returnResult(chat, at);
        // The text goes after the "@name " the picker inserted, so the message keeps the mention.
        input.append(text);
        chat.findViewById(R.id.btn_send).performClick();
        // The unread-mention button appears only after the message is sent and received. Its view
        // may not exist yet, hence the null check.
        waitFor("the mention's button", () -> { View b = chat.findViewById(R.id.btn_at_unread); return b != null && b.isShown(); });
        chat.findViewById(R.id.btn_at_unread).performClick();
        ChatAtRemindActivity remind = next(chat);
        waitFor("the mention's sender", () -> texts(remind).contains("李娜"));
        return remind;
    }
}
