/*
 * Drives the forward flow end to end on the circle screens, once for a text message and once for a
 * video. A text message long-pressed in one circle's chat, and a video file bean handed to
 * RedirectHelper, are each sent to another circle and then looked for in that circle's chat. Each
 * test moves from screen to screen by tapping visible text and taking the activity the previous
 * one started, so the steps must run in this order.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.redirect;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.quanzi.CircleTestBase;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.ChatActivity;

/** A tall screen lets the list lay out all its rows. */
@Config(qualifiers = "w400dp-h4000dp")
public class RedirectActivityTest extends CircleTestBase {
    @Test
    public void forwardedMessageShowsInTheCircleChosen() throws Exception {
        FragmentActivity list = openCircleList();
        tap(list, "研发部工作圈");
        // next(list) takes the chat that the tap on the circle row started, and every later step
        // acts on that instance.
        ChatActivity chat = next(list);
        send(chat, "周五下午评审");
        longPress(view(chat, "周五下午评审"));
        tapDialog("转发");
        RedirectActivity redirect = next(chat);
        waitFor("the circles to forward to", () -> texts(redirect).contains("周末羽毛球"));
        tap(redirect, "周末羽毛球");
        tapDialog("确定");
        // The redirect screen's outcome goes back to the chat before the target circle is opened
        // again from the list.
        returnResult(chat, redirect);
        tap(list, "周末羽毛球");
        ChatActivity other = next(list);
        waitFor("the forwarded message in the other circle", () -> texts(other).contains("周五下午评审"));
    }

    /** A video forwarded from the player (a file bean), through 通讯录 and its 我的圈子 row, arrives in the circle chosen. */
    @Test
    public void videoSentThroughContactsAndMyCirclesArrivesInTheCircle() throws Exception {
        FragmentActivity list = openCircleList();
        // Content type 14 with a JSON of width, height, duration and size is the video's file
        // bean, and the same 14 is what the check at the end looks for in the chat rows.
        RedirectHelper.intoSendSrcForResult(list, new RedirectHelper.RedirectFileBean(14,
                "http://img.example/video/a.mp4", "{\"w\":480,\"h\":360,\"duration\":95,\"size\":1024}"),
                RedirectHelper.REDIRECT_REQUEST_CODE);
        RedirectActivity redirect = next(list);
        waitFor("the contacts row", () -> texts(redirect).contains("通讯录"));
        tap(redirect, "通讯录");
        RedirectContactsActivity contacts = next(redirect);
        waitFor("my circles", () -> texts(contacts).contains("我的圈子"));
        tap(contacts, "我的圈子");
        RedirectQuanziActivity circles = next(contacts);
        waitFor("the circle in my circles", () -> texts(circles).contains("周末羽毛球"));
        tap(circles, "周末羽毛球");
        tapDialog("确定");
        // Waiting for the circles screen to finish keeps the later tap on the list from running
        // while that screen is still open.
        waitFor("my circles to finish", circles::isFinishing);
        tap(list, "周末羽毛球");
        ChatActivity chat = next(list);
        ListView rows = chat.findViewById(R.id.recycler_chat);
        waitFor("the video sent to the circle", () -> {
            // Scans every adapter row on each poll, since the video's position isn't fixed. A row
            // counts only if it is a Chat with content type 14 and send state 2, so a row with any
            // other send state does not pass.
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                Object c = rows.getAdapter().getItem(i);
                if (c instanceof Chat && ((Chat) c).contenttype == 14 && ((Chat) c).sendState == 2) {
                    return true;
                }
            }
            return false;
        });
    }
}
