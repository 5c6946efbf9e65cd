/*
 * Tests search and progress for party-room tasks. One test runs a keyword search over a branch's
 * meeting tasks. The others open the progress screen of a committee deployment with the party,
 * task and topic ids and the show-status, show-remind and sender flags. That screen's branch rows
 * lead to a branch's members, and both screens' remind buttons report success by toast.
 */
package cn.com.peltevel.fiberhome.moudle.party.partyroom;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.party.PartyTestBase;
import cn.com.peltevel.fiberhome.moudle.party.TaskMemembersActivity;

import static org.junit.Assert.assertFalse;

public class PartyTaskProgressActivityTest extends PartyTestBase {

    @Test
    public void branchSearchFindsTheTasksMatchingTheKeyword() throws Exception {
        login();
        PartyTaskSearchActivity s = open(PartyTaskSearchActivity.class, intent(PartyTaskSearchActivity.class)
                .putExtra("sendFlag", 2).putExtra("status", 1).putExtra("postLevel", 2)
                .putExtra("module", PartyRoomHelper.MODULE_3).putExtra("partyId", "2"));
        ((EditText) s.findViewById(R.id.search_edit)).setText("发展党员");
        // Setting the search text is the only trigger; the matching task must appear without a
        // submit tap.
        waitText(s, "支委会研究发展党员");
    }

    /** The sender of a deployment sees the branches' progress and reminds them. */
    @Test
    public void deploymentProgressListsTheBranchesAndTheSenderRemindsThem() throws Exception {
        login();
        PartyTaskProgressActivity p = open(PartyTaskProgressActivity.class, intent(PartyTaskProgressActivity.class)
                .putExtra("partyId", 1).putExtra("taskId", 111).putExtra("isShowStatus", true)
                .putExtra("isShowRemind", true).putExtra("isSend", true).putExtra("topicId", 99));
        // the organisation's name is drawn
        waitFor("the branches' rows", () -> find(p.getWindow().getDecorView(), "第二党支部") != null
                && find(p.getWindow().getDecorView(), "第二党支部").getWidth() > 0);
        // The remind button is tapped only after the rows are drawn with width, so the reminder
        // goes out with the branches loaded.
        p.findViewById(R.id.notify_btn).performClick();
        // Success is read from the latest toast's text, so a later toast with other text also
        // fails the wait.
        waitFor("the reminder", () -> "提醒成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A branch's row opens who of it has finished; the sender reminds the others from there. */
    @Test
    public void aBranchsMembersShowAndTheSenderRemindsThem() throws Exception {
        login();
        PartyTaskProgressActivity p = open(PartyTaskProgressActivity.class, intent(PartyTaskProgressActivity.class)
                .putExtra("partyId", 1).putExtra("taskId", 111).putExtra("isShowStatus", true)
                .putExtra("isShowRemind", true).putExtra("isSend", true).putExtra("topicId", 99));
        waitText(p, "第二党支部");
        click(p, "第二党支部");
        TaskMemembersActivity m = open(TaskMemembersActivity.class, next(p));
        waitText(m, "赵敏");
        waitText(m, "刘洋");
        // The members screen has its own notify button, and it must raise the same success toast
        // as the progress screen.
        m.findViewById(R.id.notify_btn).performClick();
        waitFor("the reminder", () -> "提醒成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
