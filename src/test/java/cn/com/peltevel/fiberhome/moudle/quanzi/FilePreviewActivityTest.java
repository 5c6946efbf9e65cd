package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.os.Environment;

import com.fiberhome.filepickerlib.ExFilePickerActivity;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.ChatActivity;

import static org.junit.Assert.assertTrue;

/** A file sent in a circle (on mobile data, after the size prompt) shows there and opens its preview. */
public class FilePreviewActivityTest extends CircleTestBase {
    @Test
    public void sentFileShowsAndOpensItsPreview() throws Exception {
        File report = new File(Environment.getExternalStorageDirectory(), "周报.txt");
        try (FileOutputStream out = new FileOutputStream(report)) {
            out.write("本周完成接口联调".getBytes("UTF-8"));
        }
        ChatActivity chat = openChat("研发部工作圈");
        chat.findViewById(R.id.btn_send_file).performClick();
        ExFilePickerActivity picker = next(chat);
        tap(picker, "周报.txt");
        returnResult(chat, picker);
        tapDialog("确定");
        waitFor("the file in the conversation", () -> view(chat, "周报.txt") != null);
        chat.findViewById(R.id.lay_cover).performClick();
        FilePreviewActivity preview = next(chat);
        assertTrue(texts(preview), texts(preview).contains("周报.txt"));
    }
}
