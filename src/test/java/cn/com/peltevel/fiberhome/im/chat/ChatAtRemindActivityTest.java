package cn.com.peltevel.fiberhome.im.chat;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Shadows;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;

import static org.junit.Assert.assertEquals;

public class ChatAtRemindActivityTest extends AppTestBase {
    @Test
    public void mentionedMembersAreListedAndCalledByTheirPhone() throws Exception {
        login();
        ChatAtRemindActivity a = open(ChatAtRemindActivity.class, new Intent().putExtra("remark", "[\"10002\",\"10003\"]"));
        ListView list = a.findViewById(R.id.listView);
        waitFor("both members by name", () -> list.getChildCount() == 2
                && "李娜".equals(((TextView) list.getChildAt(0).findViewById(R.id.tx_nick)).getText().toString())
                && "王强".equals(((TextView) list.getChildAt(1).findViewById(R.id.tx_nick)).getText().toString()));
        list.getChildAt(0).findViewById(R.id.img_telephone).performClick();
        final Intent[] call = new Intent[1];
        waitFor("the call", () -> (call[0] = Shadows.shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CALL, call[0].getAction());
        assertEquals("tel:13800000002", call[0].getDataString());
    }
}
