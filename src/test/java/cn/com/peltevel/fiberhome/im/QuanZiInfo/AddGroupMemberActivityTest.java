/*
 * Robolectric tests of the screens that pick members for a new circle: one taps a department in
 * the company tree and follows the page of people it starts, the other picks two contacts and
 * follows the created circle into its chat. Both sign in first, open each later screen with the
 * intent the earlier screen recorded, and wait on conditions instead of asserting at once, since
 * lists fill and circles are created asynchronously. The two row-tapping helpers only reach rows
 * the list has laid out, which is why the class asks for a very tall screen.
 */
package cn.com.peltevel.fiberhome.im.QuanZiInfo;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMGroupManager;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.im.bean.GroupOption;
import cn.com.peltevel.fiberhome.im.chat.NewChatActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A tall screen lets the list lay out all its rows. */
@Config(qualifiers = "w400dp-h4000dp")
public class AddGroupMemberActivityTest extends AppTestBase {
    /** Taps the list row that shows the name. */
    static boolean tap(ListView list, String name) {
        // Only laid-out children are scanned, so a row outside the laid-out area is not found;
        // returning false instead of failing lets a caller use a tap as a wait condition.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.contact_name) != null
                    && name.equals(((TextView) row.findViewById(R.id.contact_name)).getText().toString())) {
                // performItemClick needs the adapter position and item id, not the child index, so
                // both are looked up from the row; it returns true only when the list has an item
                // click listener to call.
                int pos = list.getPositionForView(row);
                return list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
            }
        }
        return false;
    }

    /** Taps the company tree's row that shows the name. */
    private static boolean tapNode(ListView tree, String name) {
        for (int i = 0; i < tree.getChildCount(); i++) {
            View row = tree.getChildAt(i);
            TextView label = row.findViewById(R.id.id_treenode_label);
            // A row without the tree label view is skipped instead of failing.
            if (label != null && name.equals(label.getText().toString())) {
                int pos = tree.getPositionForView(row);
                return tree.performItemClick(row, pos, tree.getItemIdAtPosition(pos));
            }
        }
        return false;
    }

    @Test
    public void aDepartmentOfTheCompanyTreeListsItsPeople() throws Exception {
        login();
        // targetGroupType 2 is the value the type picker hands on for a work circle, as
        // GroupInfoActivityTest checks.
        GroupAddMemberActivity a = open(GroupAddMemberActivity.class, new Intent().putExtra("funcType", 0)
                .putExtra("targetGroupType", 2));
        ListView tree = a.findViewById(R.id.list_tree);
        waitFor("研发部 in the company tree", () -> tapNode(tree, "研发部"));
        // a department with nothing below it opens its page of people at once
        ShadowActivity.IntentForResult next = Shadows.shadowOf(a).getNextStartedActivityForResult();
        assertTrue("the department's page", next != null);
        // The department page is opened directly from the recorded intent, since Robolectric
        // records a started activity without launching it.
        GroupAddMemberByDeptActivity dept = open(GroupAddMemberByDeptActivity.class, next.intent);
        waitFor("its people", () -> texts(dept).contains("王强") && texts(dept).contains("刘洋"));
    }

    @Test
    public void pickingTwoContactsCreatesTheCircleAndOpensItsChat() throws Exception {
        login();
        GroupOption option = new GroupOption();
        option.setName("周末爬山");
        option.setDesc("每周六早上出发");
        option.setType(5);
        option.setStyle(EMGroupManager.EMGroupStyle.EMGroupStylePrivateMemberCanInvite);
        AddGroupMemberActivity a = open(AddGroupMemberActivity.class, new Intent().putExtra("funcType", 0)
                .putExtra("targetGroupType", 5).putExtra("option", option));
        ListView list = a.findViewById(R.id.contact_list);
        waitFor("the contacts", () -> list.getAdapter().getCount() > 0);
        // The description string is built once, before waiting, so a failure message shows what
        // the screen held at that moment.
        waitFor("the friend row in " + texts(a), () -> tap(list, "李娜"));
        // Both taps only count once the confirm menu shows the picked count, 2 here, confirming
        // the picker registered each one.
        waitFor("the family row", () -> tap(list, "王秀英") && "确定(2)".equals(a.rightMenu.getText().toString()));
        a.rightMenu.performClick();
        final Intent[] next = new Intent[1];
        // A one-slot array carries the started intent out of the lambda, which may only capture
        // effectively final variables.
        waitFor("the new circle's chat", () -> (next[0] = Shadows.shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(NewChatActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(2, next[0].getIntExtra("chatType", 0));
        NewChatActivity chat = open(NewChatActivity.class, next[0]);
        // The title pairs the circle's name with its size, 3 here, one more than the two picked
        // contacts.
        waitFor("the circle's name and size in the title", () -> texts(chat).contains("周末爬山(3)"));
    }
}
