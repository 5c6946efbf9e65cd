/*
 * Tests the chat's member picker, which opens when "@" is typed. A picked member is written into
 * the message, and "all" returns every member in one extra. Tapping a list header picks no one.
 * Each test opens the circle's chat and types "@" through typeAt, then waits for the member list.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Shadows;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.ChatActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ChatAtActivityTest extends CircleTestBase {
    private static ChatAtActivity typeAt(ChatActivity chat) throws Exception {
        // Appending "@" to the input is what makes the chat start the picker.
        chat.<EditText>findViewById(R.id.et_sendmessage).append("@");
        ChatAtActivity at = next(chat);
        waitFor("the circle's members", () -> texts(at).contains("李娜"));
        return at;
    }

    @Test
    public void typingAtPicksAMemberIntoTheMessage() throws Exception {
        ChatActivity chat = openChat("研发部工作圈");
        ChatAtActivity at = typeAt(chat);
        tap(at, "李娜");
        returnResult(chat, at);
        // A picked member is inserted as "@", the name and a trailing space, so the next word
        // stays apart.
        assertEquals("@李娜 ", chat.<EditText>findViewById(R.id.et_sendmessage).getText().toString());
    }

    @Test
    public void atAllMentionsEveryMember() throws Exception {
        ChatActivity chat = openChat("研发部工作圈");
        ChatAtActivity at = typeAt(chat);
        tap(at, at.getString(R.string.chat_at_all));
        // "All" hands back its mention text in the "atAllContent" extra, which must include each
        // member.
        String all = Shadows.shadowOf(at).getResultIntent().getStringExtra("atAllContent");
        assertTrue(all, all.contains("李娜"));
    }

    @Test
    public void tappingASectionHeaderPicksNoOne() throws Exception {
        ChatActivity chat = openChat("研发部工作圈");
        ChatAtActivity at = typeAt(chat);
        // Tapping a section header leaves the picker open, so no result goes back.
        tap(at, "#");
        assertFalse(at.isFinishing());
    }
}
