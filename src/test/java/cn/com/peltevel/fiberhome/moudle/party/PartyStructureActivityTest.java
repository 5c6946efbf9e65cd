/*
 * Tests the party organisation screens: the structure tree, the members of branch 2, a task
 * receiver picker's search, a member search started from a branch, and the history of submitted
 * materials. Each test logs in, opens its screen from an explicit intent with the extras it needs,
 * and waits for the expected names with PartyTestBase's helpers. Search pages are opened from the
 * intent the previous screen started, and their query is entered by setting the text of the search
 * field.
 */
package cn.com.peltevel.fiberhome.moudle.party;

import org.junit.Test;

import android.view.View;

import org.robolectric.Shadows;

import cn.com.peltevel.fiberhome.moudle.party.taskreceiver.PartyMemberSearchActivity;
import cn.com.peltevel.fiberhome.moudle.party.taskreceiver.TaskReceiverActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

public class PartyStructureActivityTest extends PartyTestBase {

    @Test
    public void structureShowsTheOrganisations() throws Exception {
        login();
        PartyStructureActivity s = open(PartyStructureActivity.class, intent(PartyStructureActivity.class));
        waitText(s, "公司党委");
    }

    @Test
    public void branchMembersAreListed() throws Exception {
        login();
        GroupedMembersActivity g = open(GroupedMembersActivity.class, intent(GroupedMembersActivity.class)
                .putExtra("partyid", "2").putExtra("isleader", false));
        waitText(g, "李娜");
        // 刘洋 must be missing and no empty-search message shown, so the list holds branch 2's
        // members only, not every member or none.
        assertFalse(texts(g).contains("刘洋"));
        assertFalse(texts(g).contains("没有搜索结果"));
    }

    /** A receiver picker's search looks in its organisation, by name or by post. */
    @Test
    public void aPickersSearchFindsThePostHoldersOfItsOrganisation() throws Exception {
        login();
        TaskReceiverActivity r = open(TaskReceiverActivity.class, intent(TaskReceiverActivity.class)
                .putExtra("partyid", "2").putExtra("type", 3));
        waitText(r, "李娜");
        r.findViewById(cn.com.peltevel.R.id.search_layout).performClick();
        // The picker starts its search for a result, so the intent comes from the for-result
        // record rather than next.
        PartyMemberSearchActivity s = open(PartyMemberSearchActivity.class,
                Shadows.shadowOf(r).getNextStartedActivityForResult().intent);
        ((android.widget.EditText) s.findViewById(cn.com.peltevel.R.id.search_edit)).setText("书记");
        waitText(s, "张伟");
        // Searching by the post 书记 finds its holder 张伟 but not 刘洋, so the search covers posts as
        // well as names.
        assertFalse(texts(s).contains("刘洋"));
        // a row can be ticked: its mark is drawn
        android.widget.ImageView mark = (android.widget.ImageView) ((View) find(s.getWindow().getDecorView(), "张伟")
                .getParent().getParent().getParent()).findViewById(cn.com.peltevel.R.id.img_state);
        assertEquals(View.VISIBLE, mark.getVisibility());
        assertNotNull(mark.getDrawable());
    }

    @Test
    public void memberSearchFromABranchFindsAMemberByName() throws Exception {
        login();
        GroupedMembersActivity g = open(GroupedMembersActivity.class, intent(GroupedMembersActivity.class)
                .putExtra("partyid", "2").putExtra("isleader", false));
        g.findViewById(cn.com.peltevel.R.id.edit_search_layout).performClick();
        PartyMemberSearchActivity s = open(PartyMemberSearchActivity.class, next(g));
        ((android.widget.EditText) s.findViewById(cn.com.peltevel.R.id.search_edit)).setText("王");
        waitText(s, "王强");
    }

    @Test
    public void materialHistoryNamesEachSubmissionsType() throws Exception {
        login();
        MaterialSubmissionHistoryActivity h = open(MaterialSubmissionHistoryActivity.class,
                intent(MaterialSubmissionHistoryActivity.class).putExtra("userId", "10001"));
        waitText(h, "思想汇报");
    }
}
