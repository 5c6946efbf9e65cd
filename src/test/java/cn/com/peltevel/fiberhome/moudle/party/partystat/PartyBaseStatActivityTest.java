/*
 * Opens the statistics screen for one branch item and waits for a group under that branch to
 * appear.
 */
package cn.com.peltevel.fiberhome.moudle.party.partystat;

import org.junit.Test;

import cn.com.peltevel.fiberhome.http.response.TaskStatTxResponse;
import cn.com.peltevel.fiberhome.moudle.party.PartyTestBase;

public class PartyBaseStatActivityTest extends PartyTestBase {

    /** A branch with groups, picked in the committee's statistics, lists its groups' figures. */
    @Test
    public void aBranchsStatisticsListItsGroups() throws Exception {
        login();
        TaskStatTxResponse.BasePartyStat branch = new TaskStatTxResponse.BasePartyStat();
        branch.id = 2;
        // hasChild set to 1 marks the branch as having groups below it, which is the case this
        // test covers.
        branch.hasChild = 1;
        branch.name = "第一党支部";
        // The branch goes in as the "item" extra and a year as the "keyword" extra.
        PartyBaseStatActivity s = open(PartyBaseStatActivity.class, intent(PartyBaseStatActivity.class)
                .putExtra("item", branch).putExtra("keyword", "2024"));
        waitText(s, "第一党小组");
    }
}
