/*
 * Keeps an ordered list of attachments and a vertical stack of AttachmentView rows, one row per
 * entry at the same index. setAttachList rebuilds all rows, and appendAttachment adds one row at
 * the end. removeAttachment drops the list entry and the row at the same index, so the list and
 * the children must not be changed separately. Each of these calls reports the new count to the
 * change listener, and each row's delete button calls back into onDelete.
 */
package cn.com.peltevel.fiberhome.moudle.party.task.attachment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.com.peltevel.fiberhome.moudle.party.task.TaskUserInfo;

import java.util.ArrayList;
import java.util.List;

public class AttachmentWidget extends LinearLayout implements AttachmentView.OnActionListener {
    /**
     * Created on first use. getAttachments and getAttachList both return this same live list, so
     * edits made through them are not reflected in the rows.
     */
    private ArrayList<Attachment> attachments;
    private OnAttachmentsChangeListener onAttachmentsChangeListener;
    /**
     * Applied to each new row and, through setEditable, to the existing rows.
     */
    private boolean isEditable;
    private TaskUserInfo taskUserInfo;

    public AttachmentWidget(Context context) {
        super(context);
        init(context);
    }

    public AttachmentWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public void setTaskUserInfo(TaskUserInfo taskUserInfo) {
        this.taskUserInfo = taskUserInfo;
    }

    public AttachmentWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);

    }


    private void init(Context context) {
        setOrientation(VERTICAL);
    }

    public List<Attachment> getAttachments() {
        if (attachments == null) {
            attachments = new ArrayList<>();
        }
        return attachments;
    }


    public void setEditable(boolean editable) {
        isEditable = editable;
        int count = getChildCount();
        // Each child is cast to AttachmentView; this class adds only such rows.
        for (int i = 0; i < count; i++) {
            AttachmentView view = ((AttachmentView) getChildAt(i));
            view.setEditable(editable);
        }
    }

    public ArrayList<Attachment> getAttachList() {
        if (attachments == null) {
            attachments = new ArrayList<>();
        }
        return attachments;
    }

    /**
     * The given list is stored by reference, so later edits by the caller change the widget's
     * list. A null list leaves no rows and reports a count of 0.
     */
    public void setAttachList(ArrayList<Attachment> attachments) {
        removeAllViews();
        this.attachments = attachments;
        if (attachments != null) {
            for (int i = 0; i < attachments.size(); i++) {
                Attachment attachment = attachments.get(i);
                AttachmentView attachmentView = new AttachmentView(getContext());
                attachmentView.setAttachmentWidget(AttachmentWidget.this);
                attachmentView.setLayoutParams(new LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                ));
                attachmentView.setTaskUserInfo(taskUserInfo);
                // Each row's position is its loop index, so the third entry gets 2.
                attachmentView.setAttachment(attachment, i);
                attachmentView.setEditable(isEditable);
                attachmentView.setActionListener(this);
                addView(attachmentView);
            }
        }
        if (onAttachmentsChangeListener != null) {
            onAttachmentsChangeListener.onChanged(attachments == null ? 0 : attachments.size());
        }
    }


    public void appendAttachment(Attachment attachment) {
        if (attachments == null) {
            attachments = new ArrayList<>();
        }
        this.attachments.add(attachment);
        AttachmentView attachmentView = new AttachmentView(getContext());
        attachmentView.setAttachmentWidget(AttachmentWidget.this);
        attachmentView.setLayoutParams(new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        attachmentView.setTaskUserInfo(taskUserInfo);
        attachmentView.setEditable(isEditable);
        // The position comes from indexOf, which uses Attachment.equals, so if an equal entry is
        // already in the list, the first match's index is used.
        attachmentView.setAttachment(attachment, this.attachments.indexOf(attachment));
        attachmentView.setActionListener(this);
        addView(attachmentView);
        if (onAttachmentsChangeListener != null) {
            onAttachmentsChangeListener.onChanged(attachments == null ? 0 : attachments.size());
        }
    }

    public void removeAttachment(Attachment attachment) {
        if (attachments != null) {
            // indexOf finds the first entry equal by type and details, and the row at that same
            // index is removed, which relies on the rows following list order. An attachment that
            // is not in the list changes nothing but still triggers the count callback.
            int i = attachments.indexOf(attachment);
            if (i >= 0) {
                attachments.remove(i);
                removeViewAt(i);
            }
        }
        if (onAttachmentsChangeListener != null) {
            onAttachmentsChangeListener.onChanged(attachments == null ? 0 : attachments.size());
        }
    }

    public void setOnAttachmentsChangeListener(OnAttachmentsChangeListener onAttachmentsChangeListener) {
        this.onAttachmentsChangeListener = onAttachmentsChangeListener;
    }


    @Override
    public void onDelete(Attachment attachment, int position) {
        removeAttachment(attachment);
    }

    public static interface OnAttachmentsChangeListener {
        void onChanged(int count);
    }
}
