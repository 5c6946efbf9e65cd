package cn.com.peltevel.fiberhome.moudle.party.partyroom;

import org.junit.Test;

import cn.com.peltevel.fiberhome.moudle.party.PartyTestBase;

public class PartyTaskListActivityTest extends PartyTestBase {

    @Test
    public void branchLessonTasksAreListedAndOpen() throws Exception {
        login();
        PartyTaskListActivity l = open(PartyTaskListActivity.class, intent(PartyTaskListActivity.class)
                .putExtra("post_level", 2).putExtra("module", PartyRoomHelper.MODULE_1).putExtra("partyId", "2"));
        waitText(l, "五月党课：党史学习");
        click(l, "五月党课：党史学习");
        PartyTaskDetailActivity d = open(PartyTaskDetailActivity.class, next(l));
        waitText(d, "已参加党课。");
    }
}
