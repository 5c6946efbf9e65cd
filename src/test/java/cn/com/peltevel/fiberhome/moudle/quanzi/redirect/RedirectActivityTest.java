package cn.com.peltevel.fiberhome.moudle.quanzi.redirect;

import android.support.v4.app.FragmentActivity;

import org.junit.Test;

import cn.com.peltevel.fiberhome.moudle.quanzi.CircleTestBase;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.ChatActivity;

public class RedirectActivityTest extends CircleTestBase {
    @Test
    public void forwardedMessageBecomesTheOtherCirclesLastMessage() throws Exception {
        FragmentActivity list = openCircleList();
        tap(list, "研发部工作圈");
        ChatActivity chat = next(list);
        send(chat, "周五下午评审");
        longPress(view(chat, "周五下午评审"));
        tapDialog("转发");
        RedirectActivity redirect = next(chat);
        waitFor("the circles", () -> texts(redirect).contains("周末羽毛球"));
        tap(redirect, "周末羽毛球");
        tapDialog("确定");
        waitFor("the message as both circles' last one",
                () -> texts(list).split("周五下午评审", -1).length - 1 == 2);
    }
}
