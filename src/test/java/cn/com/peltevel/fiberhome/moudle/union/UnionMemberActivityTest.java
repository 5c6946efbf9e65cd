/*
 * Drives UnionMemberActivity under Robolectric after login(), opening it either as a browse tree
 * or as a member picker through the "isBrowse" extra. tree() renders every adapter row past the
 * header views and returns their labels in display order, so the tests assert on what the list
 * would show. The browse tests climb from the user's unit to its parent, and open a leaf unit's
 * member screen from the intent its click started. The picker test searches for two members, picks
 * each single match and confirms, then expects a chat screen to start.
 */
package cn.com.peltevel.fiberhome.moudle.union;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.ChatActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The union address book: the unit tree (browse, as the home's quick entry opens it) and the group picker. */
public class UnionMemberActivityTest extends AppTestBase {

    /**
     * Builds the explicit intent with the browse flag. True gives the unit tree with its up
     * button; false gives the picker with the search box, the member list and the counted confirm
     * button used below.
     */
    private static UnionMemberActivity open(boolean browse) {
        return open(UnionMemberActivity.class, new Intent(RuntimeEnvironment.getApplication(), UnionMemberActivity.class)
                .putExtra("isBrowse", browse));
    }

    /** The labels of the tree rows shown. */
    private static List<String> tree(Activity a) {
        ListView list = (ListView) a.findViewById(R.id.list_tree);
        ListAdapter ad = list.getAdapter();
        List<String> out = new ArrayList<>();
        // A ListView with headers hands back a wrapping adapter whose positions count the headers
        // first, so starting at the header count skips them. With 1 header and 4 rows, i runs from
        // 1 to 4. Each row is rendered fresh with a null convertView.
        for (int i = list.getHeaderViewsCount(); i < ad.getCount(); i++) {
            out.add(((TextView) ad.getView(i, null, list).findViewById(R.id.id_treenode_label)).getText().toString());
        }
        return out;
    }

    /**
     * Depth-first search for the first TextView whose whole text equals text. Children are
     * searched in order, and null comes back when nothing matches. The instanceof test in the loop
     * condition ends the loop at once for a plain View.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void treeClimbsToTheParentUnit() throws Exception {
        login();
        UnionMemberActivity a = open(true);
        // The tree is filled after the screen opens, so the test waits for a first row before
        // reading any label.
        waitFor("the user's unit", () -> !tree(a).isEmpty());
        // Row 0 is the user's own unit; its subgroup and member rows follow it.
        assertEquals("研发部分会", tree(a).get(0));
        assertTrue(tree(a).toString(), tree(a).contains("软件组") && tree(a).contains("张伟"));
        // The up button is visible below the top unit and gone at the top, as the two visibility
        // checks assert.
        View up = a.findViewById(R.id.higher_level);
        assertEquals(View.VISIBLE, up.getVisibility());
        up.performClick();
        // The wait polls the first label rather than emptiness, because the list has rows both
        // before and after the climb.
        waitFor("the parent unit", () -> "示例科技工会".equals(tree(a).get(0)));
        List<String> rows = tree(a);
        assertTrue(rows.toString(), rows.contains("研发部分会") && rows.contains("市场部分会"));
        assertEquals(View.GONE, up.getVisibility());
    }

    @Test
    public void aUnitWithoutSubunitsListsItsMembers() throws Exception {
        login();
        UnionMemberActivity a = open(true);
        waitFor("the user's unit", () -> tree(a).contains("硬件组"));
        ListView list = (ListView) a.findViewById(R.id.list_tree);
        // performItemClick positions count the header views, so the label's index in tree() is
        // shifted by the header count.
        int row = list.getHeaderViewsCount() + tree(a).indexOf("硬件组");
        // Clicking a unit without subunits starts the member screen instead of expanding.
        // Robolectric only records the start, so the test builds that screen itself from the
        // recorded intent.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(UnionMemberByDeptActivity.class.getName(), next.getComponent().getClassName());
        UnionMemberByDeptActivity dept = open(UnionMemberByDeptActivity.class, next);
        ListView members = (ListView) dept.findViewById(R.id.list_member);
        // Waits until the member list holds at least one row beyond its headers.
        waitFor("the unit's members", () -> members.getAdapter().getCount() > members.getHeaderViewsCount());
        String row0 = ((TextView) members.getAdapter().getView(members.getHeaderViewsCount(), null, members)
                .findViewById(R.id.tx_member_name)).getText().toString();
        assertEquals("刘洋", row0);
    }

    @Test
    public void pickedMembersMakeAWorkGroup() throws Exception {
        login();
        UnionMemberActivity a = open(false);
        waitFor("the tree", () -> !tree(a).isEmpty());
        EditText search = (EditText) a.findViewById(R.id.ed_search);
        ListView found = (ListView) a.findViewById(R.id.list_member);
        // Each search must narrow list_member to exactly one row carrying that name; clicking row
        // 0 then picks it. After both picks the confirm label reads "确定(2)".
        for (String name : new String[]{"王强", "赵敏"}) {
            search.setText(name);
            waitFor(name, () -> found.getAdapter().getCount() == 1 && name.equals(((TextView) found.getAdapter()
                    .getView(0, null, found).findViewById(R.id.tx_member_name)).getText().toString()));
            found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        }
        // The confirm button is found by its label, which carries the number of picks.
        withText(a.getWindow().getDecorView(), "确定(2)").performClick();
        // getNextStartedActivity removes each intent it returns, so earlier starts are drained
        // poll by poll until a chat screen's intent comes up.
        waitFor("the new group's chat", () -> {
            Intent next = shadowOf(a).getNextStartedActivity();
            return next != null && ChatActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }
}
