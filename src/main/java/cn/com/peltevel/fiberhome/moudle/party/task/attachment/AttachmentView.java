/*
 * Shows one attachment as a row made of a body view chosen by attachment type, a delete button and
 * a thin divider line. The owning AttachmentWidget passes in itself and the task user info, then
 * calls setAttachment, which builds the body from those values, so they must be set first. While
 * editable, the delete button is shown and taps on the body are swallowed. A tap on delete reports
 * the attachment and its stored position to the OnActionListener.
 */
package cn.com.peltevel.fiberhome.moudle.party.task.attachment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.response.NewInfo;
import cn.com.peltevel.fiberhome.moudle.mainpage.InfoLayoutData;
import cn.com.peltevel.fiberhome.moudle.mainpage.InfoLayoutType;
import cn.com.peltevel.fiberhome.moudle.mainpage.viewholder.BaseInfoViewHolder;
import cn.com.peltevel.fiberhome.moudle.party.task.TaskUserInfo;
import cn.com.peltevel.fiberhome.util.BaseUtils;

public class AttachmentView extends FrameLayout {
    private AttachmentWidget mattachmentWidget;

    private FrameLayout contentView;
    private ImageView deleteBTN;
    private TextView defaultTV;
    private OnActionListener actionListener;
    private Attachment attachment;
    /**
     * Index given by the last setAttachment call, passed back unchanged in onDelete.
     */
    private int position;

    public void setTaskUserInfo(TaskUserInfo taskUserInfo) {
        this.taskUserInfo = taskUserInfo;
    }

    private TaskUserInfo taskUserInfo;

    public AttachmentView(Context context) {
        super(context);
        init(context);
    }

    public AttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AttachmentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);

    }

    /**
     * The content touch listener reads this on each touch, so a change takes effect without
     * binding again.
     */
    private boolean isEditable;

    private void init(Context context) {
        inflate(context, R.layout.item_attachment, this);
        contentView = (FrameLayout) findViewById(R.id.content_layout);
        deleteBTN = (ImageView) findViewById(R.id.flag);
        defaultTV = (TextView) findViewById(R.id.default_tv);
        defaultTV.setVisibility(View.GONE);
        // Adds a 1-pixel-high, full-width grey divider inset 12dp on both sides. It is added after
        // the inflated layout, so the frame draws it over that layout at the top.
        View view = new View(context);
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1
        );
        params.leftMargin = BaseUtils.dipToPx(12);
        params.rightMargin = BaseUtils.dip(12);
        view.setLayoutParams(params);
        view.setBackgroundColor(0xffcccccc);
        addView(view);
        deleteBTN.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, a tap on delete does nothing.
                if (actionListener != null) {
                    actionListener.onDelete(attachment, position);
                }
            }
        });
        // while editable, touches on the content are swallowed
        contentView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch, so the content's click listener does not fire
                // while editing; false lets clicks through.
                return isEditable;
            }
        });
    }

    public void setAttachmentWidget(AttachmentWidget attachmentWidget) {
        this.mattachmentWidget = attachmentWidget;
    }

    /**
     * Builds the body for attachment.type. Types 1 and 2 reuse the main page info view holders
     * with the task info and task activity layouts and no separator line. Types 3, 4 and 5 create
     * image, video and file views that also act as the click handler. Any other type only shows
     * the default text. For example, type 4 creates an AttachVideo, adds it to the content frame
     * and routes content clicks to it.
     */
    public void setAttachment(Attachment attachment, final int position) {
        this.attachment = attachment;
        this.position = position;
        defaultTV.setVisibility(View.GONE);
        if (attachment.type == 1 || attachment.type == 2) {
            NewInfo newInfo = attachment.newsActivity;
            InfoLayoutData infoLayoutData = InfoLayoutData.infoToLayoutData(newInfo);
            infoLayoutData.showSeparatorLine = false;
            if (attachment.type == 1)
                infoLayoutData.layoutType = InfoLayoutType.TASKINFO;
            else
                infoLayoutData.layoutType = InfoLayoutType.TASKACTIVITY_INFO;
            // The holder's onItemClick runs from the content frame's click, so a tap anywhere on
            // the body opens the item.
            final BaseInfoViewHolder vh = BaseInfoViewHolder.newViewHolder(getContext(), infoLayoutData.layoutType, this);
            vh.setLayoutData(infoLayoutData, position);
            contentView.addView(vh.getRootView());
            contentView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    vh.onItemClick();
                }
            });
        } else if (attachment.type == 3) {
            AttachImage attachImage = new AttachImage(getContext());
            // Only the image view is given the widget reference.
            attachImage.setAttachmentWidget(mattachmentWidget);
            attachImage.setTaskUserInfo(taskUserInfo);
            attachImage.setAttachBean(attachment);
            contentView.addView(attachImage);
            contentView.setOnClickListener(attachImage);
        } else if (attachment.type == 4) {
            AttachVideo attachVideo = new AttachVideo(getContext());
            attachVideo.setTaskUserInfo(taskUserInfo);
            attachVideo.setAttachBean(attachment);
            contentView.addView(attachVideo);
            contentView.setOnClickListener(attachVideo);
        } else if (attachment.type == 5) {
            AttachFile attachFile = new AttachFile(getContext());
            attachFile.setTaskUserInfo(taskUserInfo);
            attachFile.setAttachBean(attachment);
            contentView.addView(attachFile);
            contentView.setOnClickListener(attachFile);
        } else {
            defaultTV.setVisibility(View.VISIBLE);
        }
        requestLayout();
    }

    public void setActionListener(OnActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Only toggles the delete button; the touch listener reads isEditable by itself.
     */
    public void setEditable(boolean editable) {
        this.isEditable = editable;
        if (editable) {
            deleteBTN.setVisibility(View.VISIBLE);
        } else {
            deleteBTN.setVisibility(View.GONE);
        }
    }

    /**
     * Implemented by AttachmentWidget, which removes the attachment from its list and its rows.
     */
    public interface OnActionListener {
        void onDelete(Attachment attachment, int position);
    }
}
