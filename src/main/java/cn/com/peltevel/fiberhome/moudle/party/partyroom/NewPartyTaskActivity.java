/*
 * Screen for creating a new branch task or editing an existing one, with name, content, a task
 * type, attachments, an offline-meeting choice and a set of related items. The static starters
 * pack the intent; initData unpacks it into a NewPartyTaskCtrl, which does the loading, checks,
 * dialogs and uploads while this class wires views and listeners to it. Edit mode is chosen when
 * the intent carries a task: name and type are locked and the fields prefilled. Attachments arrive
 * from a picker result or from event-bus events, and each change rechecks the attachment limit.
 * The title bar's next action hands the form to the controller, and an OK result from that step
 * finishes this screen with OK.
 */
package cn.com.peltevel.fiberhome.moudle.party.partyroom;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.http.response.NewInfo;
import cn.com.peltevel.fiberhome.http.response.TaskDetailTxResponse;
import cn.com.peltevel.fiberhome.im.chat.EmMessage2Chat;
import cn.com.peltevel.fiberhome.im.module.EaseMsgHelper;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.me.photo.LocalMedia;
import cn.com.peltevel.fiberhome.moudle.party.newtask.KeyboardChangeListener;
import cn.com.peltevel.fiberhome.moudle.party.newtask.UploadCallBacks;
import cn.com.peltevel.fiberhome.moudle.party.partyroom.ctrl.NewPartyTaskCtrl;
import cn.com.peltevel.fiberhome.moudle.party.partyroom.ctrl.RespCallback;
import cn.com.peltevel.fiberhome.moudle.party.task.Receiver;
import cn.com.peltevel.fiberhome.moudle.party.task.attachment.AttachInfo;
import cn.com.peltevel.fiberhome.moudle.party.task.attachment.Attachment;
import cn.com.peltevel.fiberhome.moudle.party.task.attachment.AttachmentWidget;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.LogUtil;

import com.hyphenate.chat.EMMessage;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class NewPartyTaskActivity extends BaseActivity implements View.OnClickListener {

    private static final String EXTRA_PARTY_ID = "partyid";
    private static final String EXTRA_PARTY_TASKINFO = "taskInfo";
    private static final String EXTRA_PARTY_ATTACHMENTS = "attachments";
    private static final String EXTRA_PARTY_receivers = "receivers";
    private static final String EXTRA_TASK_TYPE = "type";
    private static final String EXTRA_TASK_LEVEL = "level";
    /**
     * Public and static, so it is shared by every instance and readable from other classes;
     * parseIntentData overwrites it from the intent each time the screen starts, with -1 when
     * absent.
     */
    public static int level;
    /**
     * Request code for the local media picker opened by mCtrl.addFile; its result is uploaded in
     * onActivityResult.
     */
    private final int REQUEST_CODE_SELECT_PHOTOS = 14;
    /**
     * Request code passed to the next step; an OK result for it finishes this screen with OK too.
     */
    private final int REQUEST_CODE_FINISH = 20;

    /**
     * Main-thread handler used to defer scrolling until after new attachment views are laid out.
     */
    private Handler handler = new Handler();
    /**
     * 进入创建支部任务页面
     *
     * @param context
     * @param partyId     支部ID
     * @param type        任务关联类型
     * @param level       等级
     * @param requestCode 请求码
     */
    public static void startActivity(Activity context, String partyId, int type, int level, int requestCode) {
        // Create mode: no task is passed, so initData takes the loading branch, and the caller
        // gets a result through requestCode.
        Intent intent = new Intent(context, NewPartyTaskActivity.class);
        intent.putExtra(EXTRA_PARTY_ID, partyId);
        intent.putExtra(EXTRA_TASK_TYPE, type);
        intent.putExtra(EXTRA_TASK_LEVEL, level);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * 进入任务修改页面
     */
    public static void startActivity(Context context, String partyId, TaskDetailTxResponse.Task taskInfo, ArrayList<Attachment> attachments, ArrayList<Receiver> receivers, int type, int level) {
        // Edit mode: the task, its attachments and receivers travel as serializable extras, and
        // the screen is started without a request code, so no result reaches the caller.
        Intent intent = new Intent(context, NewPartyTaskActivity.class);
        intent.putExtra(EXTRA_PARTY_ID, partyId);
        intent.putExtra(EXTRA_PARTY_TASKINFO, taskInfo);
        intent.putExtra(EXTRA_PARTY_ATTACHMENTS, attachments);
        intent.putExtra(EXTRA_PARTY_receivers, receivers);
        intent.putExtra(EXTRA_TASK_TYPE, type);
        intent.putExtra(EXTRA_TASK_LEVEL, level);
        context.startActivity(intent);
    }

    private EditText mEtTaskName;
    private EditText mEtTaskContent;
    private TextView mTvTaskType;
    private View mVTaskType;
    private View mVAttach;
    private AttachmentWidget mAttachmentWidget;
    private View mVType;
    private ImageView mIvAttach;
    private TextView mTvNum;
    private LinearLayout mLl;
    private TagFlowLayout mAutoFlowLayout;
    private LinearLayout mLlRel;
    private NewPartyTaskCtrl mCtrl;
    private LinearLayout mLlMeet;
    private RadioGroup mRgMeet;
    private RadioButton mRbMeetNo;
    private TextView mTvLimit;
    private ScrollView mScrollview;

    public NewPartyTaskActivity() {
    }

    @Override
    protected int setContentViewResId() {
        setRegisterEvent(true);// 注册eventBus
        return R.layout.activity_new_party_task;
    }

    public void checkAttachState() {
        // Adding stays enabled while there are at most 4 attachments and turns off from the fifth:
        // 4 leaves it on, 5 disables it and swaps the icon.
        if (mAttachmentWidget.getAttachments().size() <= 4) {
            mVAttach.setEnabled(true);
            mIvAttach.setBackgroundResource(R.drawable.ic_attach);
        } else {
            mVAttach.setEnabled(false);
            mIvAttach.setBackgroundResource(R.drawable.ic_acc);
        }
        // The badge shows the count only when there is at least one attachment, and is cleared at
        // zero.
        if (mAttachmentWidget.getAttachments().size() > 0)
            //附件数量标志
            mTvNum.setText(mAttachmentWidget.getAttachments().size() + "");
        else
            mTvNum.setText("");
    }

    @Override
    public void onBackPressed() {
        // super is not called here; the controller's dialog gets the trimmed text and attachments
        // and decides what happens, and the cancel item in the title bar routes here too.
        String content = mEtTaskContent.getText().toString().trim();
        String name = mEtTaskName.getText().toString().trim();
        mCtrl.showBackPressedDialog(name, content, mAttachmentWidget.getAttachList(), this);
    }

    @Override
    protected void initView() {
        mAutoFlowLayout = (TagFlowLayout) findViewById(R.id.afl_rel);
        mLlRel = (LinearLayout) findViewById(R.id.ll_rel);

        mLl = getViewById(R.id.view_view);
        mTvNum = (TextView) findViewById(R.id.tv_num);
        mVAttach = findViewById(R.id.view_attach);
        mVType = findViewById(R.id.view_type);
        mIvAttach = (ImageView) findViewById(R.id.ic_attach);
        mAttachmentWidget = (AttachmentWidget) findViewById(R.id.attachment);
        mScrollview = (ScrollView) findViewById(R.id.scrollview);

        mVTaskType = findViewById(R.id.view_task_type);
        mEtTaskName = (EditText) findViewById(R.id.et_task_name);
        mEtTaskContent = (EditText) findViewById(R.id.et_task_content);
        mTvTaskType = (TextView) findViewById(R.id.tv_task_type);
        mTvLimit = (TextView) findViewById(R.id.tv_limit);
        mLlMeet = (LinearLayout) findViewById(R.id.ll_meet);
        mRgMeet = (RadioGroup) findViewById(R.id.rg_meet);
        mRbMeetNo = (RadioButton) findViewById(R.id.rb_meet_no);
    }

    @Override
    protected void initData() {
        // Order matters: parseIntentData creates mCtrl, which every later step here and in the
        // listeners uses, and initRight adds the next item, disabled, before any check() call
        // below touches the title bar.
        parseIntentData();
        initRight();// 标题栏 动态设置右侧文字
        initListener();

        TaskDetailTxResponse.Task taskInfo = mCtrl.getTaskInfo();
        ArrayList<Attachment> attachments = mCtrl.getAttachments();
        // The meeting choice is hidden altogether when mCtrl.isModule_0() is true.
        if (mCtrl.isModule_0()) {
            mLlMeet.setVisibility(View.GONE);
        }
        if (taskInfo != null) {// 如果是修改过来的
            // Editing: the meeting radio buttons are locked, and enableRadioGroup reads
            // mCtrl.getTaskInfo(), which is known to be non-null only in this branch.
            enableRadioGroup(mRgMeet, false);
            titleView.setTitle("修改任务");
            mVType.setVisibility(View.GONE);
            mTvTaskType.setText(taskInfo.taskType);
            mEtTaskName.setText(taskInfo.taskName);
            mTvTaskType.setTextColor(Color.LTGRAY);
            mEtTaskName.setTextColor(Color.LTGRAY);
            mTvTaskType.setEnabled(false);
            mEtTaskName.setEnabled(false);
            mEtTaskContent.setText(taskInfo.content);
            if (attachments != null) {
                for (Attachment attachment : attachments) {
                    mAttachmentWidget.appendAttachment(attachment);
                }
            }
            // The text setters above already fire the watchers, but check() runs once more after
            // the attachments are added so the next action reflects the whole prefilled form.
            check();
        } else {
            mCtrl.loadTaskInfo();// 加载任务信息
        }
        // Runs in both modes; the related-item tags are built only after the controller's load
        // reports success.
        mCtrl.loadRelevance(new RespCallback() {
            @Override
            public void success() {
                mCtrl.initAutoFlowLayout(mLlRel, mAutoFlowLayout);
            }
        });
    }

    private void parseIntentData() {
        // 从intent中获取数据
        String mPartyId = getIntent().getStringExtra(EXTRA_PARTY_ID);
        // A missing type falls back to 99 and is handed to the controller; a missing level becomes
        // -1 in the static field.
        int taskType = getIntent().getIntExtra(EXTRA_TASK_TYPE, 99);
        level = getIntent().getIntExtra(EXTRA_TASK_LEVEL, -1);

        TaskDetailTxResponse.Task taskInfo = (TaskDetailTxResponse.Task) getIntent().getSerializableExtra(EXTRA_PARTY_TASKINFO);
        ArrayList<Attachment> attachments = (ArrayList<Attachment>) getIntent().getSerializableExtra(EXTRA_PARTY_ATTACHMENTS);
        ArrayList<Receiver> receivers = (ArrayList<Receiver>) getIntent().getSerializableExtra(EXTRA_PARTY_receivers);

        // taskInfo, attachments and receivers are null in create mode, since that starter puts
        // none of these extras.
        mCtrl = new NewPartyTaskCtrl(this, mPartyId, taskType, taskInfo,
                attachments, receivers);
    }

    private void initRight() {
        titleView.addRightText(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The offline flag is true unless the no button is checked, so a group with
                // neither button checked counts as offline.
                mCtrl.onNextClick(NewPartyTaskActivity.this,
                        mAttachmentWidget.getAttachList(),
                        !mRbMeetNo.isChecked(),// 是否线下会议
                        mAutoFlowLayout.getSelectedList(),
                        REQUEST_CODE_FINISH);
            }
        }, "下一步");
        // The next item starts dimmed and disabled; only mCtrl.check, called through check(), is
        // given the title bar afterwards.
        titleView.getTextRight().setAlpha(0.5f);
        titleView.getTextRight().setEnabled(false);
        titleView.addLeftTextMenu(this, R.string.cancel, 10,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
    }

    private void initListener() {
        mVAttach.setOnClickListener(this);// 选择附件
        mVTaskType.setOnClickListener(this);// 选择主题
        mAttachmentWidget.setEditable(true);//设置附件编辑状态
        mAttachmentWidget.setOnAttachmentsChangeListener(new AttachmentWidget.OnAttachmentsChangeListener() {
            @Override
            public void onChanged(int totalSize) {
                checkAttachState();
            }
        });

        mEtTaskName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                check();
                // Empty fields use a smaller text size, which also sizes the hint, and switch to
                // the larger size once text is typed.
                if (s.length() == 0) {
                    mEtTaskName.setTextSize(14);
                } else {
                    mEtTaskName.setTextSize(16);
                }
            }
        });

        mEtTaskContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable edit) {
                // The counter uses the raw length, spaces included, while check() works on trimmed
                // text; past 500 the counter turns red, e.g. 501 characters show 501/500 in red.
                mTvLimit.setText(edit.length() + "/500");
                if (edit.length() == 0) {
                    mEtTaskContent.setTextSize(12);
                } else {
                    mEtTaskContent.setTextSize(14);
                }
                if (edit.length() > 500) {
                    mTvLimit.setTextColor(getResources().getColor(R.color.red_));
                } else {
                    mTvLimit.setTextColor(Color.parseColor("#8e8e8e"));
                }
                check();
            }
        });

        mEtTaskContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning false lets the EditText still handle the touch normally; the length is
                // read from the live text on every touch event.
                if (mEtTaskContent.getText().length() > 135) { // 内容超过135个字时由输入框自己处理滑动
                    v.getParent().requestDisallowInterceptTouchEvent(true); // 通知其父控件别碍事
                }
                return false;
            }
        });

        // 监听键盘弹出
        KeyboardChangeListener mKeyboardChangeListener = new KeyboardChangeListener(this);
        // The keyboard listener only logs; nothing in the layout changes with the keyboard here.
        mKeyboardChangeListener.setKeyBoardListener(new KeyboardChangeListener.KeyBoardListener() {
            @Override
            public void onKeyboardChange(boolean isShow, int keyboardHeight) {
                LogUtil.i("onKeyboardChange() called with: isShow = [" + isShow + "], keyboardHeight = [" + keyboardHeight + "]");
            }
        });
    }

    /**
     * 设置RadioGroup中的选项是否可用
     *
     * @param testRadioGroup radioGroup
     * @param enabled        是否可用
     */
    private void enableRadioGroup(RadioGroup testRadioGroup, boolean enabled) {
        // Besides enabling or disabling the buttons, this selects the yes button when the stored
        // task has isOffline equal to 1; any other value leaves the group's current check.
        if (mCtrl.getTaskInfo().isOffline == 1) { // 线下会议
            testRadioGroup.check(R.id.rb_meet_yes);
        }
        for (int i = 0; i < testRadioGroup.getChildCount(); i++) {
            testRadioGroup.getChildAt(i).setEnabled(enabled);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_attach://选择附件
                mCtrl.addFile(this, REQUEST_CODE_SELECT_PHOTOS, mAttachmentWidget.getAttachments().size());
                break;
            case R.id.view_task_type:
                if (mCtrl.getTaskInfo() == null) {// 修改任务时类型不可更改
                    selectTaskThemeDialog();
                }
                break;
        }
    }

    private void selectTaskThemeDialog() {
        mCtrl.selectTaskThemeDialog(this, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // A type position of -1 means no type was chosen when the dialog closed, so mVType
                // is shown again and the label cleared.
                if (mCtrl.getTypePosition() != -1) {
                    mTvTaskType.setText(mCtrl.getType().name);
                    mVType.setVisibility(View.GONE);
                } else {
                    mVType.setVisibility(View.VISIBLE);
                    mTvTaskType.setText("");
                }
                check();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SELECT_PHOTOS) {// 选择文件本地
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // The picker returns its choices under the photo_list key; a cancelled pick,
                    // missing data or empty list leaves everything unchanged and no loading dialog
                    // is shown.
                    ArrayList<LocalMedia> photoList = (ArrayList<LocalMedia>) data.getSerializableExtra("photo_list");
                    if (photoList == null || photoList.size() == 0) {
                        return;
                    }
                    showLoadingDialog("上传图片");
                    // Only the list form of success appends attachments; the single-item success
                    // is left empty, and both error and list success close the loading dialog.
                    mCtrl.uploadFiles(this, photoList, new UploadCallBacks() {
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
                            for (AttachInfo temp : attachInfos) {
                                // Uploaded files are added as attachment kind 3, the same kind
                                // used for forwarded image messages below.
                                mAttachmentWidget.appendAttachment(new Attachment(3, temp));
                            }
                            checkAttachState();
                        }
                    });
                }
            }
        }
        // Checked separately from the picker branch, so a finished next step closes this screen
        // and passes OK up to whoever started it for a result.
        if (requestCode == REQUEST_CODE_FINISH && resultCode == RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * 检查是否可以进行下一步
     */
    private void check() {
        // Trimmed text is passed, so leading and trailing spaces never reach the controller's
        // check; a name of only spaces arrives as an empty string.
        String name = mEtTaskName.getText().toString().trim();
        String content = mEtTaskContent.getText().toString().trim();
        mCtrl.check(name, content, titleView);
    }

    /**
     * 通过event获取到附件信息
     */
    public void onEventMainThread(Event.AttachFileEvent event) {
        // Event types 1 and 2 carry a NewInfo added as attachment kind 1 or 2; type 4 carries
        // forwarded chat messages; any other type adds nothing but still rechecks and scrolls.
        int type = event.type;
        if (type == 1) {
            NewInfo newInfo = (NewInfo) event.data;
            mAttachmentWidget.appendAttachment(new Attachment(1, newInfo));
        } else if (type == 2) {
            NewInfo newInfo = (NewInfo) event.data;
            mAttachmentWidget.appendAttachment(new Attachment(2, newInfo));
        } else if (type == 4) {// 转发聊天记录
            ArrayList<EMMessage> list = (ArrayList<EMMessage>) event.data;

            for (EMMessage temp : list) {
                // Each message is converted to a local type and its custom JSON content parsed
                // into the matching info class; message types other than 9, 4, 14 and 2 are
                // skipped.
                int msgType = EaseMsgHelper.convertMsgType2Local(temp);
                String content = EaseMsgHelper.getCustomContent(temp);
                if (msgType == 9) {// 文件
                    EaseMsgHelper.FileInfo file = GsonUtils.fromJson(content, EaseMsgHelper.FileInfo.class);
                    // File attachments keep remote URL, name and size; the video and image
                    // attachments below keep only the URL and the converted extension.
                    mAttachmentWidget.appendAttachment(new Attachment(5, new AttachInfo(file.remoteUrl, file.name, file.size, EmMessage2Chat.convertMsgExtension(msgType, content))));
                } else if (msgType == 4 || msgType == 14) {// 视频
                    EaseMsgHelper.VideosInfo video = GsonUtils.fromJson(content, EaseMsgHelper.VideosInfo.class);
                    mAttachmentWidget.appendAttachment(new Attachment(4, new AttachInfo(video.remoteUrl, EmMessage2Chat.convertMsgExtension(msgType, content))));
                } else if (msgType == 2) {// 图片
                    EaseMsgHelper.ImageInfo imageInfo = GsonUtils.fromJson(content, EaseMsgHelper.ImageInfo.class);
                    mAttachmentWidget.appendAttachment(new Attachment(3, new AttachInfo(imageInfo.remoteUrl, EmMessage2Chat.convertMsgExtension(msgType, content))));
                }
            }
        }
        // Runs for every event type so the add button and badge follow the new count, e.g. a fifth
        // attachment disables adding.
        checkAttachState();
        // Posted rather than run directly so the scroll happens after the appended attachment
        // views are measured, letting the bottom include them.
        handler.post(new Runnable() {
            @Override
            public void run() {
                mScrollview.fullScroll(ScrollView.FOCUS_DOWN);//滚动为底部
            }
        });
    }
}
