package cn.com.peltevel.fiberhome.moudle.quanzi.redirect;

import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import cn.com.peltevel.fiberhome.moudle.quanzi.CircleTestBase;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.ChatActivity;

/** A tall screen lets the list lay out all its rows. */
@Config(qualifiers = "w400dp-h4000dp")
public class RedirectActivityTest extends CircleTestBase {
    @Test
    public void forwardedMessageShowsInTheCircleChosen() throws Exception {
        FragmentActivity list = openCircleList();
        tap(list, "研发部工作圈");
        ChatActivity chat = next(list);
        send(chat, "周五下午评审");
        longPress(view(chat, "周五下午评审"));
        tapDialog("转发");
        RedirectActivity redirect = next(chat);
        waitFor("the circles to forward to", () -> texts(redirect).contains("周末羽毛球"));
        tap(redirect, "周末羽毛球");
        tapDialog("确定");
        returnResult(chat, redirect);
        tap(list, "周末羽毛球");
        ChatActivity other = next(list);
        waitFor("the forwarded message in the other circle", () -> texts(other).contains("周五下午评审"));
    }
}
