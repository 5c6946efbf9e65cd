/*
 * Collects the receivers, deadline and receipt setting for a task, then posts a SEND_TASK request
 * that either creates a task or, when a TaskInfo was passed in, modifies that task. startActivity
 * packs every input into Intent extras. initView builds the title menu and pickers and sets a
 * default deadline. initData reads the extras and, in modify mode, overwrites that deadline with
 * the task's own. The mSelect fields and mSelectedReceivers are shared: pickers validate against
 * the former, and the latter drives the receiver label, the send button and the request. initData
 * writes to views that initView looks up, so it needs initView to have run first.
 */
package cn.com.peltevel.fiberhome.moudle.party.newtask;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.view.wheel.widget.DatePickerDialog;
import cn.com.peltevel.fiberhome.common.view.wheel.widget.TimePickerDialog;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Attach;
import cn.com.peltevel.fiberhome.http.request.SEND_TASK;
import cn.com.peltevel.fiberhome.http.response.PartyRecandStrucResponse;
import cn.com.peltevel.fiberhome.http.response.ResponseCommon;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.party.PartyMemberWorldActivity;
import cn.com.peltevel.fiberhome.moudle.party.task.Receiver;
import cn.com.peltevel.fiberhome.moudle.party.task.TaskDetailActivity;
import cn.com.peltevel.fiberhome.moudle.party.task.TaskInfo;
import cn.com.peltevel.fiberhome.moudle.party.task.attachment.Attachment;
import cn.com.peltevel.fiberhome.moudle.party.taskreceiver.SelectedReceiverActivity;
import cn.com.peltevel.fiberhome.moudle.party.taskreceiver.TaskReceiverActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.searchChats.CalendarUtils;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SendNewTaskActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code shared by both receiver pickers; onActivityResult only accepts results carrying
     * it.
     */
    private static final int REQUEST_CODE_SELECT_RECEIVERS = 0x65;
    private static final String EXTRA_PARTY_ID = "partyid";

    private ToggleButton toggle_new_msg;
    private TextView tv_select_receiver;
    private Button rightMenu;
    private TextView tv_desc;
    private TextView tv_select_count;
    private TextView tv_select_date;
    private TextView tv_select_time;
    private ImageView img_select_flag;
    private long taskid;
    private long typeid;
    private String name;
    private String content;
    private String mPartyId;
    /**
     * Current receiver choice, replaced as a whole on each picker result; each bean's ischild
     * decides whether it is sent as a person or as a whole party.
     */
    private ArrayList<PartyRecandStrucResponse.PartyReceiverBean> mSelectedReceivers = new ArrayList<>();
    private Dialog dialog;
    /**
     * Deadline parts; the month is 1-based here, so it is reduced by one before every
     * CalendarUtils check.
     */
    private int mSelectYear;
    private int mSelectMonth;
    private int mSelectDay;
    private int mSelectHour;
    private int mSelectMinute;
    /**
     * Stays -1 when the launching Intent carries no "type" extra.
     */
    private int taskType = -1;
    /**
     * Non-null only in modify mode; it switches the confirm dialog, the request's msgId and the
     * screen opened after success.
     */
    private TaskInfo taskInfo;
    private ArrayList<Attachment> attachments;
    private ArrayList<Receiver> receivers;

    /**
     *
     * @param context
     * @param taskid     NOTE:只有创建任务的时候才会用到
     * @param typeid     NOTE:只有创建任务的时候才会用到
     */
    public static void startActivity(Context context, long taskid, long typeid, String name, String content, String partyId, int taskType, ArrayList<Attachment> attachments,boolean isneedreceipt, TaskInfo taskInfo, ArrayList<Receiver> receivers) {
        // Each key written here is read back by initData, except "isneedreceipt", which initView
        // reads; renaming one side alone makes that value fall back to its default.
        Intent intent = new Intent(context, SendNewTaskActivity.class);
        intent.putExtra("partyid", partyId);
        intent.putExtra("type", taskType);
        intent.putExtra("taskid", taskid);
        intent.putExtra("typeid", typeid);
        intent.putExtra("isneedreceipt", isneedreceipt);
        intent.putExtra("attachments", attachments);
        intent.putExtra("name", name);
        intent.putExtra("content", content);
        intent.putExtra("taskInfo", taskInfo);
        intent.putExtra("receivers", receivers);
        context.startActivity(intent);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_newtask_send;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        // In modify mode the send menu first asks for confirmation and only calls sendTask on
        // confirm; in create mode it sends at once.
        rightMenu = titleView.createTextMenu(this, R.string.send, 10, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (taskInfo != null) {
                    dialog = DialogUtil.NewDialogBuidler.init().create(((SendNewTaskActivity) context), false).setConfirmTeet("确定").setCancelText("取消").setContent("任务内容已修改，确定重新发送此任务").setCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }).setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            sendTask();
                        }

                    }).show();
                } else {
                    sendTask();
                }
            }
        });
        titleView.addRightMenu(rightMenu);
        toggle_new_msg = (ToggleButton) findViewById(R.id.toggle_new_msg);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        tv_desc.setText("关闭后，任务接收人不需要提交文字或者附件回执。");
        toggle_new_msg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tv_desc.setText("开启后，任务接收人需要提交文字或者附件回执。");
                } else {
                    tv_desc.setText("关闭后，任务接收人不需要提交文字或者附件回执。");
                }
            }
        });
        // The listener is registered above so that a true extra also switches the description; a
        // false extra causes no change, and the off-state text set earlier already matches.
        toggle_new_msg.setChecked(getIntent().getBooleanExtra("isneedreceipt", false));
        img_select_flag = (ImageView) findViewById(R.id.img_flag);
        tv_select_count = (TextView) findViewById(R.id.tx_rec_count);
        tv_select_receiver = (TextView) findViewById(R.id.tv_task_receiver);
        tv_select_date = (TextView) findViewById(R.id.tv_select_date);
        tv_select_time = (TextView) findViewById(R.id.tv_select_time);
        // The shared layout's remind date is the branch tasks' own; office tasks send none.
        findViewById(R.id.et_remindDate).setVisibility(View.GONE);
        tv_select_date.setOnClickListener(this);
        tv_select_time.setOnClickListener(this);
        findViewById(R.id.view_task_receive).setOnClickListener(this);
        // With the list still empty this shows the add icon and disables the send menu, so it must
        // run after rightMenu and the receiver views are assigned.
        updateSelectReciversName();

        // Default deadline: today 17:30, or tomorrow 17:30 if that has passed
        Calendar offCal = Calendar.getInstance();
        // Traced: opened at 16:00 the deadline is today 17:30; opened at 18:00 it is tomorrow
        // 17:30. Seconds and milliseconds come from each getInstance call, not from zero.
        offCal.set(Calendar.HOUR_OF_DAY, 17);
        offCal.set(Calendar.MINUTE, 30);
        long offTime = offCal.getTimeInMillis();
        Calendar current = Calendar.getInstance();
        long currTime = current.getTimeInMillis();
        Calendar deadlineCal;
        if (currTime < offTime) {
            deadlineCal = offCal;
        } else {
            Calendar nextCal = Calendar.getInstance();
            nextCal.add(Calendar.DAY_OF_YEAR, 1);
            nextCal.set(Calendar.HOUR_OF_DAY, 17);
            nextCal.set(Calendar.MINUTE, 30);
            deadlineCal = nextCal;
        }
        mSelectYear = deadlineCal.get(Calendar.YEAR);
        // Calendar months are 0-based, so one is added to keep the stored month in calendar form.
        mSelectMonth = deadlineCal.get(Calendar.MONTH) + 1;
        mSelectDay = deadlineCal.get(Calendar.DAY_OF_MONTH);
        mSelectHour = deadlineCal.get(Calendar.HOUR_OF_DAY);
        mSelectMinute = deadlineCal.get(Calendar.MINUTE);
        // Month and day are not zero-padded here, unlike the modify-mode text, and sendTask sends
        // this label text as the date.
        tv_select_date.setText(mSelectYear + "/" + mSelectMonth + "/" + mSelectDay);
        tv_select_time.setText(mSelectHour + ":" + mSelectMinute);
    }


    /**
     * Shows at most three names joined by commas, appends "..." when there are more, and enables
     * the send menu only while at least one receiver is chosen. Traced: A,B,C,D gives "A,B,C...";
     * A,B gives "A,B"; an empty list gives "" and a disabled, grey menu.
     */
    private void updateSelectReciversName() {
        StringBuffer buffer = new StringBuffer("");
        int count = mSelectedReceivers.size();
        if (count != 0) {
            img_select_flag.setImageResource(R.drawable.ic_xq);
            int i = 0;
            for (PartyRecandStrucResponse.PartyReceiverBean bean : mSelectedReceivers) {
                buffer.append(bean.name);
                // Stopping right after the third name leaves no trailing comma, so the "..."
                // follows it directly.
                if (++i == 3) {
                    break;
                } else if (i < count) {
                    buffer.append(",");
                }
            }
            if (count > 3) {
                buffer.append("...");
            }
        } else {
            img_select_flag.setImageResource(R.drawable.ic_add_blue2);
        }
        tv_select_receiver.setText(buffer.toString());
        rightMenu.setEnabled(count != 0);
        rightMenu.setTextColor(count != 0 ? Color.BLACK : Color.LTGRAY);
    }

    @Override
    protected void initData() {
        // Missing id extras become -1, which sendTask then sends as the string "-1" in create
        // mode.
        taskid = getIntent().getLongExtra("taskid", -1);
        typeid = getIntent().getLongExtra("typeid", -1);
        name = getIntent().getStringExtra("name");
        content = getIntent().getStringExtra("content");
        mPartyId = getIntent().getStringExtra("partyid");
        // Unchecked casts; an extra that is absent yields null, which sendTask checks for
        // attachments only.
        attachments = (ArrayList<Attachment>) getIntent().getSerializableExtra("attachments");
        taskInfo = (TaskInfo) getIntent().getSerializableExtra("taskInfo");
        receivers = (ArrayList<Receiver>) getIntent().getSerializableExtra("receivers");
        taskType = getIntent().getIntExtra("type", -1);

        // Modify mode expects enddate as "yyyy-MM-dd HH:mm..." with at least 16 characters; a
        // shorter value throws. The mSelect fields are set from it, so picker checks pair a new
        // date or time with the shown deadline.
        if (taskInfo != null) {
            toggle_new_msg.setChecked(taskInfo.isneedreceipt);
            // Turns "yyyy-MM-dd" into "yyyy/MM/dd" for the label; sendTask turns the slashes back
            // into dashes.
            tv_select_date.setText(taskInfo.enddate.substring(0, 10).replaceAll("-", "/"));
            tv_select_time.setText(taskInfo.enddate.substring(11, 16));
            mSelectYear = Integer.parseInt(taskInfo.enddate.substring(0, 4));
            mSelectMonth = Integer.parseInt(taskInfo.enddate.substring(5, 7));
            mSelectDay = Integer.parseInt(taskInfo.enddate.substring(8, 10));
            mSelectHour = Integer.parseInt(taskInfo.enddate.substring(11, 13));
            mSelectMinute = Integer.parseInt(taskInfo.enddate.substring(14, 16));
        }
    }

    @Override
    public void onClick(View v) {
        // With no receivers chosen the full picker opens, otherwise the editor for the current
        // choice; both answer through REQUEST_CODE_SELECT_RECEIVERS.
        switch (v.getId()) {
            case R.id.view_task_receive: {
                if (mSelectedReceivers.size() == 0) {
                    TaskReceiverActivity.startActivityForResult(this, REQUEST_CODE_SELECT_RECEIVERS, mPartyId, taskType);
                } else {
                    SelectedReceiverActivity.startActivityForResult(this, REQUEST_CODE_SELECT_RECEIVERS, mPartyId, taskType, mSelectedReceivers);
                }
            }
            break;

            case R.id.tv_select_date:
                // The dialog starts from whatever the date label shows, default or modify-mode
                // value.
                DatePickerDialog mChangeBirthDialog = new DatePickerDialog(this, tv_select_date.getText().toString());
                mChangeBirthDialog.show();
                mChangeBirthDialog.setDatePickListener(new DatePickerDialog.OnDatePickListener() {
                    @Override
                    public void onClick(String year, String month, String day) {
                        // The picked date is checked together with the stored hour and minute; if
                        // that moment is before now, a toast is shown and the fields and label
                        // stay unchanged.
                        if (!CalendarUtils.isBeforeCurrentTime(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day), mSelectHour, mSelectMinute)) {
                            mSelectYear = Integer.parseInt(year);
                            mSelectMonth = Integer.parseInt(month);
                            mSelectDay = Integer.parseInt(day);
                            tv_select_date.setText(year + "/" + month + "/" + day);
                        } else
                            ToastUtil.showShort(SendNewTaskActivity.this, "所选时间不能小于当前时间");
                    }
                });
                break;
            case R.id.tv_select_time:
                TimePickerDialog mChangeTimeDialog = new TimePickerDialog(this, tv_select_time.getText().toString());
                mChangeTimeDialog.show();
                mChangeTimeDialog.setTimePickListener(new TimePickerDialog.OnTimePickListener() {
                    @Override
                    public void onClick(String hour, String minute) {
                        // Mirrors the date check: the picked time is paired with the stored date,
                        // and only a moment not before now is kept.
                        if (!CalendarUtils.isBeforeCurrentTime(mSelectYear, mSelectMonth - 1, mSelectDay, Integer.parseInt(hour), Integer.parseInt(minute))) {
                            mSelectHour = Integer.parseInt(hour);
                            mSelectMinute = Integer.parseInt(minute);
                            tv_select_time.setText(hour + ":" + minute);
                        } else
                            ToastUtil.showShort(SendNewTaskActivity.this, "所选时间不能小于当前时间");
                    }
                });
                break;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or a different request code leaves the current choice untouched.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_SELECT_RECEIVERS) {
            ArrayList<PartyRecandStrucResponse.PartyReceiverBean> choosed = (ArrayList<PartyRecandStrucResponse.PartyReceiverBean>) data.getSerializableExtra("selectReceivers");
            mSelectedReceivers.clear();
            mSelectedReceivers.addAll(choosed);
            updateSelectReciversName();
        }
    }

    private void sendTask() {
        // Sending stops with a toast when no receiver is chosen, before any request is built.
        if (mSelectedReceivers.size() == 0) {
            ToastUtil.showShort("请选择接受人");
            return;
        }


        List<SEND_TASK.Receiver> list = new ArrayList<>();
        List<String> selectPartyIds = new ArrayList<>();
        LogUtil.error("receive cnt:" + mSelectedReceivers.size());
        // Beans with ischild 0 become individual receivers keyed by party and user id; any other
        // value sends only the bean's partyid, in partyIds.
        for (PartyRecandStrucResponse.PartyReceiverBean bean : mSelectedReceivers) {
            if (0 == bean.ischild) {
                list.add(new SEND_TASK.Receiver(bean.partyid, bean.userid));
            } else {
                selectPartyIds.add(bean.partyid);
            }
        }

        String date = tv_select_date.getText().toString().trim();
        String time = tv_select_time.getText().toString().trim();
        // An empty date or time label ends the send silently, with no toast and no request.
        if (TextUtils.isEmpty(date) || TextUtils.isEmpty(time)) {
            return;
        }
        // The label "yyyy/M/d" becomes "yyyy-M-d", and endDate below becomes "yyyy-M-d HH:mm:00".
        date = date.replaceAll("/", "-");

        SEND_TASK request = new SEND_TASK();
        request.id = mPartyId;
        // Modify mode identifies the task by taskInfo.taskid and leaves name, typeId and topicId
        // unset; create mode sends the taskid and typeid extras as topicId and typeId.
        if (taskInfo != null) {
            request.msgId = "MODIFY_TASK";
            request.taskId = taskInfo.taskid;
        } else {
            request.name = name;
            request.typeId = String.valueOf(typeid);
            request.topicId = String.valueOf(taskid);
        }
        request.type = taskType;
        request.content = content;
        request.endDate = date + " " + time + ":00";
        request.receiverList = list;
        request.partyIds = selectPartyIds;
        request.isNeedReceipt = toggle_new_msg.isChecked();

        // taskAttachList is only set when there is at least one attachment; each Attachment
        // contributes its own Attach object.
        if (attachments != null && attachments.size() > 0) {
            List<Attach> taskAttachList = new ArrayList<>();
            for (Attachment attach : attachments) {
                taskAttachList.add(attach.getAttach());
            }
            request.taskAttachList = taskAttachList;
        }
        // The loading dialog opened here is closed in onFinish.
        showLoadingDialog();
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_task, false);
        yqNetWork.postRequest(true, true, request, new YQNetCallBack<ResponseCommon>() {
            @Override
            public void onSuccess(ResponseCommon common) {
                // Both outcomes post a TaskListRefreshEvent with 4. CLEAR_TOP with SINGLE_TOP
                // brings back an existing detail or member-world screen and finishes the screens
                // above it, including this one.
                if (taskInfo != null) {
                    EventBus.getDefault().post(new Event.TaskListRefreshEvent(4, ""));
                    Intent intent = new Intent(SendNewTaskActivity.this, TaskDetailActivity.class);
                    intent.putExtra("taskId", taskInfo.taskid);
                    intent.putExtra("userTaskId", taskInfo.usertaskid);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                } else {

                    EventBus.getDefault().post(new Event.TaskListRefreshEvent(4, ""));
                    Intent intent = new Intent(SendNewTaskActivity.this, PartyMemberWorldActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    // Only create mode shows a success toast.
                    ToastUtil.showShort("发送成功");
                }
            }

            @Override
            public void onError(int code, String message) {
                // Errors go to the base callback's handling; no retry happens here.
                super.onError(code, message);
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }

            @Override
            public ResponseCommon parse(String json) {
                // The whole reply body is parsed as a ResponseCommon with Gson.
                return GsonUtils.fromJson(json, ResponseCommon.class);
            }
        });

    }
}
