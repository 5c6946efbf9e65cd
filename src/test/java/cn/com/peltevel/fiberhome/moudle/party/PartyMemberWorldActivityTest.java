package cn.com.peltevel.fiberhome.moudle.party;

import org.junit.Test;

import cn.com.peltevel.fiberhome.moudle.party.partystat.MyPartyActivity;

import static org.junit.Assert.assertEquals;

public class PartyMemberWorldActivityTest extends PartyTestBase {

    private PartyMemberWorldActivity world() throws Exception {
        login();
        PartyMemberWorldActivity w = open(PartyMemberWorldActivity.class, intent(PartyMemberWorldActivity.class)
                .putExtra("menuId", 6L).putExtra("titleName", "党员世界"));
        waitText(w, "党务工作");
        return w;
    }

    @Test
    public void worldShowsItsTabsAndOpensTheSecretarysOwnPage() throws Exception {
        PartyMemberWorldActivity w = world();
        waitText(w, "我的");
        click(w, "我的");
        assertEquals(MyPartyActivity.class.getName(), next(w).getComponent().getClassName());
    }

    @Test
    public void officeTaskTabListsTheUsersTasks() throws Exception {
        PartyMemberWorldActivity w = world();
        click(w, "党务工作");
        waitText(w, "学习党章第一章");
        waitText(w, "三月组织生活会");
    }
}
