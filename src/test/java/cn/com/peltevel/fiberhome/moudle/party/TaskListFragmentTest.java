/*
 * Tests the office-task list inside the party-member world and the screens it opens. The list is
 * searched through TaskSearchListActivity, and the filter and create button differ by role. Tasks
 * are deleted through TaskEditActivity, and the progress screen lists the unfinished, sends
 * reminders and expands branches into groups. Most tests reach the list through taskTab and follow
 * each started screen with next. The static PartyMemberWorldActivity.mPartyId is changed in one
 * test and reset in finally, so later tests start from null.
 */
package cn.com.peltevel.fiberhome.moudle.party;

import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.peltevel.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TaskListFragmentTest extends PartyTestBase {

    @Test
    public void searchFindsTheTasksMatchingTheKeyword() throws Exception {
        login();
        PartyMemberWorldActivity w = taskTab();
        waitText(w, "三月组织生活会");
        w.findViewById(R.id.search_layout).performClick();
        TaskSearchListActivity s = open(TaskSearchListActivity.class, next(w));
        // by its sender
        ((EditText) s.findViewById(R.id.search_edit)).setText("李娜");
        waitText(s, "三月组织生活会");
        assertFalse(texts(s).contains("学习党章第一章"));
        // a search with no match: its 暂无数据 covers the rows of the one before
        View row = find(s.findViewById(R.id.task_search_list), "三月组织生活会");
        ((EditText) s.findViewById(R.id.search_edit)).setText("没有这个任务");
        View empty = s.findViewById(R.id.emptyview);
        // A positive height makes sure the empty view has been laid out before its rectangle is
        // read.
        waitFor("暂无数据", () -> empty.getVisibility() == View.VISIBLE && empty.getHeight() > 0);
        Rect over = new Rect();
        Rect under = new Rect();
        empty.getGlobalVisibleRect(over);
        // When the old row is no longer visible at all, getGlobalVisibleRect returns false and
        // there is nothing left for the empty view to cover.
        if (row.getGlobalVisibleRect(under)) {
            assertTrue("暂无数据 " + over + " covers the old row " + under, over.contains(under));
        }
    }

    /** Only a sender is offered a new task; the filter opens on a tap. */
    @Test
    public void theFilterOpensOnATapAndOnlyASenderMayCreate() throws Exception {
        login();
        PartyMemberWorldActivity w = taskTab();
        waitText(w, "三月组织生活会");
        View filter = w.findViewById(R.id.select_lay);
        // The filter starts hidden, and the leader, who sends tasks, is offered the create button.
        assertEquals(View.GONE, filter.getVisibility());
        assertEquals(View.VISIBLE, w.findViewById(R.id.create_btn).getVisibility());
        w.findViewById(R.id.select_btn).performClick();
        waitFor("the filter", () -> filter.getVisibility() == View.VISIBLE);
        loginAs("13800000013");
        PartyMemberWorldActivity m = taskTab();
        waitText(m, "学习党章第一章");
        assertEquals(View.GONE, m.findViewById(R.id.create_btn).getVisibility());
    }

    @Test
    public void aDeletedTaskLeavesTheList() throws Exception {
        login();
        PartyMemberWorldActivity w = taskTab();
        waitText(w, "三月组织生活会");
        w.findViewById(R.id.edit_btn).performClick();
        TaskEditActivity e = open(TaskEditActivity.class, next(w));
        ListView list = e.findViewById(R.id.task_list);
        // Delete starts disabled because no row is selected yet.
        assertFalse(e.findViewById(R.id.delete_btn).isEnabled());
        View row = find(list, "三月组织生活会");
        // performItemClick needs the list's own child, so the loop climbs from the text to the row
        // the list positions.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        list.performItemClick(row, list.getPositionForView(row), 0);
        // The label counts the selected tasks, here one, so it also checks the selection was
        // taken.
        click(e, "删除(1)");
        click(dialogView(), "确定");
        // The edit page finishing is taken as the delete having come back.
        waitFor("the task to be deleted", e::isFinishing);
        PartyMemberWorldActivity again = taskTab();
        waitText(again, "学习党章第一章");
        assertFalse(texts(again).contains("三月组织生活会"));
        // a receiver's delete leaves the task to its sender
        loginAs("13800000002");
        waitText(taskTab(), "三月组织生活会");
    }

    /** The sender sees who hasn't finished and reminds them. */
    @Test
    public void progressListsTheUnfinishedAndTheSenderRemindsThem() throws Exception {
        login();
        TaskProgressActivity p = open(TaskProgressActivity.class, intent(TaskProgressActivity.class)
                .putExtra("taskId", "101").putExtra("totalCnt", 2).putExtra("finishedCnt", 1));
        waitText(p, "第一党小组");
        p.findViewById(R.id.notify_btn).performClick();
        waitFor("the reminder", () -> "提醒成功".equals(ShadowToast.getTextOfLatestToast()));
        // a group's members: the office task offers no 一键提醒 there (it reminds from the progress)
        View row = find(p.getWindow().getDecorView(), "第一党小组");
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        // Tapping a group row opens that group's members for the task.
        list.performItemClick(row, list.getPositionForView(row), 0);
        TaskMemembersActivity m = open(TaskMemembersActivity.class, next(p));
        waitText(m, "王强");
        assertFalse(texts(m).contains("一键提醒"));
    }

    /** A branch tapped open and shut before its groups arrive shows them once when opened again. */
    @Test
    public void progressShowsABranchsGroupsOnceAfterADoubleTap() throws Exception {
        login();
        // the committee's progress: its branches, and under one the group
        PartyMemberWorldActivity.mPartyId = "1";
        try {
            TaskProgressActivity p = open(TaskProgressActivity.class, intent(TaskProgressActivity.class)
                    .putExtra("taskId", "101").putExtra("totalCnt", 2).putExtra("finishedCnt", 1));
            waitText(p, "第一党支部");
            View row = find(p.getWindow().getDecorView(), "第一党支部");
            while (!(row.getParent() instanceof ListView)) {
                row = (View) row.getParent();
            }
            ListView list = (ListView) row.getParent();
            int at = list.getPositionForView(row);
            // Two taps at once open and shut the branch before its groups have come back.
            list.performItemClick(row, at, 0);
            list.performItemClick(row, at, 0);
            // The latest dialog is taken to be the loading dialog the taps showed; its hiding
            // means the groups have arrived.
            Dialog loading = ShadowDialog.getLatestDialog();
            waitFor("the groups", () -> !loading.isShowing());
            // One row means the shut branch showed no groups when they arrived.
            assertEquals(1, list.getAdapter().getCount());
            list.performItemClick(row, at, 0);
            waitText(p, "第一党小组");
            // Two rows, the branch and its one group, show the groups were added once and not
            // repeated by the earlier taps.
            assertEquals(2, list.getAdapter().getCount());
        } finally {
            PartyMemberWorldActivity.mPartyId = null;
        }
    }

    @Test
    public void groupCompletionListsTheGroupsTasksOfTheSeason() throws Exception {
        login();
        TaskGroupActivity g = open(TaskGroupActivity.class, intent(TaskGroupActivity.class)
                .putExtra("id", "4").putExtra("keyword", "2024-1-a"));
        waitText(g, "学习党章第一章");
    }
}
