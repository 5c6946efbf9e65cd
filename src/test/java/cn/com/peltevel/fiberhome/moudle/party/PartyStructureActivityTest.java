package cn.com.peltevel.fiberhome.moudle.party;

import org.junit.Test;

import cn.com.peltevel.fiberhome.moudle.party.taskreceiver.PartyMemberSearchActivity;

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
