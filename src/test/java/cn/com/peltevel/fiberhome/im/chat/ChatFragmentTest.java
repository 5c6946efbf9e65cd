package cn.com.peltevel.fiberhome.im.chat;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.im.QuanZiInfo.GroupInfoActivityTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A tall screen lets the chat lay out all its rows. */
@Config(qualifiers = "w400dp-h4000dp")
public class ChatFragmentTest extends AppTestBase {
    /** The chat row's text view that shows the text, or null. */
    private static TextView bubble(NewChatActivity chat, String text) {
        ListView list = chat.findViewById(R.id.recycler_chat);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.tx_chatcontent);
            if (t != null && text.equals(t.getText().toString())) {
                return t;
            }
        }
        return null;
    }

    /** Holds a finger on the view until the long press fires, then taps the menu item. */
    private static void longPressAndPick(TextView t, String item) {
        long now = SystemClock.uptimeMillis();
        t.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        t.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue("the message menu", menu != null && menu.isShowing());
        View button = find(menu.getWindow().getDecorView(), item);
        assertTrue("menu item " + item + " in " + texts(menu.getWindow().getDecorView()), button != null);
        button.performClick();
    }

    private static String texts(View v) {
        String out = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out += texts(((ViewGroup) v).getChildAt(i));
        }
        return out;
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    @Test
    public void longPressRecallsAndDeletesOwnMessages() throws Exception {
        login();
        NewChatActivity chat = open(NewChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewChatActivity.class)
                .putExtra("chatType", 1).putExtra("userId", "10002"));
        for (String text : new String[]{"这条要撤回", "这条要删除"}) {
            ((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
            chat.findViewById(R.id.btn_send).performClick();
            waitFor(text, () -> bubble(chat, text) != null);
        }
        longPressAndPick(bubble(chat, "这条要撤回"), "撤回");
        waitFor("the recall notice", () -> texts(chat).contains("你撤回了一条消息") && bubble(chat, "这条要撤回") == null);
        longPressAndPick(bubble(chat, "这条要删除"), "删除");
        waitFor("the delete notice", () -> texts(chat).contains("你删除了一条消息") && bubble(chat, "这条要删除") == null);
    }

    @Test
    public void vacationInAWorkGroupPutsTheUserOnLeave() throws Exception {
        login();
        String id = GroupInfoActivityTest.createGroup(2, "研发部", "10002");
        NewChatActivity chat = open(NewChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewChatActivity.class)
                .putExtra("chatType", 2).putExtra("userId", id));
        chat.findViewById(R.id.btn_vocation).performClick();
        waitFor("the vacation notice", () -> texts(chat).contains("你已切换为休假模式"));
        assertEquals(3, MyApplication.getApplication().getUserInfo().jobstatus);
    }
}
