package cn.com.peltevel.fiberhome.im.QuanZiInfo;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.im.chat.NewChatActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** A tall screen lets the list lay out all its rows. */
@Config(qualifiers = "w400dp-h4000dp")
public class MyQuanziListActivityTest extends AppTestBase {
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.tx_group_name);
            if (t != null && name.equals(t.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void myCirclesFilterByNameAndOpenTheChat() throws Exception {
        login();
        GroupInfoActivityTest.createGroup(5, "读书会", "10002");
        String hike = GroupInfoActivityTest.createGroup(5, "周末爬山", "10003");
        MyQuanziListActivity a = open(MyQuanziListActivity.class, new Intent());
        RecyclerView list = a.findViewById(R.id.quanzi_list);
        waitFor("both circles", () -> row(list, "读书会") != null && row(list, "周末爬山") != null);
        ((EditText) a.findViewById(R.id.search_edit)).setText("爬山");
        waitFor("only the matching circle", () -> row(list, "读书会") == null && row(list, "周末爬山") != null);
        row(list, "周末爬山").performClick();
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(NewChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("chatType", 0));
        assertEquals(hike, next.getStringExtra("userId"));
    }
}
