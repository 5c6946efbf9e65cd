package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.os.Environment;
import android.widget.TextView;

import com.fiberhome.filepickerlib.ExFilePickerActivity;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.ChatActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.redirect.RedirectActivity;

import static org.junit.Assert.assertTrue;

/**
 * A file sent in a circle (on mobile data, after the size prompt) shows there, its name on one
 * line; a tap on the bubble opens its preview, a long press offers to forward and collect it.
 */
public class FilePreviewActivityTest extends CircleTestBase {
    @Test
    public void sentFileShowsAndOpensItsPreview() throws Exception {
        File report = new File(Environment.getExternalStorageDirectory(), "会议纪要.pdf");
        try (FileOutputStream out = new FileOutputStream(report)) {
            out.write("%PDF-1.4 第三季度安排".getBytes("UTF-8"));
        }
        ChatActivity chat = openChat("研发部工作圈");
        chat.findViewById(R.id.btn_send_file).performClick();
        ExFilePickerActivity picker = next(chat);
        tap(picker, "会议纪要.pdf");
        returnResult(chat, picker);
        tapDialog("确定");
        waitFor("the file's name in the conversation, on one line", () -> view(chat, "会议纪要.pdf") != null
                && ((TextView) view(chat, "会议纪要.pdf")).getLineCount() == 1);
        touch(chat, view(chat, "会议纪要.pdf"), 50);
        FilePreviewActivity preview = next(chat);
        assertTrue(texts(preview), texts(preview).contains("会议纪要.pdf"));

        touch(chat, view(chat, "会议纪要.pdf"), 1000);
        tapDialog("转发");
        assertTrue(next(chat) instanceof RedirectActivity);
        touch(chat, view(chat, "会议纪要.pdf"), 1000);
        tapDialog("收藏");
        waitFor("the file collected", () -> dialogShows("收藏成功"));
    }
}
