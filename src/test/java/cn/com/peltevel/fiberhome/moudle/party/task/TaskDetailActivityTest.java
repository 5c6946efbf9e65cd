package cn.com.peltevel.fiberhome.moudle.party.task;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.party.PartyTestBase;
import cn.com.peltevel.fiberhome.moudle.party.task.receipt.BeatBackActivity;
import cn.com.peltevel.fiberhome.moudle.party.task.receipt.ReceiptDetailActivity;
import cn.com.peltevel.fiberhome.moudle.party.task.receipt.SendReceiptActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.FilePreviewActivity;

import static org.junit.Assert.assertEquals;

public class TaskDetailActivityTest extends PartyTestBase {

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
        TaskDetailActivity d = detail("102");
        waitText(d, "三月组织生活会");
        waitText(d, "我会准时参加");
    }

    @Test
    public void senderGradesAReceipt() throws Exception {
        login();
        TaskDetailActivity d = detail("101");
        waitText(d, "已学习完毕。");
        click(d, "已学习完毕。");
        Intent i = next(d);
        assertEquals(ReceiptDetailActivity.class.getName(), i.getComponent().getClassName());
        ReceiptDetailActivity r = open(ReceiptDetailActivity.class, i);
        r.findViewById(R.id.score_btn).performClick();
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
        BeatBackActivity b = open(BeatBackActivity.class, next(r));
        ((EditText) b.findViewById(R.id.input_txt)).setText("心得太简略");
        click(b, "发送");
        waitFor("the receipt to be returned", b::isFinishing);
        // the writer sees why
        loginAs("13800000002");
        waitText(detail("101"), "退回原因：心得太简略");
    }

    @Test
    public void anAttachedFileOpensInThePreview() throws Exception {
        login();
        TaskDetailActivity d = detail("102");
        waitText(d, "组织生活会议程.pdf");
        click(d, "组织生活会议程.pdf");
        Intent i = next(d);
        assertEquals(FilePreviewActivity.class.getName(), i.getComponent().getClassName());
        AttachPreviewModel file = i.getParcelableExtra(FilePreviewActivity.EXTRA_PREVIEWFILE);
        assertEquals("task/files/meeting.pdf", file.url);
    }
}
