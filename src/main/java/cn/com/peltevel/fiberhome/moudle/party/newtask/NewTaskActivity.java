/*
 * Composes a new task for a party, or edits an existing one, and then passes the result to
 * SendNewTaskActivity. In new mode, initData fetches the topic list and then the type list from
 * the server. Picking from the list dialog sets taskPosition or typePosition, and when the dialog
 * closes its dismiss handler refreshes the labels and calls check(). check() caches the ids, name
 * and content and turns the "下一步" button on only when the form is complete. In edit mode the
 * topic, type and name are locked, so only the content and the attachments can change. Attachments
 * can come from bus events, the photo picker result or the widget's own change callback, and each
 * path ends in checkAttachState. A back press compares the screen with its starting state and asks
 * before it discards changes.
 */
package cn.com.peltevel.fiberhome.moudle.party.newtask;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyBaseAdapter;
import cn.com.peltevel.fiberhome.common.activity.PhotoMultiSelectActivity;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.TASK_TOPIC_LIST;
import cn.com.peltevel.fiberhome.http.request.TASK_TYPE_LIST;
import cn.com.peltevel.fiberhome.http.response.NewInfo;
import cn.com.peltevel.fiberhome.http.response.NewTaskResponse;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.me.photo.LocalMedia;
import cn.com.peltevel.fiberhome.moudle.party.task.Receiver;
import cn.com.peltevel.fiberhome.moudle.party.task.TaskInfo;
import cn.com.peltevel.fiberhome.moudle.party.task.attachment.AttachInfo;
import cn.com.peltevel.fiberhome.moudle.party.task.attachment.Attachment;
import cn.com.peltevel.fiberhome.moudle.party.task.attachment.AttachmentWidget;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.PhotoAndVideoChooseActivity;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.xclcharts.common.DensityUtil;

public class NewTaskActivity extends BaseActivity implements View.OnClickListener,KeyboardChangeListener.KeyBoardListener{
    private static final String EXTRA_PARTY_ID = "partyid";
    private static final String EXTRA_TASK_TYPE = "type";
    private static final String EXTRA_PARTY_TASKINFO = "taskInfo";
    private static final String EXTRA_PARTY_ATTACHMENTS = "attachments";
    private static final String EXTRA_PARTY_receivers = "receivers";

    /**
     * Request code for the photo picker. onActivityResult only handles results that carry this
     * code.
     */
    private static final int REQUEST_CODE_SELECT_PHOTOS = 14;
    /**
     * Upper bound on attachments. The photo and file pickers are given attachCount minus the
     * current count as their limit, and checkAttachState disables the attach button once five
     * items are present.
     */
    public static final int attachCount = 5;

    private Handler handler = new Handler();
    public ArrayList<LocalMedia> myImagePathList = new ArrayList<>();

    private String mPartyId;
    /**
     * Starts at -1 and is read from the intent extra. It is sent in both list requests, so it
     * decides which topics and types the server returns.
     */
    private int taskType = -1;//任务项目类型
    private List<NewTaskResponse.TaskInfo> topicList;
    private List<NewTaskResponse.TaskInfo> typeList;
    private Dialog dialog;
    private Dialog dlgMessageMenu;
    private TaskInfo taskInfo;
    private ArrayList<Attachment> attachments;
    private ArrayList<Receiver> receivers;

    private FrameLayout rootview;
    private EditText ev_task_name;
    private EditText et_task_content;

    private AttachmentWidget attachmentWidget;
    private TextView tv_num;
    private ImageView ic_attach;
    private View view_attach;
    private ScrollView scrollview;
    private TextView tv_task_theme;
    private TextView tv_task_type;

    private View view_task;
    private View view_type;

    private ImageView iv_type_icon;
    private ImageView iv_theme_icon;

    private TextView tv_type_hint;
    private TextView tv_theme_hint;
    private TextView tv_limit;


    private View view_task_theme;
    private View view_task_type;
    private View view_task_name;

    private LinearLayout view_view;

    private boolean isneedreceipt;  //创建任务是否需要回执
    private KeyboardChangeListener mKeyboardChangeListener;

    /**
     * Opens the screen in new-task mode. No task info is passed, so initData sees taskInfo as null
     * and loads the topic and type lists.
     */
    public static void startActivity(Context context, String partyid, int type) {
        Intent intent = new Intent(context, NewTaskActivity.class);
        intent.putExtra(EXTRA_PARTY_ID, partyid);
        intent.putExtra(EXTRA_TASK_TYPE, type);
        context.startActivity(intent);
    }

    /**
     * Opens the screen in edit mode with an existing task, its attachments and its receivers. The
     * type is read from taskInfo.type, so taskInfo must not be null here.
     */
    public static void startActivity(Context context, String partyid, TaskInfo taskInfo, ArrayList<Attachment> attachmentList,
                                     ArrayList<Receiver> receiverList) {
        Intent intent = new Intent(context, NewTaskActivity.class);
        intent.putExtra(EXTRA_PARTY_ID, partyid);
        intent.putExtra(EXTRA_PARTY_TASKINFO, taskInfo);
        intent.putExtra(EXTRA_PARTY_ATTACHMENTS, attachmentList);
        intent.putExtra(EXTRA_PARTY_receivers, receiverList);
        intent.putExtra(EXTRA_TASK_TYPE, taskInfo.type);
        context.startActivity(intent);
    }

    @Override
    protected int setContentViewResId() {
        // Event registration is switched on before the layout id is returned to the base class.
        setRegisterEvent(true);
        return R.layout.activity_newtask;
    }

    /**
     * Turns a picked item into attachments. Event type 1 becomes attachment kind 1 and type 2
     * becomes kind 2. Type 4 carries a list of chat messages: contenttype 9 becomes kind 5, with
     * the name and length parsed from the JSON content; contenttype 4 or 14 becomes kind 4;
     * contenttype 2 becomes kind 3. Any other event type or content type adds nothing, but the
     * state is still refreshed.
     */
    public void onEventMainThread(Event.AttachFileEvent event) {
        int type = event.type;
        if (type == 1) {
            NewInfo newInfo = (NewInfo) event.data;
            attachmentWidget.appendAttachment(new Attachment(1,newInfo));
        } else if (type == 2) {
            NewInfo newInfo = (NewInfo) event.data;
            attachmentWidget.appendAttachment(new Attachment(2,newInfo));
        } else if(type == 4){
            ArrayList<Chat> list = (ArrayList<Chat>)event.data;
            for (Chat temp : list) {
                if (temp.contenttype == 9){
                    // The file name and length are not plain fields here; they come from parsing
                    // the message content as JSON.
                    Chat.CommonFileInfo info = GsonUtils.fromJson(temp.content, Chat.CommonFileInfo.class);
                    attachmentWidget.appendAttachment(new Attachment(5,new AttachInfo(temp.fileurl,info.name,info.length,temp.content)));
                }else if (temp.contenttype == 4
                        || temp.contenttype == 14) {
                    attachmentWidget.appendAttachment(new Attachment(4, new AttachInfo(temp.fileurl,temp.content)));
                } else if (temp.contenttype == 2) {
                    attachmentWidget.appendAttachment(new Attachment(3, new AttachInfo(temp.fileurl,temp.content)));
                }
            }
        }
        checkAttachState();
        // The scroll is posted rather than run directly, so it happens after the new attachment
        // has been laid out and the view really reaches the bottom.
        handler.post(new Runnable() {
            @Override
            public void run() {
                scrollview.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /**
     * Syncs the attach button and counter with the widget's attachment count. With 0 to 4 items
     * the button stays enabled; at 5 it is disabled and its icon changes. The counter is blank at
     * zero, so an empty list shows no "0".
     */
    public void checkAttachState(){
        if(attachmentWidget.getAttachments().size() <= 4){
            view_attach.setEnabled(true);
            ic_attach.setBackgroundResource(R.drawable.ic_attach);
        }else{
            view_attach.setEnabled(false);
            ic_attach.setBackgroundResource(R.drawable.ic_acc);
        }
        if(attachmentWidget.getAttachments().size() > 0){
            tv_num.setText("" + attachmentWidget.getAttachments().size());
        }else{
            tv_num.setText("");
        }
    }
    /**
     * Filled in by check() and onBackPressed, then read by the "下一步" handler when it starts the
     * send screen.
     */
    private String name;
    private String content;
    private long taskid;
    private long typeid;

    /**
     * Index into topicList or typeList, or -1 when nothing is chosen. Index 0 is the "请选择"
     * placeholder, so a real choice is 1 or higher.
     */
    private int taskPosition = -1;
    private int typePosition = -1;
    @Override
    public void onBackPressed() {
        content = et_task_content.getText().toString().trim();
        // New mode: the screen closes without asking only if no topic or type is chosen, the name
        // and content are blank, and there are no attachments. For example, typing one letter in
        // the name brings up the discard prompt.
        if (taskInfo == null) {
            name = ev_task_name.getText().toString().trim();
            if ((taskPosition == -1) && (typePosition == -1) && TextUtils.isEmpty(name) && TextUtils.isEmpty(content)
                    && attachmentWidget.getAttachList().size() == 0) {
                finish();
            } else {
                dialog = DialogUtil.NewDialogBuidler.init().create((NewTaskActivity) context, false)
                        .setConfirmTeet("确定").setCancelText("取消").setContent("是否放弃新建该任务?")
                        .setCancelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        }).setConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                finish();
                            }
                        }).show();
            }
        } else {
            // Edit mode: the screen closes without asking only if the trimmed content equals the
            // original content and the attachment list matches the one passed in. Otherwise the
            // user must confirm before edits are dropped.
            if (taskInfo.content.equals(content) && equalList(attachmentWidget.getAttachList(), attachments)) {
                finish();
            } else {
                dialog = DialogUtil.NewDialogBuidler.init().create((NewTaskActivity) context, false)
                        .setConfirmTeet("确定").setCancelText("取消").setContent("已编辑了新的任务内容，是否放弃编辑")
                        .setCancelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        }).setConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                finish();
                            }
                        }).show();
            }
        }
    }

    /**
     * Returns true whenever either list is null. Otherwise the lists count as equal if their sizes
     * match and the first contains every element of the second. Order is ignored, so [a,b] equals
     * [b,a], and a match depends on the elements' equals.
     */
    public boolean equalList(List list1,List list2){
        if(list1 == null || list2 == null){
            return true;
        }
        if(list1.size() != list2.size()){
            return false;
        }else{
            return list1.containsAll(list2);
        }
    }
    @Override
    protected void initView() {
        view_view = (LinearLayout) getViewById(R.id.view_view);
        rootview = (FrameLayout) findViewById(R.id.rootview);
        tv_num = (TextView) findViewById(R.id.tv_num);
        view_attach = findViewById(R.id.view_attach);
        view_task = findViewById(R.id.view_task);
        view_type = findViewById(R.id.view_type);
        view_attach.setOnClickListener(this);
        ic_attach = (ImageView) findViewById(R.id.ic_attach);
        // The party id, type, task info, attachments and receivers all come from the intent extras
        // set by one of the two startActivity overloads.
        mPartyId = getIntent().getStringExtra(EXTRA_PARTY_ID);
        taskType = getIntent().getIntExtra(EXTRA_TASK_TYPE, -1);
        taskInfo = (TaskInfo) getIntent().getSerializableExtra(EXTRA_PARTY_TASKINFO);
        attachments = (ArrayList<Attachment>) getIntent().getSerializableExtra(EXTRA_PARTY_ATTACHMENTS);
        receivers = (ArrayList<Receiver>) getIntent().getSerializableExtra(EXTRA_PARTY_receivers);
        attachmentWidget = (AttachmentWidget) findViewById(R.id.attachment);
        attachmentWidget.setEditable(true);
        // Any change made inside the widget, such as removing an attachment, goes through
        // checkAttachState so the attach button and counter stay in step.
        attachmentWidget.setOnAttachmentsChangeListener(new AttachmentWidget.OnAttachmentsChangeListener() {
            @Override
            public void onChanged(int totalSize) {
                checkAttachState();
            }
        });
        scrollview = (ScrollView) findViewById(R.id.scrollview);
        // The "next" button forwards the fields that check() last cached. It starts half
        // transparent and disabled, and only check() turns it on.
        titleView.addRightText(this,new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SendNewTaskActivity.startActivity(NewTaskActivity.this,taskid,typeid,name,content,mPartyId,taskType,
                        attachmentWidget.getAttachList(),isneedreceipt,taskInfo,receivers);
            }
        },"下一步");
        titleView.getTextRight().setAlpha(0.5f);
        titleView.getTextRight().setEnabled(false);
        // The left cancel text runs the same path as the system back key, so both share the
        // discard prompt.
        titleView.addLeftTextMenu(this, R.string.cancel, 10, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        view_task_theme = findViewById(R.id.view_task_theme);
        view_task_type = findViewById(R.id.view_task_type);

        view_task_name = findViewById(R.id.view_task_name);
        tv_type_hint = (TextView) findViewById(R.id.tv_type_hint);
        tv_theme_hint = (TextView) findViewById(R.id.tv_theme_hint);
        iv_type_icon = (ImageView) findViewById(R.id.iv_type_icon);
        iv_theme_icon = (ImageView) findViewById(R.id.iv_theme_icon);
        ev_task_name = (EditText) findViewById(R.id.et_task_name);
        et_task_content = (EditText) findViewById(R.id.et_task_content);
        tv_task_theme = (TextView) findViewById(R.id.tv_task_theme);
        tv_task_type = (TextView) findViewById(R.id.tv_task_type);
        tv_limit = (TextView) findViewById(R.id.tv_limit);
        view_task_theme.setOnClickListener(this);
        view_task_type.setOnClickListener(this);
        ev_task_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Revalidates the form on every edit. An empty name uses the smaller 14 text size so
            // the hint shows; any text switches to 16.
            @Override
            public void afterTextChanged(Editable s) {
                check();
                if (s.length() == 0) {
                    ev_task_name.setTextSize(14);
                } else {
                    ev_task_name.setTextSize(16);
                }
            }
        });
        et_task_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable edit) {
                // The counter shows the current length over 500, for example "120/500". It turns
                // red above 500, and check() then keeps the button disabled.
                tv_limit.setText(edit.length() + "/500");

                if (edit.length() == 0) {
                    et_task_content.setTextSize(12);
                } else {
                    et_task_content.setTextSize(14);
                }
                if (edit.length() > 500) {
                    tv_limit.setTextColor(getResources().getColor(R.color.red_));
                } else {
                    tv_limit.setTextColor(Color.parseColor("#8e8e8e"));
                }
                check();
            }
        });

        // Once the content is longer than 135 characters, the parent scroll view is told not to
        // take the touch, so the edit text can scroll its own text. Returning false lets the edit
        // text still handle the event as usual.
        et_task_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (et_task_content.getText().length() > 135) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }

                return false;
            }
        });

        mKeyboardChangeListener = new KeyboardChangeListener(this);
        mKeyboardChangeListener.setKeyBoardListener(this);
    }

    @Override
    public void onKeyboardChange(boolean isShow, int keyboardHeight) {
        LogUtil.i("onKeyboardChange() called with: isShow = [" + isShow + "], keyboardHeight = [" + keyboardHeight + "]");

    }

    @Override
    protected void initData() {
        // Edit mode parses the task id from its string form and keeps the existing type id. It
        // hides the hint views, shows the stored topic, type and name as disabled light-gray
        // fields, and restores the content and attachments. Calling check() then sets the button
        // state for the loaded content.
        if (taskInfo != null) {
            titleView.setTitle("修改任务");
            taskid = Long.parseLong(taskInfo.taskid);
            typeid = taskInfo.typeid;
            view_task.setVisibility(View.GONE);
            view_type.setVisibility(View.GONE);
            tv_task_theme.setText(taskInfo.tasktopic);
            tv_task_type.setText(taskInfo.tasktype);
            ev_task_name.setText(taskInfo.taskname);
            tv_task_theme.setTextColor(Color.LTGRAY);
            tv_task_type.setTextColor(Color.LTGRAY);
            ev_task_name.setTextColor(Color.LTGRAY);
            tv_task_theme.setEnabled(false);
            tv_task_type.setEnabled(false);
            ev_task_name.setEnabled(false);
            et_task_content.setText(taskInfo.content);
            if (attachments != null) {
                for (Attachment attachment:attachments) {
                    attachmentWidget.appendAttachment(attachment);
                }
            }
            check();

            // Only the first three children of view_view are greyed; any nested groups inside them
            // are greyed in full.
            setBg(view_view,3);
        } else {
            // New mode fetches the topic list, and that request then chains to the type list.
            getTaskInfo(true);
        }
    }

    /**
     * Sets the text colour of text views in view_view to light gray. A len of 0 means every child,
     * which is the value used when recursing into nested groups, while a positive len limits the
     * top level to that many children.
     */
    private void setBg(ViewGroup view_view,int len){
        if(len == 0){
            len = view_view.getChildCount();
        }
        for (int i = 0; i < len; i++) {
            View view = view_view.getChildAt(i);
            if (view instanceof ViewGroup){
                setBg((ViewGroup) view,0);
            }else if (view instanceof TextView){
                ((TextView) view).setTextColor(Color.LTGRAY);
            }else if (view instanceof EditText){
                ((EditText)view).setTextColor(Color.LTGRAY);
            }
        }

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_attach:
                addFile();
                break;
            // The type and topic pickers open only after their lists have loaded and are not
            // empty. isTaskTheme tells the shared dialog and adapter which list and which
            // selection index to use.
            case R.id.view_task_type:
                if (typeList != null && typeList.size() != 0) {
                    isTaskTheme = false;
                    selectTaskThemeDialog();
                }
                break;
            case R.id.view_task_theme:
                if (topicList != null && topicList.size() != 0) {
                    isTaskTheme = true;
                    selectTaskThemeDialog();
                }
                break;
        }
    }

    /**
     * Builds a centered menu with a header and four sources. News and activity open
     * TaskInfosActivity, whose picks come back as AttachFileEvent. The album opens the photo
     * picker for a result. Local files open SelectFileActivity.
     */
    public void addFile() {

        List<DialogUtil.CenterMenuBuidler.Menu> menuList = new ArrayList<>();
        menuList.add(new DialogUtil.CenterMenuBuidler.Menu(true, "请选择附件类型"));
        menuList.add(new DialogUtil.CenterMenuBuidler.Menu("资讯", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dlgMessageMenu != null) {
                    dlgMessageMenu.dismiss();
                }
                TaskInfosActivity.toActivity(NewTaskActivity.this, 1, "资讯");
            }
        }));
        menuList.add(new DialogUtil.CenterMenuBuidler.Menu("活动", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dlgMessageMenu != null) {
                    dlgMessageMenu.dismiss();
                }
                TaskInfosActivity.toActivity(NewTaskActivity.this, 2, "活动");
            }
        }));

        menuList.add(new DialogUtil.CenterMenuBuidler.Menu("相册", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dlgMessageMenu != null) {
                    dlgMessageMenu.dismiss();
                }
                // The picker limit is a static field that is set just before launch. For example,
                // with two attachments already present the user can pick up to 3 more.
                PhotoMultiSelectActivity.DEFAULT_MAX_SELECTED_COUNT = attachCount-attachmentWidget.getAttachments().size();
                Intent i = new Intent(NewTaskActivity.this, PhotoAndVideoChooseActivity.class);
                i.putExtra("fromFeedback", true);
                i.putExtra("fromTask", true);
                startActivityForResult(i,REQUEST_CODE_SELECT_PHOTOS);
            }
        }));
        menuList.add(new DialogUtil.CenterMenuBuidler.Menu(getResources().getString(R.string.local_file), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dlgMessageMenu != null) {
                    dlgMessageMenu.dismiss();
                }
                SelectFileActivity.startActivity(NewTaskActivity.this,attachCount-attachmentWidget.getAttachments().size());
            }
        }));
        dlgMessageMenu = DialogUtil.CenterMenuBuidler.init(this).create(menuList, true, true).show();
    }

    private boolean isTaskTheme;
    /**
     * 选择任务主题/选择任务类型对话框
     */
    private void selectTaskThemeDialog() {

        View view = LayoutInflater.from(this).inflate(R.layout.layout_newtask, null);
        ListView listView = (ListView) view.findViewById(R.id.listview);
        // One dialog layout serves both pickers, and isTaskTheme decides whether the topic list or
        // the type list is shown.
        listView.setAdapter(new MyAdpater(this, isTaskTheme ? topicList : typeList));
        dialog = new Dialog(this, R.style.MenuDialogStyle2);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        // Closing the dialog, whether by picking or by tapping outside, updates the label for the
        // active list. A chosen topic or type hides its hint view and shows the name. Choosing a
        // type also copies its receipt flag. No selection clears the label and shows the hint
        // again. check() then re-evaluates the button.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (isTaskTheme) {
                    if (taskPosition != -1) {
                        view_task.setVisibility(View.GONE);
                        tv_task_theme.setText(topicList.get(taskPosition).name);
                    } else {
                        view_task.setVisibility(View.VISIBLE);
                        tv_task_theme.setText("");
                    }
                } else {
                    if (typePosition != -1) {
                        tv_task_type.setText(typeList.get(typePosition).name);
                        isneedreceipt = typeList.get(typePosition).isneedreceipt;
                        view_type.setVisibility(View.GONE);
                    } else {
                        view_type.setVisibility(View.VISIBLE);
                        tv_task_type.setText("");
                    }
                }

                check();
            }
        });
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width is the screen width minus 78 dp. Height is 47 dp per row plus 1 for up to 11 rows,
        // so 5 rows give 236 dp; longer lists are set to 519 dp.
        lp.width = BaseUtils.getScreenWidth(this) - BaseUtils.dip(78);
        if ((isTaskTheme ? topicList : typeList).size() <= 11) {
            lp.height = DensityUtil.dip2px(this, (isTaskTheme ? topicList : typeList).size() * 47 + 1);
        } else {
            lp.height = DensityUtil.dip2px(this, 519.0f);
        }
        window.setGravity(Gravity.CENTER);
        dialog.show();
    }

    /**
     * Shows one row per topic or type with a checkbox. Row 0 is the "请选择" placeholder: it has no
     * checkbox and tapping it closes the dialog without changing the selection.
     */
    class MyAdpater extends MyBaseAdapter<NewTaskResponse.TaskInfo> {

        public MyAdpater(Context context, List<NewTaskResponse.TaskInfo> list) {
            super(context);
            this.list = list;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_newtask_item,
                        null);
                convertView.setTag(holder);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.itemView = (RelativeLayout) convertView.findViewById(R.id.view_item);
                holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
            } else {
                holder = (Holder) convertView.getTag();
            }
            final NewTaskResponse.TaskInfo temp = getItem(position);
            // Tapping a real row toggles its checkbox. The checkbox listener below then records
            // the choice or clears it.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == 0) {
                        dialog.dismiss();
                    } else {
                        holder.checkbox.setChecked(!holder.checkbox.isChecked());
                    }
                }
            });
            // The old listener is removed before the checked state is restored. Otherwise a
            // recycled row being set to match taskPosition or typePosition would fire the listener
            // and change the selection.
            holder.checkbox.setOnCheckedChangeListener(null);
            if (isTaskTheme){
                if (position == taskPosition){
                    holder.checkbox.setChecked(true);
                }else{
                    holder.checkbox.setChecked(false);
                }
            }else{
                if (position == typePosition){
                    holder.checkbox.setChecked(true);
                }else{
                    holder.checkbox.setChecked(false);
                }
            }
            if (position == 0) {
                holder.checkbox.setVisibility(View.GONE);
            } else {
                holder.checkbox.setVisibility(View.VISIBLE);
            }
            // Checking a row stores its position and closes the dialog, so the dismiss handler
            // applies the choice. Unchecking resets the active index to -1.
            holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (isTaskTheme) {
                            taskPosition = position;
                        } else {
                            typePosition = position;
                        }
                        dialog.dismiss();
                    }else {
                        if (isTaskTheme) {
                            taskPosition = -1;
                        } else {
                            typePosition = -1;
                        }
                    }
                }
            });
            holder.tv_name.setText(temp.name);
            return convertView;
        }

        private class Holder {
            public TextView tv_name;
            public RelativeLayout itemView;
            public CheckBox checkbox;
        }

    }

    /**
     * 获取任务分类和任务主题
     * @param taskTheme true 时获取任务主题，之后再获取任务分类
     */
    public void getTaskInfo(final boolean taskTheme) {
        // When taskTheme is true, the loading dialog stays up across both requests. Only the type
        // request, or an empty or failed result, dismisses it.
        showLoadingDialog();
        // The same endpoint serves both lists; the request object sent for the current taskType
        // decides which list comes back.
        String requestString = gson.toJson(taskTheme ? new TASK_TOPIC_LIST(taskType) : new TASK_TYPE_LIST(taskType));
        MyHttpUtils.post(this, Servers.server_network_task, requestString, new MyHttpUtils.RequestCallback() {

            @Override
            public void success(String result) {
                if (result == null) {
                    dismissLoadingDialog();
                } else {
                    if (!taskTheme) {
                        dismissLoadingDialog();
                    }
                    LogUtil.i(context, result);
                    NewTaskResponse response = GsonUtils.fromJson(result,
                            NewTaskResponse.class);

                    if (response != null) {
                        if (response.code == 0) {
                            if (taskTheme) {
                                topicList = response.resultMap.topicList;
                                // A placeholder with id -1 is put at index 0, so list positions
                                // line up with the adapter rows. It also means taskPosition and
                                // typePosition index straight into these lists.
                                topicList.add(0, new NewTaskResponse.TaskInfo(-1L, "请选择"));
                            } else {
                                typeList = response.resultMap.typeList;
                                typeList.add(0, new NewTaskResponse.TaskInfo(-1L, "请选择"));
                            }
                            // The type request starts only after the topic list has been stored,
                            // so both lists are loaded in that order on a single loading dialog.
                            if (taskTheme) {
                                getTaskInfo(false);
                            }
                        } else {
                            if (taskTheme) {
                                dismissLoadingDialog();
                            }
                            ToastUtil.showShort(NewTaskActivity.this,
                                    response.message);
                        }
                    } else if (taskTheme) {
                        dismissLoadingDialog();
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SELECT_PHOTOS && resultCode == RESULT_OK && data != null) {
            // Each uploaded photo is appended as attachment kind 3, and the count is then
            // rechecked. An empty or missing list skips the upload and shows no loading dialog.
            ArrayList<LocalMedia> photoList = (ArrayList<LocalMedia>) data.getSerializableExtra("photo_list");
            if (photoList != null && photoList.size() != 0) {
                showLoadingDialog("上传图片");
                UploadUtils.uploadFiles(this, photoList, new UploadCallBacks() {

                    // Only the list callback adds attachments; this single-item callback takes no
                    // action.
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
                            attachmentWidget.appendAttachment(new Attachment(3,temp));
                        }
                        checkAttachState();
                    }
                });
            }
        }
    }

    /**
     * New mode needs a topic, a type and a non-blank trimmed name. It also caches the chosen ids
     * from the lists and the name for the send screen. Both modes then need trimmed content of 1
     * to 500 characters. For example, a name with 600 characters of content leaves the button at
     * half opacity and disabled.
     */
    private void check() {
        if (taskInfo == null) {
            if (taskPosition == -1 || typePosition == -1) {
                titleView.getTextRight().setAlpha(0.5f);
                titleView.getTextRight().setEnabled(false);
                return;
            }else {
                // Reading the ids here is safe only because both positions are not -1, so they
                // point at rows that are in the loaded lists.
                taskid = topicList.get(taskPosition).id;
                typeid = typeList.get(typePosition).id;
                name = ev_task_name.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    titleView.getTextRight().setAlpha(0.5f);
                    titleView.getTextRight().setEnabled(false);
                    return;
                }
            }
        }
        content = et_task_content.getText().toString().trim();
        if (TextUtils.isEmpty(content) || content.length() > 500) {
            titleView.getTextRight().setAlpha(0.5f);
            titleView.getTextRight().setEnabled(false);
        } else {
            titleView.getTextRight().setAlpha(1f);
            titleView.getTextRight().setEnabled(true);
        }
    }
}
