package cn.com.peltevel.fiberhome.moudle.party.newtask;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Shadows;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.party.PartyMemberWorldActivity;
import cn.com.peltevel.fiberhome.moudle.party.PartyTestBase;
import cn.com.peltevel.fiberhome.moudle.party.TaskStatActivity;
import cn.com.peltevel.fiberhome.moudle.party.taskreceiver.SelectedReceiverActivity;
import cn.com.peltevel.fiberhome.moudle.party.taskreceiver.TaskReceiverActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class NewTaskActivityTest extends PartyTestBase {

    @Test
    public void aSentTaskShowsInTheSendersListAndStatsAndInAReceivingGroupMembersList() throws Exception {
        login();
        PartyMemberWorldActivity w = taskTab();
        waitText(w, "三月组织生活会");
        w.findViewById(R.id.create_btn).performClick();
        NewTaskActivity n = open(NewTaskActivity.class, next(w));
        pick(n.findViewById(R.id.view_task_type), "学习任务");
        pick(n.findViewById(R.id.view_task_theme), "两学一做");
        ((EditText) n.findViewById(R.id.et_task_name)).setText("学习新党章");
        ((EditText) n.findViewById(R.id.et_task_content)).setText("请各位党员认真学习新党章。");
        click(n, "下一步");
        SendNewTaskActivity send = open(SendNewTaskActivity.class, next(n));
        send.findViewById(R.id.view_task_receive).performClick();
        Intent pick = next(send);
        TaskReceiverActivity r = open(TaskReceiverActivity.class, pick);
        waitText(r, "李娜");
        tick(r, "李娜");
        tick(r, "第一党小组");
        click(r, "确定");
        Shadows.shadowOf(send).receiveResult(pick, Activity.RESULT_OK, Shadows.shadowOf(r).getResultIntent());
        waitText(send, "李娜");
        click(send, "发送");
        assertEquals(PartyMemberWorldActivity.class.getName(), next(send).getComponent().getClassName());
        waitText(taskTab(), "学习新党章");
        // the sender's statistics of the current season count it
        TaskStatActivity st = open(TaskStatActivity.class, intent(TaskStatActivity.class));
        waitText(st, "总任务数：1");
        // a member of the chosen group finds it in his list
        loginAs("13800000013");
        waitText(taskTab(), "学习新党章");
    }

    private static NewTaskActivity newTask() {
        return open(NewTaskActivity.class, intent(NewTaskActivity.class).putExtra("partyid", "2").putExtra("type", 3));
    }

    /** A receiver unticked in the chosen list is left out. */
    @Test
    public void aReceiverUntickedFromTheChosenOnesIsLeftOut() throws Exception {
        login();
        NewTaskActivity n = newTask();
        pick(n.findViewById(R.id.view_task_type), "学习任务");
        pick(n.findViewById(R.id.view_task_theme), "两学一做");
        ((EditText) n.findViewById(R.id.et_task_name)).setText("四月组织生活会");
        ((EditText) n.findViewById(R.id.et_task_content)).setText("4月15日下午召开。");
        click(n, "下一步");
        SendNewTaskActivity send = open(SendNewTaskActivity.class, next(n));
        send.findViewById(R.id.view_task_receive).performClick();
        Intent pick = next(send);
        TaskReceiverActivity r = open(TaskReceiverActivity.class, pick);
        waitText(r, "李娜");
        tick(r, "李娜");
        tick(r, "第一党小组");
        click(r, "确定");
        Shadows.shadowOf(send).receiveResult(pick, Activity.RESULT_OK, Shadows.shadowOf(r).getResultIntent());
        waitText(send, "李娜");
        send.findViewById(R.id.view_task_receive).performClick();
        Intent edit = next(send);
        SelectedReceiverActivity s = open(SelectedReceiverActivity.class, edit);
        tick(s, "李娜");
        click(s, "确定");
        Shadows.shadowOf(send).receiveResult(edit, Activity.RESULT_OK, Shadows.shadowOf(s).getResultIntent());
        waitText(send, "第一党小组");
        assertFalse(texts(send).contains("李娜"));
    }

    /** A news item picked from the party news is attached to the new task. */
    @Test
    public void aPickedNewsItemIsAttached() throws Exception {
        login();
        NewTaskActivity n = newTask();
        n.findViewById(R.id.view_attach).performClick();
        click(dialogView(), "资讯");
        TaskInfosActivity infos = open(TaskInfosActivity.class, next(n));
        waitText(infos, "五月学习安排通知");
        View row = find(infos.getWindow().getDecorView(), "五月学习安排通知");
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        waitText(n, "五月学习安排通知");
    }
}
