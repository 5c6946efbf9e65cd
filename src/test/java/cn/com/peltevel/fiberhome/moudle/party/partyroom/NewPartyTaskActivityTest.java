/*
 * Tests party-room tasks: creating and editing them over the new-task and send screens, and
 * choosing receivers among groups, members or branches. Other tests cover finishing a task as a
 * receiver, select-all among branches, and the ranking screen. list opens the task list with post
 * level 2 and party id 2, and its module picks the task kind. sendScreen fills the new-task screen
 * and returns the send screen. Child screens are started for a result, and receiveResult feeds
 * their result back to the parent with the starting intent.
 */
package cn.com.peltevel.fiberhome.moudle.party.partyroom;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Shadows;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.party.PartyTestBase;
import cn.com.peltevel.fiberhome.moudle.party.partystat.PartyRankingActivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class NewPartyTaskActivityTest extends PartyTestBase {

    /**
     * The module argument chooses which kind of task the list holds; the other two extras are
     * fixed for the branch.
     */
    private static PartyTaskListActivity list(int module) {
        return open(PartyTaskListActivity.class, intent(PartyTaskListActivity.class)
                .putExtra("post_level", 2).putExtra("module", module).putExtra("partyId", "2"));
    }

    /**
     * The picker is confirmed untouched. The second login, a group member, finds the task only if
     * the default choice includes the first group.
     */
    @Test
    public void aBranchLessonSentToTheDefaultReceiversShowsInTheListsOfSenderAndAGroupMember() throws Exception {
        login();
        PartyTaskListActivity l = list(PartyRoomHelper.MODULE_1);
        waitText(l, "五月党课：党史学习");
        l.findViewById(R.id.createTask).performClick();
        // The list starts the new-task screen for a result, so its intent is read from
        // getNextStartedActivityForResult, which records startActivityForResult calls.
        Intent newTask = Shadows.shadowOf(l).getNextStartedActivityForResult().intent;
        NewPartyTaskActivity n = open(NewPartyTaskActivity.class, newTask);
        pick(n.findViewById(R.id.view_task_type), "党课学习");
        ((EditText) n.findViewById(R.id.et_task_name)).setText("六月党课：党的纪律");
        ((EditText) n.findViewById(R.id.et_task_content)).setText("6月18日下午上党课。");
        click(n, "下一步");
        Intent sendIntent = Shadows.shadowOf(n).getNextStartedActivityForResult().intent;
        NewSendTaskActivity send = open(NewSendTaskActivity.class, sendIntent);
        send.findViewById(R.id.view_task_receive).performClick();
        Intent pick = Shadows.shadowOf(send).getNextStartedActivityForResult().intent;
        PartyTaskReceiverActivity r = open(PartyTaskReceiverActivity.class, pick);
        waitText(r, "第一党小组");
        // a new task starts with the branch's post holders and its groups chosen
        click(r, "确定");
        Shadows.shadowOf(send).receiveResult(pick, Activity.RESULT_OK, Shadows.shadowOf(r).getResultIntent());
        waitText(send, "第一党小组");
        click(send, "发送");
        // The send screen finishing marks the end of the send; opening the list earlier could miss
        // the new task.
        waitFor("the task to be sent", send::isFinishing);
        waitText(list(PartyRoomHelper.MODULE_1), "六月党课：党的纪律");
        loginAs("13800000013");
        waitText(list(PartyRoomHelper.MODULE_1), "六月党课：党的纪律");
    }

    /** A task with no receipt form is finished with one tap, and the detail then shows it done. */
    @Test
    public void receiverFinishesABranchMeetingTask() throws Exception {
        login();
        PartyTaskListActivity l = list(PartyRoomHelper.MODULE_3);
        waitText(l, "支委会研究发展党员");
        click(l, "支委会研究发展党员");
        // The intent is kept, so the detail can be opened a second time after finishing and reload
        // the task's status.
        Intent i = next(l);
        PartyTaskDetailActivity d = open(PartyTaskDetailActivity.class, i);
        waitText(d, "现在完成");
        // a receiver is offered no edit
        assertNull(find(d.getWindow().getDecorView(), "修改任务"));
        click(d, "现在完成");
        PartyTaskDetailActivity again = open(PartyTaskDetailActivity.class, i);
        waitText(again, "已完成");
    }

    @Test
    public void rankingListsTheOrganisations() throws Exception {
        login();
        PartyRankingActivity r = open(PartyRankingActivity.class, intent(PartyRankingActivity.class));
        waitText(r, "第一党支部 党建任务排行榜");
        // each row shows all its columns
        waitFor("the ranking rows laid out", () -> {
            // While the name is not yet drawn the check returns false, so waitFor keeps polling.
            View name = find(r.getWindow().getDecorView(), "第二党支部");
            if (name == null) {
                return false;
            }
            ViewGroup row = (ViewGroup) name.getParent();
            for (int k = 0; k < row.getChildCount(); k++) {
                // A zero-width child means the row is not laid out or a column is squeezed out;
                // once all are wide, exactly six columns are expected.
                if (row.getChildAt(k).getWidth() == 0) {
                    return false;
                }
            }
            return row.getChildCount() == 6;
        });
    }

    /** An edited task sent again keeps its name. */
    @Test
    public void anEditedTaskSentAgainKeepsItsName() throws Exception {
        login();
        PartyTaskListActivity l = list(PartyRoomHelper.MODULE_1);
        waitText(l, "五月党课：党史学习");
        click(l, "五月党课：党史学习");
        PartyTaskDetailActivity d = open(PartyTaskDetailActivity.class, next(l));
        waitText(d, "修改任务");
        click(d, "修改任务");
        NewPartyTaskActivity n = open(NewPartyTaskActivity.class, next(d));
        ((EditText) n.findViewById(R.id.et_task_content)).setText("5月20日前学完党史第一编。");
        click(n, "下一步");
        NewSendTaskActivity send = open(NewSendTaskActivity.class, Shadows.shadowOf(n).getNextStartedActivityForResult().intent);
        click(send, "发送");
        // An edited task asks for confirmation in a dialog before it is sent.
        click(dialogView(), "确定");
        // sent, it goes back to the task's detail
        waitFor("the task's detail again", () -> {
            // getNextStartedActivity removes the intent it returns, so each poll sees a later
            // intent or null, and null counts as not yet.
            Intent back = Shadows.shadowOf(send).getNextStartedActivity();
            return back != null && PartyTaskDetailActivity.class.getName().equals(back.getComponent().getClassName());
        });
        // The list is reopened to show the name kept and the new content loaded from the server.
        PartyTaskListActivity again = list(PartyRoomHelper.MODULE_1);
        waitText(again, "五月党课：党史学习");
        click(again, "五月党课：党史学习");
        waitText(open(PartyTaskDetailActivity.class, next(again)), "5月20日前学完党史第一编。");
    }

    /** The send screen, as the new-task screen started from the list of {@code module} opens it. */
    private static NewSendTaskActivity sendScreen(PartyTaskListActivity l, String type) throws Exception {
        // The button is tapped only once it is visible, so a list that never shows it fails this
        // named wait rather than the click.
        waitFor("the list", () -> l.findViewById(R.id.createTask).getVisibility() == View.VISIBLE);
        l.findViewById(R.id.createTask).performClick();
        NewPartyTaskActivity n = open(NewPartyTaskActivity.class, Shadows.shadowOf(l).getNextStartedActivityForResult().intent);
        pick(n.findViewById(R.id.view_task_type), type);
        ((EditText) n.findViewById(R.id.et_task_name)).setText("七月工作部署");
        ((EditText) n.findViewById(R.id.et_task_content)).setText("按计划推进。");
        click(n, "下一步");
        return open(NewSendTaskActivity.class, Shadows.shadowOf(n).getNextStartedActivityForResult().intent);
    }

    /** A receiver unticked in the chosen list is left out of the task's receivers. */
    @Test
    public void aReceiverUntickedFromTheChosenOnesIsLeftOut() throws Exception {
        login();
        NewSendTaskActivity send = sendScreen(list(PartyRoomHelper.MODULE_1), "党课学习");
        send.findViewById(R.id.view_task_receive).performClick();
        Intent pick = Shadows.shadowOf(send).getNextStartedActivityForResult().intent;
        PartyTaskReceiverActivity r = open(PartyTaskReceiverActivity.class, pick);
        waitText(r, "第一党小组");
        // Confirming with nothing ticked keeps the default choice, which includes the first group.
        click(r, "确定");
        Shadows.shadowOf(send).receiveResult(pick, Activity.RESULT_OK, Shadows.shadowOf(r).getResultIntent());
        waitText(send, "第一党小组");
        // With receivers chosen, the second tap starts the chosen-list screen instead of the
        // picker.
        send.findViewById(R.id.view_task_receive).performClick();
        Intent edit = Shadows.shadowOf(send).getNextStartedActivityForResult().intent;
        PartySelectedReceiverActivity s = open(PartySelectedReceiverActivity.class, edit);
        tick(s, "第一党小组");
        click(s, "确定");
        Shadows.shadowOf(send).receiveResult(edit, Activity.RESULT_OK, Shadows.shadowOf(s).getResultIntent());
        TextView names = (TextView) send.findViewById(R.id.tv_task_receiver);
        // The receiver text must stay non-empty, so the other default receivers remain while the
        // group is gone.
        waitFor("the receivers left", () -> names.getText().length() > 0 && !names.getText().toString().contains("第一党小组"));
    }

    /** A deployment of the party committee goes to the branches picked. */
    @Test
    public void aDeploymentIsSentToThePickedBranches() throws Exception {
        login();
        // Post level 1 with party id 1 and module 0 opens the committee's list, whose deployment
        // receivers are branches.
        PartyTaskListActivity l = open(PartyTaskListActivity.class, intent(PartyTaskListActivity.class)
                .putExtra("post_level", 1).putExtra("module", PartyRoomHelper.MODULE_0).putExtra("partyId", "1"));
        NewSendTaskActivity send = sendScreen(l, "工作部署");
        send.findViewById(R.id.view_task_receive).performClick();
        Intent pick = Shadows.shadowOf(send).getNextStartedActivityForResult().intent;
        PartyReceiverActivity r = open(PartyReceiverActivity.class, pick);
        waitText(r, "第二党支部");
        View row = find(r.getWindow().getDecorView(), "第二党支部");
        ((View) row.getParent()).findViewById(R.id.checkbox).performClick();
        click(r, "确定");
        Shadows.shadowOf(send).receiveResult(pick, Activity.RESULT_OK, Shadows.shadowOf(r).getResultIntent());
        waitText(send, "第二党支部");
        // Only the ticked branch may be listed; the unticked one must be absent.
        assertFalse(texts(send).contains("第一党支部"));
    }

    /** Ticking all branches with 全选 lets the choice be confirmed. */
    @Test
    public void allBranchesTickedWithSelectAllCanBeConfirmed() throws Exception {
        login();
        PartyReceiverActivity r = open(PartyReceiverActivity.class, intent(PartyReceiverActivity.class).putExtra("partyid", "1"));
        waitText(r, "第二党支部");
        // After select-all, the label switching to its cancel form shows every branch ticked, and
        // the confirm button must then be enabled.
        click(r, "全选");
        waitText(r, "取消全选");
        assertTrue(find(r.getWindow().getDecorView(), "确定").isEnabled());
    }
}
