/*
 * Screen where the user writes a task receipt made of text plus up to five attachments, then posts
 * it to the server. Attachments arrive by three routes: album items that are picked and uploaded
 * first, local files delivered as an event, and chat messages delivered as an event list. Each
 * route appends to the AttachmentWidget and then refreshes the counter and add-attachment area.
 * The widget's attachment list, together with the text box, decides whether sending is enabled.
 * Sending picks an endpoint from the isNew extra, and after success it broadcasts refresh events
 * and closes the screen.
 */
package cn.com.peltevel.fiberhome.moudle.party.task.receipt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.activity.PhotoMultiSelectActivity;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Attach;
import cn.com.peltevel.fiberhome.http.request.RequestTaskReceipt;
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

import com.hyphenate.chat.EMMessage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SendReceiptActivity extends BaseActivity {
    /**
     * Held in a field so the listeners built with it can dismiss the same dialog instance.
     */
    private Dialog dialog;
    private EditText inputText;
    private AttachmentWidget attachmentWidget;
    private TextView attachCountTV;
    private String taskId;
    /**
     * Null until addFile first runs; each menu entry dismisses it before starting its picker.
     */
    private Dialog dlgMessageMenu;
    /**
     * Last list returned by the photo chooser, kept only between the result and its upload.
     */
    private ArrayList<LocalMedia> photoList;
    /**
     * Read from the intent in initData; chooses the receipt endpoint and whether msgId is set.
     */
    private boolean isNew;
    private TextView addAttachText;
    private ImageView imageView;
    private View attachLayout;
    private final static int REQUEST_CODE_SELECT_PHOTOS = 14;

    @Override
    protected int setContentViewResId() {
        // Called before the layout is returned so the base class can register this activity for
        // events, which the onEventMainThread handler below depends on.
        setRegisterEvent(true);
        return R.layout.activity_send_receipt;
    }

    @Override
    protected void initView() {
        titleView.setTitle("写任务回执");
        // Cancel asks for confirmation instead of closing straight away, so typed text and
        // attachments are not lost by accident.
        titleView.addLeftTextMenu(this, R.string.cancel, 10, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = DialogUtil.NewDialogBuidler.init().create(SendReceiptActivity.this, false)
                        .setConfirmTeet("确定")
                        .setCancelText("取消")
                        .setContent("是否放弃填写该任务回执?")
                        .setCancelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        })
                        .setConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Goes through the overridden finish, so the screen leaves with
                                // the slide-to-bottom animation.
                                finish();
                            }
                        }).show();
            }
        });
        // This right-hand text is the send button whose enabled state checkSendBtn toggles.
        titleView.addRightText(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReceipt();
            }
        }, "发送");
        inputText = (EditText) findViewById(R.id.input_receipt_content);
        attachCountTV = (TextView) findViewById(R.id.attach_count);
        addAttachText = (TextView) findViewById(R.id.text_addattach);
        imageView = (ImageView) findViewById(R.id.image);
        attachmentWidget = (AttachmentWidget) findViewById(R.id.attachment);
        attachmentWidget.setEditable(true);
        // Only afterTextChanged matters here: every edit re-evaluates whether sending is allowed.
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkSendBtn();
            }
        });
        // The widget is editable, so the user can change its list; this callback keeps the send
        // button and the counter in step with those changes.
        attachmentWidget.setOnAttachmentsChangeListener(new AttachmentWidget.OnAttachmentsChangeListener() {
            @Override
            public void onChanged(int totalSize) {
                checkSendBtn();
                checkAttachState();
            }
        });
        attachLayout = findViewById(R.id.layout_attach);
        attachLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFile();
            }
        });
        // Sets the starting state: with empty text and no attachments, the send button begins
        // disabled and the add area enabled.
        checkSendBtn();
        checkAttachState();
    }

    /**
     * Shows a centred menu with a title row and two entries; each entry passes the remaining
     * capacity to its picker. For example, with 3 attachments already present, either picker
     * allows at most 5 - 3 = 2 more.
     */
    private void addFile() {
        List<DialogUtil.CenterMenuBuidler.Menu> menuList = new ArrayList<>();
        menuList.add(new DialogUtil.CenterMenuBuidler.Menu(true, "请选择附件类型"));
        menuList.add(new DialogUtil.CenterMenuBuidler.Menu("相册", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dlgMessageMenu != null) {
                    dlgMessageMenu.dismiss();
                }
                // The photo limit is a static field on another activity, so it is set right before
                // launching the chooser; with 1 attachment present it becomes 4.
                PhotoMultiSelectActivity.DEFAULT_MAX_SELECTED_COUNT = 5 - attachmentWidget.getAttachments().size();
                Intent i = new Intent(SendReceiptActivity.this, PhotoAndVideoChooseActivity.class);
                i.putExtra("fromFeedback", true);
                i.putExtra("fromTask", true);
                startActivityForResult(i, REQUEST_CODE_SELECT_PHOTOS);
            }
        }));
        menuList.add(new DialogUtil.CenterMenuBuidler.Menu(getResources().getString(R.string.local_file), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dlgMessageMenu != null) {
                    dlgMessageMenu.dismiss();
                }
                // The file picker gets the same remaining capacity; its selection comes back
                // through onEventMainThread rather than onActivityResult.
                SelectFileActivity.startActivity(SendReceiptActivity.this, 5 - attachmentWidget.getAttachments().size());
            }
        }));
        dlgMessageMenu = DialogUtil.CenterMenuBuidler.init(this).create(menuList, true, true).show();
    }

    /**
     * Disables the send button and dims it to half opacity only when both the attachment list and
     * the text are empty. TextUtils.isEmpty checks length only, so text made of spaces still
     * enables sending.
     */
    private void checkSendBtn() {
        if (attachmentWidget.getAttachments().size() == 0 && TextUtils.isEmpty(inputText.getText())) {
            titleView.getTextRight().setEnabled(false);
            titleView.getTextRight().setAlpha(0.5f);
        } else {
            titleView.getTextRight().setEnabled(true);
            titleView.getTextRight().setAlpha(1.0f);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_SELECT_PHOTOS:
                // A cancelled chooser, or one returning no intent, leaves the attachments
                // unchanged.
                if (resultCode == RESULT_OK && data != null) {
                    photoList = (ArrayList<LocalMedia>) data.getSerializableExtra("photo_list");
                    if (photoList == null || photoList.size() == 0) {
                        return;
                    }
                    // The loading dialog is closed by error() or by the list form of success();
                    // the single-item success() does nothing.
                    showLoadingDialog("上传图片");
                    UploadUtils.uploadFiles(this, photoList, new UploadCallBacks() {
                        @Override
                        public void success(AttachInfo attachInfo) {
                        }

                        @Override
                        public void error() {
                            dismissLoadingDialog();
                        }

                        @Override
                        public void success(List<AttachInfo> attachInfos) {
                            dismissLoadingDialog();
                            // Each uploaded item is appended as kind 3, the same kind used below
                            // for images forwarded from chat.
                            for (AttachInfo temp : attachInfos) {
                                attachmentWidget.appendAttachment(new Attachment(3, temp));
                            }
                            checkAttachState();
                        }
                    });
                }
                break;
        }
    }

    /**
     * EventBus delivers this on the main thread, so the widget can be changed directly. Types 1
     * and 2 each carry one NewInfo, and type 4 carries a list of chat messages. Any other type
     * adds nothing, but the attachment state is still refreshed.
     */
    public void onEventMainThread(Event.AttachFileEvent event) {
        int type = event.type;
        if (type == 1) {
            NewInfo newInfo = (NewInfo) event.data;
            attachmentWidget.appendAttachment(new Attachment(1,newInfo));
        } else if (type == 2) {
            NewInfo newInfo = (NewInfo) event.data;
            attachmentWidget.appendAttachment(new Attachment(2,newInfo));
        }else if(type == 4){
            ArrayList<EMMessage> list = (ArrayList<EMMessage>) event.data;
            for(EMMessage temp :list){
                // Messages whose local type is not 9, 4, 14 or 2 are skipped without being
                // attached.
                int msgType = EaseMsgHelper.convertMsgType2Local(temp);
                String content = EaseMsgHelper.getCustomContent(temp);
                // 9: file message, 4 / 14: video messages, 2: image message
                if(msgType == 9){
                    // File messages keep URL, name and size; video and image messages below keep
                    // only the URL. All of them also keep the extension derived from the message
                    // type and content.
                    EaseMsgHelper.FileInfo file = GsonUtils.fromJson(content, EaseMsgHelper.FileInfo.class);
                    attachmentWidget.appendAttachment(new Attachment(5,
                            new AttachInfo(file.remoteUrl,file.name,file.size, EmMessage2Chat.convertMsgExtension(msgType,content))));
                }else if(msgType == 4 || msgType == 14){
                    EaseMsgHelper.VideosInfo videosInfo = GsonUtils.fromJson(content, EaseMsgHelper.VideosInfo.class);
                    attachmentWidget.appendAttachment(new Attachment(4,
                            new AttachInfo(videosInfo.remoteUrl, EmMessage2Chat.convertMsgExtension(msgType,content))));
                } else if(msgType == 2){
                    EaseMsgHelper.ImageInfo imageInfo = GsonUtils.fromJson(content, EaseMsgHelper.ImageInfo.class);
                    attachmentWidget.appendAttachment(new Attachment(3,
                            new AttachInfo(imageInfo.remoteUrl, EmMessage2Chat.convertMsgExtension(msgType,content))));
                }
            }
        }
        checkAttachState();
    }

    /**
     * Shows the count, or nothing when the list is empty, and locks the add area once the list is
     * full. With 5 attachments the icon turns gray, the label is hidden and the layout stops
     * taking clicks, so addFile cannot be reached. The test is < 5, so a list holding more than
     * five also counts as full.
     */
    private void checkAttachState() {
        attachCountTV.setText(attachmentWidget.getAttachments().size() > 0 ? "" + attachmentWidget.getAttachments().size() : "");
        if (attachmentWidget.getAttachments().size() < 5) {
            addAttachText.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.ic_attach);
            attachLayout.setEnabled(true);
        } else {
            imageView.setImageResource(R.drawable.ic_attach_gray);
            addAttachText.setVisibility(View.GONE);
            attachLayout.setEnabled(false);
        }
    }

    @Override
    protected void initData() {
        // isNew defaults to false, which is the value the two-argument toActivity relies on.
        taskId = getIntent().getStringExtra("taskId");
        isNew = getIntent().getBooleanExtra("isNew", false);
    }

    private void sendReceipt() {
        // The loading dialog opened here is closed in onFinish.
        showLoadingDialog();
        RequestTaskReceipt requestTaskReceipt = new RequestTaskReceipt();
        requestTaskReceipt.userId = MyApplication.getApplication().getUserId_2();
        requestTaskReceipt.taskId = taskId;
        String url;
        if (isNew) {
            // Only the new-style endpoint gets a msgId; the other request leaves msgId unset.
            requestTaskReceipt.msgId = "TASK_RECEIPT_TX";
            url = Servers.server_network_taskTX;
        } else {
            url = Servers.server_network_task;
        }
        // With empty text, content keeps the request object's default value instead of an empty
        // string.
        if (!TextUtils.isEmpty(inputText.getText().toString())) {
            requestTaskReceipt.content = inputText.getText().toString();
        }
        List<Attachment> attachments = attachmentWidget.getAttachments();
        if (attachments != null && attachments.size() > 0) {
            List<Attach> taskAttachList = new ArrayList<>();
            // Each widget attachment is converted with getAttach; when there are no attachments,
            // taskAttachList is left unset.
            for (Attachment attach : attachments) {
                taskAttachList.add(attach.getAttach());
            }
            requestTaskReceipt.taskAttachList = taskAttachList;
        }
        YQNetWork yqNetWork = new YQNetWork(this, url);
        yqNetWork.postRequest(requestTaskReceipt,
                new YQNetCallBack() {
                    @Override
                    public void onSuccess(BaseResponse result) {
                        super.onSuccess(result);
                        // Both refresh events are posted before finish, so listening screens can
                        // reload the task and its list entry (kind 2, this taskId).
                        EventBus.getDefault().post(new Event.TaskRefreshEvent());
                        EventBus.getDefault().post(new Event.TaskListRefreshEvent(2, taskId));
                        // Only onSuccess closes the screen; when it does not run, the text and
                        // attachments stay in place for another try.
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
     * Opens the screen without an isNew extra, so the receipt goes to the standard endpoint. A
     * null context does nothing.
     */
    public static void toActivity(Activity context, String taskId) {
        if (context != null) {
            Intent intent = new Intent(context, SendReceiptActivity.class);
            intent.putExtra("taskId", taskId);
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.slide_bottom_in, R.anim.fade_out);
        }
    }

    /**
     * Same as the two-argument form, but lets the caller pick the endpoint through isNew.
     */
    public static void toActivity(Activity context, String taskId, boolean isNew) {
        if (context != null) {
            Intent intent = new Intent(context, SendReceiptActivity.class);
            intent.putExtra("taskId", taskId);
            intent.putExtra("isNew", isNew);
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.slide_bottom_in, R.anim.fade_out);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Matches the slide_bottom_in used when opening, so the screen slides back down as it
        // closes.
        overridePendingTransition(0, R.anim.slide_to_bottom);
    }

}
