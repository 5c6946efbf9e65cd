package cn.com.peltevel.fiberhome.moudle.party.partyroom;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.party.PartyTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class PartyTaskListActivityTest extends PartyTestBase {

    @Test
    public void branchLessonTasksAreListedAndOpen() throws Exception {
        login();
        PartyTaskListActivity l = lessons(2, "2");
        waitText(l, "五月党课：党史学习");
        click(l, "五月党课：党史学习");
        PartyTaskDetailActivity d = open(PartyTaskDetailActivity.class, next(l));
        waitText(d, "已参加党课。");
    }

    /**
     * 张伟's committee lesson to his branch: received in the branch's list (to be done there), sent
     * in the committee's, which holds none of the branch's own lessons.
     */
    @Test
    public void aCommitteeLessonIsReceivedByTheBranchAndSentByTheCommittee() throws Exception {
        login();
        PartyTaskListActivity branch = lessons(2, "2");
        waitText(branch, "党委中心组党课：党章学习");
        assertEquals("收到的", flag(branch, "党委中心组党课：党章学习"));
        assertEquals("发出的", flag(branch, "五月党课：党史学习"));
        click(branch, "党委中心组党课：党章学习");
        PartyTaskDetailActivity d = open(PartyTaskDetailActivity.class, next(branch));
        waitText(d, "现在完成");
        assertFalse(texts(d).contains("修改任务"));
        PartyTaskListActivity committee = lessons(1, "1");
        waitText(committee, "党委中心组党课：党章学习");
        assertEquals("发出的", flag(committee, "党委中心组党课：党章学习"));
        assertNull(find(committee.findViewById(R.id.recyclerview), "五月党课：党史学习"));
    }

    /** The 党课 list of a post's organisation (its level and id), as the party room opens it. */
    private static PartyTaskListActivity lessons(int level, String partyId) {
        return open(PartyTaskListActivity.class, intent(PartyTaskListActivity.class)
                .putExtra("post_level", level).putExtra("module", PartyRoomHelper.MODULE_1).putExtra("partyId", partyId));
    }

    /** The sent/received label of the list's row showing {@code name}. */
    private static String flag(PartyTaskListActivity l, String name) {
        View row = find(l.findViewById(R.id.recyclerview), name);
        assertNotNull("no row shows " + name, row);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return ((TextView) row.findViewById(R.id.taskSendFlag)).getText().toString();
    }
}
