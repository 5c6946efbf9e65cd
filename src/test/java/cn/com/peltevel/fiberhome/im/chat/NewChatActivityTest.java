/*
 * Exercises the one-to-one chat screen. One helper builds the chat intent from a chat type and a
 * peer id, and another types into the message box and presses send. The tests then wait for the
 * sent text in the chat and open the conversation search screen, which is opened after the chat so
 * the conversation it searches already holds the message.
 */
package cn.com.peltevel.fiberhome.im.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.MyTextSize;
import cn.com.peltevel.fiberhome.im.circle.SearchQuanziActivity;
import cn.com.peltevel.fiberhome.im.module.EaseConversationHelper;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NewChatActivityTest extends AppTestBase {
    /**
     * Type 1 is paired with a user id here; elsewhere in these tests type 2 is paired with a group
     * id. The application context is used because no activity exists yet when the intent is built.
     */
    private static Intent chat(int chatType, String id) {
        Context ctx = RuntimeEnvironment.getApplication();
        return new Intent(ctx, NewChatActivity.class).putExtra("chatType", chatType).putExtra("userId", id);
    }

    private static void send(Activity a, String text) {
        ((EditText) a.findViewById(R.id.et_sendmessage)).setText(text);
        // The text must be set before the click, since send takes whatever the box holds at that
        // moment.
        a.findViewById(R.id.btn_send).performClick();
    }

    @Test
    public void sentTextShowsInTheChatAndInTheConversationSearch() throws Exception {
        login();
        NewChatActivity a = open(NewChatActivity.class, chat(1, "10002"));
        send(a, "下午三点开会");
        waitFor("the message in the chat", () -> texts(a).contains("下午三点开会"));
        // The peer's display name arrives after the screen opens, so it is waited for rather than
        // asserted.
        waitFor("the peer's name in the title", () -> texts(a).contains("李娜"));

        SearchQuanziActivity s = open(SearchQuanziActivity.class, new Intent(a, SearchQuanziActivity.class));
        ((EditText) s.findViewById(R.id.search_edit)).setText("李娜");
        // The search is typed as the peer's name, but the expected row shows the last message,
        // which ties the result to the conversation just written.
        waitFor("the conversation in the search", () -> texts(s).contains("下午三点开会"));
    }

    @Test
    public void fileHelperChatKeepsWhatIsSentToIt() throws Exception {
        login();
        // The file helper opens as an ordinary one-to-one chat whose peer id comes from
        // EaseConversationHelper. Its title is checked at once after opening.
        NewChatActivity a = open(NewChatActivity.class, chat(1, EaseConversationHelper.getFileAssId()));
        assertTrue(texts(a), texts(a).contains("文件小助手"));
        send(a, "周报草稿");
        waitFor("the note in the file helper", () -> texts(a).contains("周报草稿"));
    }

    @Test
    public void theConversationSearchShowsItsRowsInThePickedTextSize() throws Exception {
        login();
        NewChatActivity a = open(NewChatActivity.class, chat(1, "10002"));
        send(a, "明天见");
        waitFor("the message in the chat", () -> texts(a).contains("明天见"));
        // The preference is written after the chat is open and before the search screen opens, so
        // only the search rows are built with the larger size.
        PreferenceUtils.setPrefInt(RuntimeEnvironment.getApplication(), "textsize", MyTextSize.LARGER.getValue());

        SearchQuanziActivity s = open(SearchQuanziActivity.class, new Intent(a, SearchQuanziActivity.class));
        ((EditText) s.findViewById(R.id.search_edit)).setText("李娜");
        ListView list = s.findViewById(R.id.mlistview);
        waitFor("the conversation in the search", () -> list.getChildCount() == 1);
        TextView name = list.getChildAt(0).findViewById(R.id.tx_group_name);
        // getTextSize returns pixels, and dividing by scaledDensity converts them back to sp. With
        // a scaledDensity of 2.0, for example, a row drawn at 36 px gives 18 sp, within the 0.01
        // tolerance.
        assertEquals(18f, name.getTextSize() / s.getResources().getDisplayMetrics().scaledDensity, 0.01f);
    }
}
