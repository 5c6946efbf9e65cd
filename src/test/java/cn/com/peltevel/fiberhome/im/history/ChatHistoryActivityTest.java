package cn.com.peltevel.fiberhome.im.history;

import android.content.Intent;

import com.hyphenate.chat.EMClient;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;

public class ChatHistoryActivityTest extends AppTestBase {
    @Test
    public void cloudHistoryShowsTheServersMessages() throws Exception {
        login();
        ChatHistoryActivity a = open(ChatHistoryActivity.class,
                new Intent().putExtra("chatType", 1).putExtra("userId", "10002"));
        waitFor("the stored messages", () -> texts(a).contains("新年好，项目资料已发你邮箱") && texts(a).contains("收到，谢谢"));
    }

    /** A page holding only a picture (one message a page here) does not end the history: a pull shows the text before it. */
    @Test
    public void aPageOfOnlyAPictureIsNotTheEndOfHistory() throws Exception {
        login();
        // nothing of this conversation kept on the phone (an earlier case's load imports it)
        EMClient.getInstance().chatManager().deleteConversation("10002", true);
        ActivityController<ChatHistoryActivity> c = Robolectric.buildActivity(ChatHistoryActivity.class,
                new Intent().putExtra("chatType", 1).putExtra("userId", "10002"));
        field(ChatHistoryActivity.class, "pageSize").setInt(c.get(), 1);
        ChatHistoryActivity a = c.setup().get();
        waitFor("the newest message", () -> texts(a).contains("下午三点开会"));
        ((TwinklingRefreshLayout) a.findViewById(R.id.refreshLayout)).startRefresh();
        waitFor("the text before the picture", () -> texts(a).contains("收到，谢谢"));
    }
}
