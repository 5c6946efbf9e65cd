package cn.com.peltevel.fiberhome.moudle.quanzi.chat;

import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import org.junit.Test;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.quanzi.CircleTestBase;

import static org.junit.Assert.assertEquals;

public class ChatActivityTest extends CircleTestBase {
    @Test
    public void sentMessageShowsInTheConversationAndTheCircleList() throws Exception {
        FragmentActivity list = openCircleList();
        tap(list, "研发部工作圈");
        ChatActivity chat = next(list);
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("周五下午评审");
        chat.findViewById(R.id.btn_send).performClick();
        waitFor("the message in the conversation", () -> texts(chat).contains("周五下午评审"));
        waitFor("the message as the circle's last one", () -> texts(list).contains("周五下午评审"));
        assertEquals("", ((EditText) chat.findViewById(R.id.et_sendmessage)).getText().toString());
    }
}
