/*
 * Checks that a file sent in a one-to-one chat shows up in the attachment picker. The test writes
 * a small file into the app cache, opens NewChatActivity, taps the send-file button and answers
 * the captured picker request with an ExFilePickerParcelObject naming that file, then waits for
 * its name in the chat. It then starts SelectFileActivity from the chat, opens it with the intent
 * the chat fired, expects the file under the WORD group, and taps it to open FilePreviewActivity.
 */
package cn.com.peltevel.fiberhome.im.attachFile;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fiberhome.filepickerlib.ExFilePickerParcelObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.im.chat.NewChatActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.FilePreviewActivity;


/** A tall screen lets the lists lay out all their rows. */
@Config(qualifiers = "w400dp-h4000dp")
public class SelectFileActivityTest extends AppTestBase {
    @Test
    public void aFileSentInAChatIsOfferedAsAnAttachment() throws Exception {
        login();
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // The .docx extension is what the test relies on to place the file in the WORD group.
        Files.write(new File(dir, "会议纪要.docx").toPath(), "第三季度安排".getBytes("UTF-8"));
        NewChatActivity chat = open(NewChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewChatActivity.class)
                .putExtra("chatType", 1).putExtra("userId", "10002"));
        chat.findViewById(R.id.btn_send_file).performClick();
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(chat).getNextStartedActivityForResult();
        // The picker's answer is delivered by hand: the directory path ends with "/" and the list
        // holds only the bare file name, so the chat has to join the two to find the file.
        Shadows.shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra(
                ExFilePickerParcelObject.class.getCanonicalName(),
                new ExFilePickerParcelObject(dir.getPath() + "/", Collections.singletonList("会议纪要.docx"))));
        waitFor("the file in the chat", () -> texts(chat).contains("会议纪要.docx"));

        SelectFileActivity.startActivity(chat, 3);
        // The activity is built from the exact intent the chat started, so any extras set by
        // startActivity reach it.
        SelectFileActivity a = open(SelectFileActivity.class, Shadows.shadowOf(chat).getNextStartedActivity());
        waitFor("the file under WORD in " + texts(a), () -> texts(a).contains("WORD") && texts(a).contains("会议纪要.docx"));

        // tapping the file previews it
        itemOf(a.getWindow().getDecorView(), "会议纪要.docx").performClick();
        FilePreviewActivity preview = open(FilePreviewActivity.class, Shadows.shadowOf(a).getNextStartedActivity());
        waitFor("the file's preview", () -> texts(preview).contains("会议纪要.docx"));
    }

    /** The attachment row (item_view) that shows the name. */
    private static View itemOf(View v, String name) {
        // Depth-first search: findViewById returns the first item_view under v (v itself
        // included), and it is accepted only if its name view matches; otherwise each child is
        // searched in turn, so an item_view in a later sibling is still reached. Returns null when
        // nothing matches.
        View item = v.findViewById(R.id.item_view);
        if (item != null && item.findViewById(R.id.layout_task_document_child_name) != null
                && name.equals(((TextView) item.findViewById(R.id.layout_task_document_child_name)).getText().toString())) {
            return item;
        }
        // The type check sits in the loop condition, so a leaf view skips the loop and falls
        // through to null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = itemOf(((ViewGroup) v).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
