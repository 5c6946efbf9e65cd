/*
 * Sends two texts in a one-to-one chat, then searches that conversation for a word found in only
 * one of them. It checks that the single hit opens the chat at that message's id.
 */
package cn.com.peltevel.fiberhome.im.search;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.im.chat.NewChatActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SearchChatsActivityTest extends AppTestBase {
    @Test
    public void searchFindsTheSentTextAndOpensTheChatAtIt() throws Exception {
        login();
        NewChatActivity chat = open(NewChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewChatActivity.class)
                .putExtra("chatType", 1).putExtra("userId", "10002"));
        // Each text is awaited before the next is sent, so the conversation's last message is the
        // second text.
        for (String text : new String[]{"下午三点开会", "明天交周报"}) {
            ((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
            chat.findViewById(R.id.btn_send).performClick();
            waitFor(text, () -> texts(chat).contains(text));
        }
        String msgId = EMClient.getInstance().chatManager().getConversation("10002").getLastMessage().getMsgId();

        // The one-to-one peer's id is passed in the "groupId" extra to scope the search to this
        // chat.
        SearchChatsActivity s = open(SearchChatsActivity.class, new Intent().putExtra("groupId", "10002"));
        ((EditText) s.findViewById(R.id.edit_search_layout)).setText("周报");
        ListView list = s.findViewById(R.id.list_search_chats);
        // Exactly one row must match, because the search word appears only in the second text. The
        // next assertion confirms the first text is absent.
        waitFor("the found message", () -> list.getChildCount() == 1 && texts(s).contains("明天交周报"));
        assertTrue(texts(s), !texts(s).contains("下午三点开会"));
        // Clicking the first row must start the chat with a msgId extra equal to the second
        // message's id, read before the search.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent next = Shadows.shadowOf(s).getNextStartedActivity();
        assertEquals(NewChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(msgId, next.getStringExtra("msgId"));
    }
}
