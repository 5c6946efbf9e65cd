/*
 * Covers a party task's detail screen from both sides. Receivers send receipts, with or without a
 * photo, and finish a task once. Senders grade or return receipts and edit tasks in progress.
 * Switching accounts with loginAs shows what each side sees after the other acts. Each screen a
 * click starts is taken from the next started intent and opened by hand. Each send or return waits
 * for its screen to finish before the task is reopened to check the stored state.
 */
package cn.com.peltevel.fiberhome.moudle.party.task;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;


import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.party.PartyMemberWorldActivity;
import cn.com.peltevel.fiberhome.moudle.party.PartyTestBase;
import cn.com.peltevel.fiberhome.moudle.party.task.receipt.BeatBackActivity;
import cn.com.peltevel.fiberhome.moudle.party.task.receipt.ReceiptDetailActivity;
import cn.com.peltevel.fiberhome.moudle.party.task.receipt.SendReceiptActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.FilePreviewActivity;

import static org.junit.Assert.assertEquals;

public class TaskDetailActivityTest extends PartyTestBase {

    /**
     * Opens the detail screen for a task id passed as the "taskId" extra.
     */
    private TaskDetailActivity detail(String taskId) {
        return open(TaskDetailActivity.class, intent(TaskDetailActivity.class).putExtra("taskId", taskId));
    }

    @Test
    public void receiverWritesAReceiptThatTheTaskThenShows() throws Exception {
        login();
        SendReceiptActivity send = open(SendReceiptActivity.class,
                intent(SendReceiptActivity.class).putExtra("taskId", "102"));
        ((EditText) send.findViewById(R.id.input_receipt_content)).setText("我会准时参加");
        click(send, "发送");
        waitFor("the receipt to be sent", send::isFinishing);
        // A new detail screen loads the task again, so the receipt must come back from the server.
        TaskDetailActivity d = detail("102");
        waitText(d, "三月组织生活会");
        waitText(d, "我会准时参加");
    }

    /** A photo picked through the receipt's attachment menu is uploaded and sent with the receipt. */
    @Test
    public void receiverSendsAReceiptWithAPhoto() throws Exception {
        login();
        SendReceiptActivity send = open(SendReceiptActivity.class,
                intent(SendReceiptActivity.class).putExtra("taskId", "102"));
        // The click waits until the button has a width, so the tap lands on a laid-out view.
        waitFor("添加附件 drawn", () -> find(send.getWindow().getDecorView(), "添加附件").getWidth() > 0);
        click(send, "添加附件");
        // the menu lists its items one under another, each as wide as the menu
        waitFor("the menu laid out", () -> find(dialogView(), "相册") != null && find(dialogView(), "相册").getWidth() > 0
                && find(dialogView(), "本地文件").getWidth() == find(dialogView(), "相册").getWidth());
        click(dialogView(), "相册");
        Intent picker = next(send);
        // The picker intent that the screen started is answered with a photo.
        pickPhoto(send, picker);
        // The attachment count reading "1" shows the upload finished before the receipt is sent.
        waitFor("the photo uploaded", () -> "1".equals(((TextView) send.findViewById(R.id.attach_count)).getText().toString()));
        click(send, "发送");
        waitFor("the receipt to be sent", send::isFinishing);
        TaskDetailActivity d = detail("102");
        // The mark must both exist and be visible, since a row can hold a hidden flag view.
        waitFor("the receipt's attachment mark", () -> d.findViewById(R.id.attachment_flag) != null
                && d.findViewById(R.id.attachment_flag).getVisibility() == View.VISIBLE);
    }

    @Test
    public void senderGradesAReceipt() throws Exception {
        login();
        TaskDetailActivity d = detail("101");
        // This receipt text is the receipt row of task 101, and clicking it opens the receipt.
        waitText(d, "已学习完毕。");
        click(d, "已学习完毕。");
        Intent i = next(d);
        // The started intent must target the receipt screen before it is opened.
        assertEquals(ReceiptDetailActivity.class.getName(), i.getComponent().getClassName());
        ReceiptDetailActivity r = open(ReceiptDetailActivity.class, i);
        // both buttons take their share of the row
        waitFor("the receipt's buttons laid out", () -> r.findViewById(R.id.score_btn).getWidth() > 0
                && r.findViewById(R.id.return_btn).getWidth() > 0);
        r.findViewById(R.id.score_btn).performClick();
        // The grades are offered in a dialog, and the grade chosen is then shown on the receipt.
        click(dialogView(), "优秀");
        waitText(r, "优秀");
        // the grade is kept: the receipt opened again from a fresh task screen shows it
        TaskDetailActivity again = detail("101");
        waitText(again, "已学习完毕。");
        click(again, "已学习完毕。");
        ReceiptDetailActivity r2 = open(ReceiptDetailActivity.class, next(again));
        waitText(r2, "优秀");
    }

    @Test
    public void senderReturnsAReceiptAndItsWriterSeesWhy() throws Exception {
        login();
        TaskDetailActivity d = detail("101");
        waitText(d, "已学习完毕。");
        click(d, "已学习完毕。");
        ReceiptDetailActivity r = open(ReceiptDetailActivity.class, next(d));
        r.findViewById(R.id.return_btn).performClick();
        // The return button starts the screen where the reason is written.
        BeatBackActivity b = open(BeatBackActivity.class, next(r));
        ((EditText) b.findViewById(R.id.input_txt)).setText("心得太简略");
        click(b, "发送");
        waitFor("the receipt to be returned", b::isFinishing);
        // the writer sees why
        loginAs("13800000002");
        // The receipt's writer sees the reason under a fixed prefix on the task.
        waitText(detail("101"), "退回原因：心得太简略");
    }

    /** The sender of a task in progress may edit it; a receiver who has finished it can't finish it again. */
    @Test
    public void aTaskInProgressIsEditableBySenderAndFinishedOnceByAReceiver() throws Exception {
        login();
        // The task tab must list both an in-progress and an expired task.
        PartyMemberWorldActivity w = taskTab();
        waitText(w, "进行中");
        waitText(w, "已过期");
        TaskDetailActivity d = detail("101");
        // For the sender, the edit button of an in-progress task is visible.
        waitFor("the sender's edit button", () -> d.findViewById(R.id.task_btn_update).getVisibility() == View.VISIBLE);
        loginAs("13800000013");
        TaskDetailActivity mine = detail("101");
        TextView finish = mine.findViewById(R.id.task_btn);
        // Before a receipt, the receiver's button offers to finish and is enabled.
        waitFor("the receiver's finish button", () -> "现在完成".equals(finish.getText().toString()) && finish.isEnabled());
        finish.performClick();
        // The finish button starts the receipt screen, so finishing means sending a receipt.
        SendReceiptActivity send = open(SendReceiptActivity.class, next(mine));
        ((EditText) send.findViewById(R.id.input_receipt_content)).setText("已学习并写了心得");
        click(send, "发送");
        waitFor("the receipt to be sent", send::isFinishing);
        TaskDetailActivity after = detail("101");
        TextView done = after.findViewById(R.id.task_btn);
        // Once the receipt is sent, the button reads as done and is disabled, so the task cannot
        // be finished twice.
        waitFor("the finish button disabled", () -> "我已完成".equals(done.getText().toString()) && !done.isEnabled());
        waitText(after, "已学习并写了心得");
    }

    @Test
    public void anAttachedFileOpensInThePreview() throws Exception {
        login();
        TaskDetailActivity d = detail("102");
        waitFor("the file's name drawn", () -> find(d.getWindow().getDecorView(), "组织生活会议程.pdf") != null
                && find(d.getWindow().getDecorView(), "组织生活会议程.pdf").getWidth() > 0);
        click(d, "组织生活会议程.pdf");
        Intent i = next(d);
        assertEquals(FilePreviewActivity.class.getName(), i.getComponent().getClassName());
        // The preview screen receives the attachment as a parcelable extra. Its url is the file's
        // relative path.
        AttachPreviewModel file = i.getParcelableExtra(FilePreviewActivity.EXTRA_PREVIEWFILE);
        assertEquals("task/files/meeting.pdf", file.url);
    }

    /** Another task opened in the same screen shows none of the former task's receipts. */
    @Test
    public void anotherTaskOpenedInTheScreenDropsTheFormerReceipts() throws Exception {
        login();
        TaskDetailActivity d = detail("101");
        waitText(d, "已学习完毕。");
        // onNewIntent is called directly on the open screen, as when the same screen is brought
        // back for another task.
        d.onNewIntent(intent(TaskDetailActivity.class).putExtra("taskId", "102"));
        // The new task's title must show and the former receipt text must be gone. This proves the
        // receipt list is replaced, not appended to.
        waitFor("the other task without receipts", () -> find(d.getWindow().getDecorView(), "三月组织生活会") != null
                && find(d.getWindow().getDecorView(), "已学习完毕。") == null);
    }
}
