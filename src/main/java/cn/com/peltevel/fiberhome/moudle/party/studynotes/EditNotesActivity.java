/*
 * Shows a saved note's text and attachments read-only, with an edit button that opens
 * AddNotesActivity in edit mode using request code 111. When that edit returns OK, the new text
 * and attachments are copied into the NotesBean and shown again. The same values, together with
 * noteId, are then set as this screen's own result for its caller.
 */
package cn.com.peltevel.fiberhome.moudle.party.studynotes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.moudle.party.task.attachment.Attachment;
import cn.com.peltevel.fiberhome.moudle.party.task.attachment.AttachmentWidget;
import cn.com.peltevel.fiberhome.util.IntentUtil;

import java.util.ArrayList;

public class EditNotesActivity extends BaseActivity {

    private TextView tv_content;
    private NotesBean notesBean;
    private AttachmentWidget attachment;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_edit_notes;
    }

    @Override
    protected void initView() {
        titleView.addRightText(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putSerializable("notes", notesBean);
                // Sends the bean under "notes", the key AddNotesActivity.initData reads to enter
                // edit mode.
                IntentUtil.gotoActivityForResult(EditNotesActivity.this, AddNotesActivity.class, 111, b);
            }
        },"编辑");

        tv_content = (TextView) findViewById(R.id.tv_content);

        attachment = (AttachmentWidget) findViewById(R.id.attachment);

    }

    @Override
    protected void initData() {
        notesBean = (NotesBean) getIntent().getExtras().getSerializable("notes");
        if (notesBean != null) {

            tv_content.setText(notesBean.notecontent);
            attachment.setAttachList(notesBean.noteAttachList);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 111 is the request code used when AddNotesActivity is opened from the edit button.
        if (resultCode == RESULT_OK && requestCode == 111) {
            // "attachs" and "content" are the extras AddNotesActivity.update puts in its result.
            notesBean.noteAttachList = (ArrayList<Attachment>) data.getSerializableExtra("attachs");
            notesBean.notecontent = data.getStringExtra("content");
            tv_content.setText(notesBean.notecontent);

            attachment.setAttachList(notesBean.noteAttachList);

            Intent intent = new Intent();
            intent.putExtra("content", notesBean.notecontent);
            intent.putExtra("attachs", notesBean.noteAttachList);
            intent.putExtra("noteId", notesBean.noteId);
            // The result is set but the screen stays open; the caller receives it when the user
            // leaves this screen.
            setResult(RESULT_OK, intent);
        }
    }
}
