package cn.com.peltevel.fiberhome.im.history;

import android.content.Intent;

import org.junit.Test;

import cn.com.peltevel.AppTestBase;

public class ChatHistoryActivityTest extends AppTestBase {
    @Test
    public void cloudHistoryShowsTheServersMessages() throws Exception {
        login();
        ChatHistoryActivity a = open(ChatHistoryActivity.class,
                new Intent().putExtra("chatType", 1).putExtra("userId", "10002"));
        waitFor("the stored messages", () -> texts(a).contains("新年好，项目资料已发你邮箱") && texts(a).contains("收到，谢谢"));
    }
}
