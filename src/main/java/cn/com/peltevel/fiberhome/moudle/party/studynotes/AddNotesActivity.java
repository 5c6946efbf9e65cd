/*
 * Lets the user write a new study note, or edit an existing one, with text and up to five
 * attachments. If the intent carries a NotesBean under "notes", the screen fills in that note and
 * the submit button sends an update; the updated text and attachments are then returned as the
 * result. Otherwise the button posts a new note for the "newsId" extra. Attachments come either
 * from the photo chooser, where files are uploaded and then appended, or from AttachFileEvent on
 * the event bus. The submit button is enabled only while the text is non-empty, and the attach
 * button only while four or fewer attachments exist.
 */
package cn.com.peltevel.fiberhome.moudle.party.studynotes;

import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.activity.PhotoMultiSelectActivity;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.RequestNotesAdd;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.http.response.NewInfo;
import cn.com.peltevel.fiberhome.im.attachFile.SelectFileActivity;
import cn.com.peltevel.fiberhome.im.chat.EmMessage2Chat;
import cn.com.peltevel.fiberhome.im.module.EaseMsgHelper;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.me.photo.LocalMedia;
import cn.com.peltevel.fiberhome.moudle.party.newtask.UploadCallBacks;
import cn.com.peltevel.fiberhome.moudle.party.newtask.UploadUtils;
import cn.com.peltevel.fiberhome.moudle.party.task.attachment.AttachInfo;
import cn.com.peltevel.fiberhome.moudle.party.task.attachment.Attachment;
import cn.com.peltevel.fiberhome.moudle.party.task.attachment.AttachmentWidget;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.PhotoAndVideoChooseActivity;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

public class AddNotesActivity extends BaseActivity {

    private EditText et_content;

    /**
     * The current note text, which the text watcher keeps in step; checkRight and both requests
     * read this field rather than the EditText.
     */
    private String content;
    private Dialog dlgMessageMenu;

    private String newsId;
    /**
     * Request code for the photo chooser; onActivityResult matches against it.
     */
    private final int REQUEST_CODE_SELECT_PHOTOS = 14;

    private LinearLayout mVAttach;
    private TextView mTvNum;
    private AttachmentWidget mAttachmentWidget;
    private ImageView mIvAttach;
    /**
     * When non-null the screen is in edit mode, and the submit button calls update instead of
     * submit.
     */
    private NotesBean notesBean;
    /**
     * The attachment limit. Each picker is told attachCount minus the current count, so with three
     * attachments it may add two more.
     */
    private int attachCount = 5;

    @Override
    protected int setContentViewResId() {
        setRegisterEvent(true);
        return R.layout.activity_add_notes;
    }

    @Override
    protected void initView() {
        // The branch is taken at click time, so it sees the notesBean that initData loads.
        titleView.addRightText(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notesBean != null) {
                    update();
                } else {
                    submit();
                }
            }
        },"提交");
        // content is still null here, so the button starts half-transparent and disabled.
        checkRight();
        et_content = (EditText) findViewById(R.id.et_content);

        mVAttach = (LinearLayout) findViewById(R.id.view_attach);
        mTvNum = (TextView) findViewById(R.id.tv_num);

        mAttachmentWidget = (AttachmentWidget) findViewById(R.id.attachment);
        mAttachmentWidget.setEditable(true);
        mAttachmentWidget.setOnAttachmentsChangeListener(new AttachmentWidget.OnAttachmentsChangeListener() {
            @Override
            public void onChanged(int realSize) {
                checkAttachState();
            }
        });
        mIvAttach = (ImageView) findViewById(R.id.ic_attach);
        mVAttach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current attachment count so the chosen picker can limit how many more
                // items it adds.
                addFile(REQUEST_CODE_SELECT_PHOTOS, mAttachmentWidget.getAttachments().size());
            }
        });


        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                content = editable.toString();
                checkRight();
            }
        });
    }

    @Override
    protected void initData() {
        newsId = getIntent().getStringExtra("newsId");
        // If "notes" is absent this is null, and the screen stays in new-note mode.
        notesBean = (NotesBean) getIntent().getExtras().getSerializable("notes");
        if (notesBean != null) {
            content = notesBean.notecontent;
            // setText also fires the text watcher, which writes content again and re-enables the
            // submit button.
            et_content.setText(content);
            // Puts the caret after the existing text.
            et_content.setSelection(content.length());
            et_content.requestFocus();

            mAttachmentWidget.setAttachList(notesBean.noteAttachList);
        }

    }

    private void submit() {
        showLoadingDialog();
        RequestNotesAdd request = new RequestNotesAdd();
        request.newsId = newsId;
        request.notecontent = content;
        // The attachment list is set on the request only when non-empty; otherwise the field is
        // left at whatever RequestNotesAdd starts with.
        if (mAttachmentWidget.getAttachments() != null && mAttachmentWidget.getAttachments().size() > 0) {
            request.noteAttachList = mAttachmentWidget.getAttachments();
        }
        // submit and update post to the same endpoint; an update is told apart only by its msgId
        // and noteId.
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_notes);
        yqNetWork.postRequest(request, new YQNetCallBack<BaseResponse>() {

            @Override
            public BaseResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, BaseResponse.class);
            }

            @Override
            public void onSuccess(BaseResponse object) {
                super.onSuccess(object);
                ToastUtil.showShort("笔记添加成功");
                // Closes the screen only after the server accepts the note; dismissLoadingDialog
                // sits in onFinish, not in onSuccess.
                finish();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
            }
        });
    }

    private void update() {
        showLoadingDialog();
        RequestNotesAdd request = new RequestNotesAdd();
        // This msgId, together with noteId, marks the request as a change to an existing note
        // rather than a new one.
        request.msgId = "LEARNIN_NOTE_UPDATE";
        request.newsId = notesBean.newsId;
        request.notecontent = content;
        request.noteId = notesBean.noteId;
        if (mAttachmentWidget.getAttachments() != null && mAttachmentWidget.getAttachments().size() > 0) {
            request.noteAttachList = mAttachmentWidget.getAttachments();
        }
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_notes);
        yqNetWork.postRequest(request, new YQNetCallBack<BaseResponse>() {

            @Override
            public BaseResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, BaseResponse.class);
            }

            @Override
            public void onSuccess(BaseResponse object) {
                super.onSuccess(object);
                ToastUtil.showShort("笔记修改成功");
                Intent intent = new Intent();
                intent.putExtra("content", content);
                // EditNotesActivity reads the "content" and "attachs" extras; the cast to
                // ArrayList lets the list go through the Serializable overload of putExtra.
                intent.putExtra("attachs", (ArrayList<Attachment>) mAttachmentWidget.getAttachments());
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Null or empty text makes the submit button half-transparent and unclickable; any text
     * restores full opacity and enables it.
     */
    private void checkRight() {
        if (TextUtils.isEmpty(content)) {
            titleView.getTextRight().setAlpha(0.5f);
            titleView.getTextRight().setEnabled(false);
        } else {
            titleView.getTextRight().setAlpha(1f);
            titleView.getTextRight().setEnabled(true);
        }
    }

    /**
     * Shows a centred menu with a title and two choices, photo album or local file. The album path
     * passes its remaining-slot limit through the static DEFAULT_MAX_SELECTED_COUNT on
     * PhotoMultiSelectActivity, not through the intent. The file path passes the limit directly as
     * an argument. Album results come back through onActivityResult with requestCode.
     */
    public void addFile(final int requestCode, final int attachmentSize) {
        List<DialogUtil.CenterMenuBuidler.Menu> menuList = new ArrayList<>();
        menuList.add(new DialogUtil.CenterMenuBuidler.Menu(true, "请选择附件类型"));
        menuList.add(new DialogUtil.CenterMenuBuidler.Menu("相册", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dlgMessageMenu != null) {
                    dlgMessageMenu.dismiss();
                }
                PhotoMultiSelectActivity.DEFAULT_MAX_SELECTED_COUNT = attachCount - attachmentSize;
                Intent i = new Intent(AddNotesActivity.this, PhotoAndVideoChooseActivity.class);
                i.putExtra("fromFeedback", true);
                i.putExtra("fromTask", true);
                startActivityForResult(i, requestCode);
            }
        }));
        menuList.add(new DialogUtil.CenterMenuBuidler.Menu(getResources().getString(R.string.local_file), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dlgMessageMenu != null) {
                    dlgMessageMenu.dismiss();
                }
                SelectFileActivity.startActivity(AddNotesActivity.this, attachCount - attachmentSize);
            }
        }));
        // The dialog is kept in a field so that each menu item's handler can dismiss it before
        // opening its picker.
        dlgMessageMenu = DialogUtil.CenterMenuBuidler.init(this).create(menuList, true, true).show();
    }


    public void checkAttachState() {
        // With up to four attachments there is still a free slot, so the attach row stays enabled.
        // At five or more it is disabled and shows the other icon.
        if (mAttachmentWidget.getAttachments().size() <= 4) {
            mVAttach.setEnabled(true);
            mIvAttach.setBackgroundResource(R.drawable.ic_attach);
        } else {
            mVAttach.setEnabled(false);
            mIvAttach.setBackgroundResource(R.drawable.ic_acc);
        }
        // The count badge is left blank when there are no attachments, instead of showing 0.
        if (mAttachmentWidget.getAttachments().size() > 0) {

            mTvNum.setText("" + mAttachmentWidget.getAttachments().size());
        } else {
            mTvNum.setText("");
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the photo request that carries data is handled; an empty or
        // missing "photo_list" returns before any upload.
        if (requestCode == REQUEST_CODE_SELECT_PHOTOS && resultCode == RESULT_OK && data != null) {
            ArrayList<LocalMedia> photoList = (ArrayList<LocalMedia>) data.getSerializableExtra("photo_list");

            if (photoList == null || photoList.size() == 0) {
                return;
            }

            showLoadingDialog("上传图片");
            // The picked media are uploaded first. In the list callback each uploaded file is
            // appended as an attachment of type 3, and the attach controls are then updated; the
            // single-item callback does nothing.
            UploadUtils.uploadFiles(this, photoList, new UploadCallBacks() {

                @Override
                public void success(AttachInfo object) {

                }

                @Override
                public void error() {
                    dismissLoadingDialog();
                }

                @Override
                public void success(List<AttachInfo> object) {
                    dismissLoadingDialog();
                    for (AttachInfo temp : object) {
                        mAttachmentWidget.appendAttachment(new Attachment(3, temp));
                    }
                    checkAttachState();
                }
            });

        }
    }

    /**
     * Event-bus handler for attachments picked elsewhere. Event types 1 and 2 wrap the NewInfo in
     * an attachment of the same type. Type 4 is a list of chat messages, converted one by one
     * according to their local message type. Any other event type appends nothing, but the attach
     * state is still refreshed.
     */
    public void onEventMainThread(Event.AttachFileEvent event) {
        int type = event.type;
        if (type == 1) {
            NewInfo newInfo = (NewInfo) event.data;
            mAttachmentWidget.appendAttachment(new Attachment(1, newInfo));
        } else if (type == 2) {
            NewInfo newInfo = (NewInfo) event.data;
            mAttachmentWidget.appendAttachment(new Attachment(2, newInfo));
        } else if (type == 4) {
            ArrayList<EMMessage> list = (ArrayList<EMMessage>) event.data;
            for (EMMessage temp : list) {
                int msgType = EaseMsgHelper.convertMsgType2Local(temp);
                // This local content holds the message's custom JSON and hides the note-text field
                // inside the loop; the field itself is not changed.
                String content = EaseMsgHelper.getCustomContent(temp);
                // Message type 9 becomes a type 5 attachment with URL, name and size, 4 or 14
                // become a type 4 video, and 2 becomes a type 3 image; other message types are
                // skipped.
                if (msgType == 9) {
                    EaseMsgHelper.FileInfo file = GsonUtils
                            .fromJson(content, EaseMsgHelper.FileInfo.class);
                    mAttachmentWidget.appendAttachment(new Attachment(5, new AttachInfo(file.remoteUrl, file.name,
                            file.size, EmMessage2Chat.convertMsgExtension(msgType, content))));
                } else if (msgType == 4 || msgType == 14) {
                    EaseMsgHelper.VideosInfo video = GsonUtils.fromJson(content,
                            EaseMsgHelper.VideosInfo.class);
                    mAttachmentWidget.appendAttachment(new Attachment(4, new AttachInfo(video.remoteUrl,
                            EmMessage2Chat.convertMsgExtension(msgType, content))));
                } else if (msgType == 2) {
                    EaseMsgHelper.ImageInfo imageInfo = GsonUtils
                            .fromJson(content, EaseMsgHelper.ImageInfo.class);
                    mAttachmentWidget.appendAttachment(new Attachment(3, new AttachInfo(imageInfo.remoteUrl,
                            EmMessage2Chat.convertMsgExtension(msgType, content))));
                }
            }
        }
        checkAttachState();

    }
}
