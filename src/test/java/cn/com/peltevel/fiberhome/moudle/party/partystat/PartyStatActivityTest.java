/*
 * Opens the season statistics of one post and checks two of its lists: the tasks the post sent and
 * the tasks it received. The stat helper builds the post from its level, party id and name, and
 * passes it with a season as intent extras. Each test logs in first, then waits for a list row
 * before asserting, because the rows arrive after the screen opens.
 */
package cn.com.peltevel.fiberhome.moudle.party.partystat;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.party.PartyTestBase;
import cn.com.peltevel.fiberhome.moudle.party.partyroom.bean.UserLevel;
import cn.com.peltevel.fiberhome.moudle.party.partystat.bean.SeasonBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class PartyStatActivityTest extends PartyTestBase {

    /** The season's statistics of 张伟's post, as the season list opens them. */
    private static PartyStatActivity stat(String level, String partyId, String name) {
        UserLevel post = new UserLevel();
        post.setLevel(level);
        post.setPartyid(partyId);
        post.setTwoLevelName(name);
        // The post and the season travel as the "post" and "season" extras.
        return open(PartyStatActivity.class, intent(PartyStatActivity.class)
                .putExtra("post", post).putExtra("season", new SeasonBean(2024, 99)));
    }

    /** A past lesson left unfinished reads 未完成 in its row, as the chart counts it. */
    @Test
    public void aPastUnfinishedTaskReadsUnfinished() throws Exception {
        login();
        // Level "2" with party id "2" is the branch secretary's post, whose sent-task list holds
        // the lessons checked below.
        PartyStatActivity s = stat("2", "2", "第一党支部支部书记");
        RecyclerView sent = s.findViewById(R.id.rcy_commonparty);
        waitFor("the past lesson's row", () -> find(sent, "五月党课：党史学习") != null);
        View row = find(sent, "五月党课：党史学习");
        // The title's view may sit deep inside its row, so the loop climbs to the RecyclerView's
        // direct child. That way findViewById searches the whole row for the status view.
        while (row.getParent() != sent) {
            row = (View) row.getParent();
        }
        assertEquals("未完成", ((TextView) row.findViewById(R.id.text_task_status)).getText().toString());
        // This row's status view is looked up one parent above the title, so the title must sit
        // directly inside the view that holds the status.
        assertEquals("进行中", ((TextView) ((View) find(sent, "支委会研究发展党员").getParent())
                .findViewById(R.id.text_task_status)).getText().toString());
    }

    /** The committee received none of the branches' own meetings. */
    @Test
    public void theCommitteeReceivedNoneOfTheBranchesMeetings() throws Exception {
        login();
        // Level "1" is the committee's post, which must not receive the branches' own meetings.
        PartyStatActivity s = stat("1", "1", "公司党委党委委员");
        RecyclerView received = s.findViewById(R.id.rcy_commonparty1);
        // The empty-list text appearing shows the received list has loaded, so the null checks
        // below are not read before the data arrives.
        waitFor("the committee's received tasks", () -> find(received, "暂无统计数据") != null);
        for (String meeting : new String[]{"五月党课：党史学习", "第二季度支部党员大会", "支委会研究发展党员"}) {
            // The meeting's name is the assertion message, so a failure names the meeting that
            // leaked into the list.
            assertNull(meeting, find(received, meeting));
        }
    }
}
