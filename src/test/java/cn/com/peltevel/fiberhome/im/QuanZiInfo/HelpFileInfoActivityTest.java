package cn.com.peltevel.fiberhome.im.QuanZiInfo;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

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
    private static NewChatActivity fileHelperChat() {
        return open(NewChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewChatActivity.class)
                .putExtra("chatType", 1).putExtra("userId", EaseConversationHelper.getFileAssId()));
    }

    @Test
    public void fileHelperSettingsPinTheChatAndClearItsHistory() throws Exception {
        login();
        NewChatActivity chat = fileHelperChat();
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("周报草稿");
        chat.findViewById(R.id.btn_send).performClick();
        waitFor("the note", () -> texts(chat).contains("周报草稿"));
        LinearLayout menus = ((TitleView) chat.findViewById(R.id.titleView)).getLayRight();
        menus.getChildAt(menus.getChildCount() - 1).performClick();
        Intent next = Shadows.shadowOf(chat).getNextStartedActivity();
        assertEquals(HelpFileInfoActivity.class.getName(), next.getComponent().getClassName());

        HelpFileInfoActivity info = open(HelpFileInfoActivity.class, next);
        assertTrue(texts(info), texts(info).contains("文件小助手"));
        ((Switch) info.findViewById(R.id.quan_toggle_zhiding)).setChecked(true);
        info.findViewById(R.id.quan_clear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();

        assertTrue("pinned", ((Switch) open(HelpFileInfoActivity.class, next).findViewById(R.id.quan_toggle_zhiding)).isChecked());
        NewChatActivity again = fileHelperChat();
        assertTrue(texts(again), !texts(again).contains("周报草稿"));
    }
}
