package cn.com.peltevel.fiberhome.moudle.party;

import org.junit.Test;

public class PartyMemberWorldActivityTest extends PartyTestBase {

    @Test
    public void worldShowsItsTabsAndTheOfficeTaskTabListsTheUsersTasks() throws Exception {
        login();
        PartyMemberWorldActivity w = open(PartyMemberWorldActivity.class, intent(PartyMemberWorldActivity.class)
                .putExtra("menuId", 6L).putExtra("titleName", "党员世界"));
        waitText(w, "组织架构");
        click(w, "党务工作");
        waitText(w, "学习党章第一章");
        waitText(w, "三月组织生活会");
    }
}
