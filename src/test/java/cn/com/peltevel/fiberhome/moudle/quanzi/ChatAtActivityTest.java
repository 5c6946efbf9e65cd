package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.widget.EditText;

import org.junit.Test;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.ChatActivity;

import static org.junit.Assert.assertTrue;

public class ChatAtActivityTest extends CircleTestBase {
    @Test
    public void mentionPickedFromTheMembersIsListedInTheMessagesReminder() throws Exception {
        ChatActivity chat = openChat("研发部工作圈");
        EditText edit = (EditText) chat.findViewById(R.id.et_sendmessage);
        edit.setText("@");
        ChatAtActivity at = next(chat);
        waitFor("the members", () -> texts(at).contains("李娜"));
        tap(at, "李娜");
        returnResult(chat, at);
        assertTrue(edit.getText().toString(), edit.getText().toString().startsWith("@李娜"));
        edit.append("请看文档");
        chat.findViewById(R.id.btn_send).performClick();
        waitFor("the reminder on the message", () -> view(chat, chat.getString(R.string.chat_at_unread, 1)) != null);
        tap(chat, chat.getString(R.string.chat_at_unread, 1));
        ChatAtRemindActivity remind = next(chat);
        assertTrue(texts(remind), texts(remind).contains("李娜"));
    }
}
