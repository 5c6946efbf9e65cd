/*
 * Robolectric tests of the file helper's chat settings screen. Each test sends a note in the file
 * helper's single chat so there is history, then opens the settings screen either from the chat's
 * title menu or from an intent carrying the helper id as groupid. Settings are checked by opening
 * a new screen with the same intent, so a value shown there was stored and not just held by the
 * first screen.
 */
package cn.com.peltevel.fiberhome.im.QuanZiInfo;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.common.view.Switch;
import cn.com.peltevel.fiberhome.common.view.TitleView;
import cn.com.peltevel.fiberhome.im.chat.NewChatActivity;
import cn.com.peltevel.fiberhome.im.module.EaseConversationHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HelpFileInfoActivityTest extends AppTestBase {
    /**
     * The file helper is opened as a single chat, chatType 1, with its id from
     * EaseConversationHelper.
     */
    private static NewChatActivity fileHelperChat() {
        return open(NewChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewChatActivity.class)
                .putExtra("chatType", 1).putExtra("userId", EaseConversationHelper.getFileAssId()));
    }

    /** The words beside a switch in its row. */
    private static String label(Switch s) {
        // Returns the first TextView in the switch's parent other than the switch, or null; the
        // cast expects the switch to sit directly in its row layout.
        ViewGroup row = (ViewGroup) s.getParent();
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) != s && row.getChildAt(i) instanceof TextView) {
                return ((TextView) row.getChildAt(i)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void fileHelperSettingsPinTheChatAndClearItsHistory() throws Exception {
        login();
        NewChatActivity chat = fileHelperChat();
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("周报草稿");
        chat.findViewById(R.id.btn_send).performClick();
        waitFor("the note", () -> texts(chat).contains("周报草稿"));
        LinearLayout menus = ((TitleView) chat.findViewById(R.id.titleView)).getLayRight();
        // The last view in the title's right menu area opens the settings screen.
        menus.getChildAt(menus.getChildCount() - 1).performClick();
        Intent next = Shadows.shadowOf(chat).getNextStartedActivity();
        assertEquals(HelpFileInfoActivity.class.getName(), next.getComponent().getClassName());

        HelpFileInfoActivity info = open(HelpFileInfoActivity.class, next);
        Switch pin = info.findViewById(R.id.quan_toggle_zhiding);
        Switch quiet = info.findViewById(R.id.quan_toggle_msg);
        // Each switch's neighbouring label plus a nonzero width shows it is laid out in its own
        // row.
        waitFor("a title bar, and each switch shown beside its words", () -> texts(info).contains("聊天信息\n") && texts(info).contains("文件小助手")
                && "置顶聊天".equals(label(pin)) && "消息免打扰".equals(label(quiet)) && pin.getWidth() > 0 && quiet.getWidth() > 0);
        pin.setChecked(true);
        info.findViewById(R.id.quan_clear).performClick();
        // Confirming the clear dialog deletes the chat history checked below.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();

        // A new settings screen from the same intent reads the pin back.
        assertTrue("pinned", ((Switch) open(HelpFileInfoActivity.class, next).findViewById(R.id.quan_toggle_zhiding)).isChecked());
        NewChatActivity again = fileHelperChat();
        assertTrue(texts(again), !texts(again).contains("周报草稿"));
        // The back arrow is the first child of the title's left layout.
        View back = ((ViewGroup) info.titleView.findViewById(R.id.layout_left)).getChildAt(0);
        assertTrue("the back arrow", back.getWidth() > 0);
        back.performClick();
        assertTrue("back closes the screen", info.isFinishing());
    }

    @Test
    public void switchingThePinBackOnTheSameScreenIsKept() throws Exception {
        login();
        NewChatActivity chat = fileHelperChat();
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("周报草稿");
        chat.findViewById(R.id.btn_send).performClick();
        waitFor("the note", () -> texts(chat).contains("周报草稿"));
        // Only the groupid extra is given, carrying the file helper's id.
        Intent settings = new Intent().putExtra("groupid", EaseConversationHelper.getFileAssId());
        Switch pin = open(HelpFileInfoActivity.class, settings).findViewById(R.id.quan_toggle_zhiding);
        boolean pinned = pin.isChecked();
        // Toggling away and back on one screen must leave the stored value as it started.
        pin.setChecked(!pinned);
        pin.setChecked(pinned);
        assertEquals("switched back", pinned, ((Switch) open(HelpFileInfoActivity.class, settings).findViewById(R.id.quan_toggle_zhiding)).isChecked());
    }
}
