/*
 * Checks the leader's path for paying on behalf of members: the member list shows a member and a
 * paid state. Tapping a month on the dues screen then opens that month's pay detail.
 */
package cn.com.peltevel.fiberhome.moudle.party.partymembershipdues;

import org.junit.Test;

import cn.com.peltevel.fiberhome.moudle.party.PartyTestBase;

public class MyPartyMemembersActivityTest extends PartyTestBase {

    /** A leader's bill offers paying for the branch's members; a paid month opens its detail. */
    @Test
    public void leaderSeesTheMembersToPayForAndAPaidMonthsDetail() throws Exception {
        login();
        PartyDuesActivity dues = open(PartyDuesActivity.class, intent(PartyDuesActivity.class));
        waitText(dues, "党费代缴");
        click(dues, "党费代缴");
        MyPartyMemembersActivity m = open(MyPartyMemembersActivity.class, next(dues));
        waitText(m, "李娜");
        waitText(m, "已缴纳");
        // The month is tapped on the dues screen that opened the members screen, and the detail is
        // opened from the intent the dues screen started.
        click(dues, "01");
        PartyPayDetailActivity d = open(PartyPayDetailActivity.class, next(dues));
        waitText(d, "1月份应缴党费");
    }
}
