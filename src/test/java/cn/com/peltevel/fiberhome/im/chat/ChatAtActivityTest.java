/*
 * Checks the @-member picker of a circle. After a circle with members 10002 and 10003 is created,
 * ChatAtActivity must list both other members by name but not the logged-in user. A tap on one
 * member must finish with RESULT_OK and an AtUser extra carrying that member's id.
 */
package cn.com.peltevel.fiberhome.im.chat;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.im.QuanZiInfo.GroupInfoActivityTest;
import cn.com.peltevel.fiberhome.im.view.FhAtSpanEditView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A tall screen lets the list lay out all its rows. */
@Config(qualifiers = "w400dp-h4000dp")
public class ChatAtActivityTest extends AppTestBase {
    @Test
    public void pickerListsTheOtherMembersAndHandsBackThePick() throws Exception {
        login();
        String id = GroupInfoActivityTest.createGroup(5, "读书会", "10002", "10003");
        ChatAtActivity a = open(ChatAtActivity.class, new Intent().putExtra("userId", id));
        ListView list = a.findViewById(R.id.listView);
        // Members are loaded from the server, so both names must appear before anything is
        // checked.
        waitFor("the members from the server", () -> texts(a).contains("李娜") && texts(a).contains("王强"));
        assertTrue("the picker leaves out oneself", !texts(a).contains("张伟"));
        // Only laid-out ListView children are scanned, which the tall screen makes all rows; every
        // row whose contact_name matches is clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.contact_name);
            if (name != null && "王强".equals(name.getText().toString())) {
                list.getChildAt(i).performClick();
            }
        }
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());
        // The pick travels back as a Serializable extra under "atUser".
        FhAtSpanEditView.AtUser picked = (FhAtSpanEditView.AtUser) Shadows.shadowOf(a).getResultIntent().getSerializableExtra("atUser");
        assertEquals("10003", picked.userId);
    }
}
