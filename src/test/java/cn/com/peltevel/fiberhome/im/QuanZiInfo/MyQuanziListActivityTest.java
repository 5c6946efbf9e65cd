/*
 * Drives the personal circle list screen under Robolectric. Each test logs in, creates two circles
 * through GroupInfoActivityTest.createGroup, opens MyQuanziListActivity and finds rows by the text
 * in tx_group_name. The first test types a search word, expects only the matching circle to
 * remain, then taps it and checks the chat launch intent. The second posts a group-destroyed event
 * on the default EventBus and checks that the removed circle does not come back once a filter is
 * typed.
 */
package cn.com.peltevel.fiberhome.im.QuanZiInfo;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import de.greenrobot.event.EventBus;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.im.chat.NewChatActivity;
import cn.com.peltevel.fiberhome.model.Event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** A tall screen lets the list lay out all its rows. */
@Config(qualifiers = "w400dp-h4000dp")
public class MyQuanziListActivityTest extends AppTestBase {
    /**
     * Scans only the RecyclerView's current children, so a row that is not laid out counts as
     * absent; the tall screen keeps both rows attached. Returns null when no child's group name
     * matches exactly.
     */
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
        // Rows appear asynchronously, so both must be present before the filter is typed.
        waitFor("both circles", () -> row(list, "读书会") != null && row(list, "周末爬山") != null);
        ((EditText) a.findViewById(R.id.search_edit)).setText("爬山");
        // "爬山" matches only the second name, so the first row must leave while the second stays.
        waitFor("only the matching circle", () -> row(list, "读书会") == null && row(list, "周末爬山") != null);
        row(list, "周末爬山").performClick();
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(NewChatActivity.class.getName(), next.getComponent().getClassName());
        // The tapped circle opens as chatType 2, and the userId extra carries the id that
        // createGroup returned for it.
        assertEquals(2, next.getIntExtra("chatType", 0));
        assertEquals(hike, next.getStringExtra("userId"));
    }

    @Test
    public void aCircleTakenOffTheListStaysOffWhenFiltering() throws Exception {
        login();
        String poems = GroupInfoActivityTest.createGroup(5, "诗社", "10002");
        GroupInfoActivityTest.createGroup(5, "骑行队", "10003");
        MyQuanziListActivity a = open(MyQuanziListActivity.class, new Intent());
        RecyclerView list = a.findViewById(R.id.quanzi_list);
        waitFor("both circles", () -> row(list, "诗社") != null && row(list, "骑行队") != null);
        // The circle is destroyed through an EventBus event, not the server, so this step tests
        // the screen's own event handling.
        EventBus.getDefault().post(new Event.GroupChangeEvent(Event.GroupChangeEvent.ACTION_OnGroupDestroyed, poems));
        waitFor("诗社 taken off", () -> row(list, "诗社") == null);
        ((EditText) a.findViewById(R.id.search_edit)).setText("诗");
        // The filter "诗" matches only the removed circle's name, so the other row vanishing shows
        // the filter has run; the assertion then shows the removed circle was not restored from an
        // older list.
        waitFor("the filter applied", () -> row(list, "骑行队") == null);
        assertNull(row(list, "诗社"));
    }
}
