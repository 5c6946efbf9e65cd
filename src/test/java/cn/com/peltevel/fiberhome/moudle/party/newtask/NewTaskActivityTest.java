/*
 * Tests the branch task flows. A task is built over the new-task screen (type, theme, name,
 * content) and the send screen, with receivers chosen in the picker and then in the chosen-list
 * screen. Other tests attach a device file or a news item, and several check where a sent task
 * shows up. Each child screen is opened from the intent its parent started, and its result is fed
 * back with Robolectric's receiveResult, which the parent receives as onActivityResult. The
 * file-picker tests register a stub media-store provider; one also holds back the picker's async
 * scans and runs them after the screen is destroyed.
 */
package cn.com.peltevel.fiberhome.moudle.party.newtask;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.party.PartyMemberWorldActivity;
import cn.com.peltevel.fiberhome.moudle.party.PartyTestBase;
import cn.com.peltevel.fiberhome.moudle.party.TaskStatActivity;
import cn.com.peltevel.fiberhome.moudle.party.taskreceiver.SelectedReceiverActivity;
import cn.com.peltevel.fiberhome.moudle.party.taskreceiver.TaskReceiverActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class NewTaskActivityTest extends PartyTestBase {

    /**
     * The sender's path and a receiver's path share one task. After sending under the default
     * login, the task must show in the sender's task tab and in the season statistics. It must
     * also show for another login who belongs to the ticked group.
     */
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
        // the remind date is the branch tasks' own
        assertEquals(View.GONE, send.findViewById(R.id.et_remindDate).getVisibility());
        send.findViewById(R.id.view_task_receive).performClick();
        Intent pick = next(send);
        TaskReceiverActivity r = open(TaskReceiverActivity.class, pick);
        waitText(r, "李娜");
        // Ticking both a single member and a whole group makes the send screen show both kinds of
        // receiver.
        tick(r, "李娜");
        tick(r, "第一党小组");
        click(r, "确定");
        // No activity stack closes the picker here, so its result intent is handed to the send
        // screen by hand, with the intent that started it, so the request matches.
        Shadows.shadowOf(send).receiveResult(pick, Activity.RESULT_OK, Shadows.shadowOf(r).getResultIntent());
        waitText(send, "李娜");
        click(send, "发送");
        assertEquals(PartyMemberWorldActivity.class.getName(), next(send).getComponent().getClassName());
        waitText(taskTab(), "学习新党章");
        // the sender's statistics of the current season count it
        TaskStatActivity st = open(TaskStatActivity.class, intent(TaskStatActivity.class));
        // A total of 1 means the sent task is the only one counted for this season.
        waitText(st, "总任务数：1");
        // a member of the chosen group finds it in his list
        loginAs("13800000013");
        waitText(taskTab(), "学习新党章");
    }

    /** 按职位 in the receiver picker lists the members holding the post offered. */
    @Test
    public void aPostPickedListsTheMembersHoldingIt() throws Exception {
        login();
        TaskReceiverActivity r = open(TaskReceiverActivity.class, intent(TaskReceiverActivity.class)
                .putExtra("partyid", "2").putExtra("type", 3));
        waitText(r, "李娜");
        // The post selector opens as a popup window rather than a dialog, so it is reached through
        // the application's latest popup.
        r.findViewById(R.id.view_select).performClick();
        View pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        click(pop, "支部书记");
        // Both texts are checked: the post holder must appear and the other member must be gone,
        // so an unfiltered list fails.
        waitFor("the branch secretary alone", () -> texts(r).contains("张伟") && !texts(r).contains("李娜"));
        assertEquals("支部书记", ((TextView) r.findViewById(R.id.tx_struc_select)).getText().toString());
    }

    /**
     * Opens the new-task screen directly with party id 2 and type 3, skipping the task tab.
     */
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
        // With receivers already chosen, a second tap on the receiver field starts the chosen-list
        // screen rather than the picker.
        send.findViewById(R.id.view_task_receive).performClick();
        Intent edit = next(send);
        SelectedReceiverActivity s = open(SelectedReceiverActivity.class, edit);
        tick(s, "李娜");
        click(s, "确定");
        Shadows.shadowOf(send).receiveResult(edit, Activity.RESULT_OK, Shadows.shadowOf(s).getResultIntent());
        // The group must remain while the unticked member goes, so a screen that cleared all
        // receivers would also fail.
        waitFor("李娜 left out", () -> texts(send).contains("第一党小组") && !texts(send).contains("李娜"));
    }

    /** A document of the device picked in the file picker is attached to the new task. */
    @Test
    public void aLocalFilePickedIsAttached() throws Exception {
        // The stub returns one document row only for the external files URI; any other URI gets an
        // empty cursor with the asked columns. MatrixCursor.addRow throws when the row length
        // differs from the projection's column count, so the screen's query must ask for exactly
        // two columns.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new QueryOnlyProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor c = new MatrixCursor(projection);
                if (uri.equals(MediaStore.Files.getContentUri("external"))) {
                    c.addRow(new Object[]{"/sdcard/Documents/支部学习计划.docx", 2048L});
                }
                return c;
            }
        });
        login();
        NewTaskActivity n = newTask();
        // The attach field offers a dialog of sources; its local-file entry starts the file
        // picker.
        n.findViewById(R.id.view_attach).performClick();
        click(dialogView(), "本地文件");
        SelectFileActivity files = open(SelectFileActivity.class, next(n));
        waitText(files, "支部学习计划.docx");
        View row = find(files.getWindow().getDecorView(), "支部学习计划.docx");
        // Climbs from the file name until a parent holds the row's checkbox.
        while (row.findViewById(R.id.checkbox) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.checkbox).performClick();
        files.findViewById(R.id.tv_sure).performClick();
        waitText(n, "支部学习计划.docx");
    }

    /** Leaving the file picker before its scan of the device has ended is no crash. */
    @Test
    public void leavingTheFilePickerBeforeItsScanEndsIsNoCrash() throws Exception {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new QueryOnlyProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor c = new MatrixCursor(projection);
                if (uri.equals(MediaStore.Files.getContentUri("external"))) {
                    c.addRow(new Object[]{"/sdcard/Documents/支部学习计划.docx", 2048L});
                }
                return c;
            }
        });
        login();
        // the scans wait until the screen has gone
        List<Runnable> scans = new ArrayList<>();
        // AsyncTasks executed after this call are added to the list instead of running, so the
        // scans wait until after destroy.
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        // setup() moves the screen through create, start and resume, so its scans are queued
        // before the screen is torn down.
        ActivityController<SelectFileActivity> files = Robolectric.buildActivity(SelectFileActivity.class,
                intent(SelectFileActivity.class).putExtra("limit", 9)).setup();
        files.pause().stop().destroy();
        // An empty list would mean no scan was queued, and the test would then prove nothing.
        assertFalse(scans.isEmpty());
        for (Runnable scan : scans) {
            scan.run();
        }
        // The scans post their results to the main looper; idling it runs those callbacks against
        // the destroyed screen, where a crash fails the test.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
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
        // Parents are climbed until one is any AdapterView, so the test does not depend on which
        // list widget holds the news.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        waitText(n, "五月学习安排通知");
    }
}
