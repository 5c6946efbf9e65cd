/*
 * Lets a user compose and send a task, or resend an edited one, after the task's name, content,
 * type and attachments have been passed in through startActivity. initIntentData reads those
 * extras, and initData fills in default values or the edited task's values. The user picks
 * receivers in other screens, and their results come back through onActivityResult, which
 * refreshes the receiver label and the send button through updateFlag. Type 99 tasks are addressed
 * to parties (selectedTxList, mSelectedPartyIds), while other types use individual receivers
 * (mSelectedReceivers). The send button runs sendTask, which checks the reminder days against the
 * deadline, posts a SEND_TASK_TX and then notifies listeners through EventBus.
 */
package cn.com.peltevel.fiberhome.moudle.party.partyroom;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import cn.com.peltevel.fiberhome.http.request.GET_PARTY_TX;
import cn.com.peltevel.fiberhome.http.request.SEND_TASK_TX;
import cn.com.peltevel.fiberhome.http.response.GetPartyTxResp;
import cn.com.peltevel.fiberhome.http.response.PartyRecandStrucResponse;
import cn.com.peltevel.fiberhome.http.response.ResponseCommon;
import cn.com.peltevel.fiberhome.http.response.TaskDetailTxResponse;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.party.partyroom.adapter.PartyTxAdapter;
import cn.com.peltevel.fiberhome.moudle.party.task.Receiver;
import cn.com.peltevel.fiberhome.moudle.party.task.attachment.Attachment;
import cn.com.peltevel.fiberhome.moudle.quanzi.searchChats.CalendarUtils;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xclcharts.common.DensityUtil;

/**
 * 创建， 发送，修改 新的 支委会 任务
 */
public class NewSendTaskActivity extends BaseActivity implements View.OnClickListener {

  /**
   * Intent key for the sender's party id, shared by startActivity and initIntentData so the two
   * stay in step.
   */
  private static final String EXTRA_PARTY_ID = "partyid";


  private ToggleButton toggle_new_msg;
  private RelativeLayout toggle_view;
  private TextView tv_desc;
  private TextView tv_select_count;
  private Button rightMenu;
  private EditText et_remindDate;

  private ImageView img_select_flag;

  //接收人
  private TextView tv_select_receiver;

  //时间
  private TextView tv_select_date, tv_select_time;

  /**
   * Party list filled by loadPartyTx when a request returns code 0, and shown by
   * showPartySelectDialog, which calls size() on it and so needs it loaded first.
   */
  private List<GetPartyTxResp.ResultMapBean.ObjBean> mPartyTxList;

  // 选择的任务接收人
  private ArrayList<PartyRecandStrucResponse.PartyReceiverBean> mSelectedReceivers = new ArrayList<>();
  // 选择的教研室接收人
  private ArrayList<GetPartyTxResp.ResultMapBean.ObjBean> selectedTxList = new ArrayList<>();
  /**
   * Rebuilt from selectedTxList each time updatePartySelectName runs, and sent as partyIds for
   * type 99 tasks; it stays null until that method first runs.
   */
  private ArrayList<Long> mSelectedPartyIds;

  /**
   * Request codes that let onActivityResult tell a person-receiver result apart from a party
   * result.
   */
  private static final int REQUEST_CODE_SELECT_RECEIVERS = 101;
  private static final int REQUEST_CODE_SELECT_PARTYS = 102;


  /**
   * Deadline parts: the month is 1-based (initCalendar adds one to Calendar.MONTH) and the hour is
   * 0-23; the pickers check against these parts before changing them.
   */
  private int mSelectYear;
  private int mSelectMonth;
  private int mSelectDay;
  private int mSelectHour;
  private int mSelectMinute;

  private String mPartyId; // 发送人的教研室ID
  private int taskType = -1;  //任务类型
  private long typeid; //任务分类
  /**
   * Days of reminder before the deadline, starting at 1; the text watcher overwrites it on every
   * edit, and an empty field sets it to 0.
   */
  private int remindDate = 1;  //提醒截止日期
  private String name, content;
  private ArrayList<Attachment> attachments; //任务附件

  /**
   * Holds the most recently shown dialog, either the resend confirmation or the party list, so
   * that their listeners can dismiss it.
   */
  private Dialog dialog;


  /**
   * Non-null switches the screen into edit mode: the title changes, fields are preloaded, the send
   * button asks for confirmation and sendTask sends a MODIFY_TASK_TX with taskId instead of a
   * typeId.
   */
  private TaskDetailTxResponse.Task taskInfo; //若不为空，则表示重新编辑再发送任务
  private ArrayList<Receiver> receivers;

  /**
   * Copied into request.isOffline; upTaskIds is passed through unchanged as request.upTaskId.
   */
  private boolean isOffline; //是否线下提交
  private ArrayList<Integer> upTaskIds; //父任务ID


  /**
   * 启动发送任务页面
   */
  public static void startActivity(BaseActivity context, long typeid, String name,
                                   String content, String partyId, int taskType,
                                   ArrayList<Attachment> attachments, boolean isneedreceipt,
                                   TaskDetailTxResponse.Task taskInfo, ArrayList<Receiver> receivers,
                                   boolean isOffline, ArrayList<Integer> upTaskIds, int requestCode) {
    // Every key written here must match the reads in initIntentData, and "isneedreceipt" is read
    // separately in initData; the caller receives the outcome under requestCode.
    Intent intent = new Intent(context, NewSendTaskActivity.class);
    intent.putExtra(EXTRA_PARTY_ID, partyId);
    intent.putExtra("type", taskType);
    intent.putExtra("typeid", typeid);
    intent.putExtra("isneedreceipt", isneedreceipt);
    intent.putExtra("attachments", attachments);
    intent.putExtra("name", name);
    intent.putExtra("content", content);
    intent.putExtra("isOffline", isOffline);
    intent.putExtra("upTaskIds", upTaskIds);
    intent.putExtra("taskInfo", taskInfo);
    intent.putExtra("receivers", receivers);
    context.startActivityForResult(intent, requestCode);
  }

  @Override
  protected int setContentViewResId() {
    return R.layout.activity_newtask_send;
  }

  @Override
  protected void initView() {
    // initMenu runs first because it creates rightMenu, which updateFlag enables and disables once
    // receivers are known.
    initMenu();
    toggle_view = (RelativeLayout) findViewById(R.id.toggle_view);
    et_remindDate = (EditText) findViewById(R.id.et_remindDate);
    toggle_new_msg = (ToggleButton) findViewById(R.id.toggle_new_msg);
    tv_desc = (TextView) findViewById(R.id.tv_desc);
    img_select_flag = (ImageView) findViewById(R.id.img_flag);
    tv_select_count = (TextView) findViewById(R.id.tx_rec_count);
    tv_select_receiver = (TextView) findViewById(R.id.tv_task_receiver);

    tv_select_date = (TextView) findViewById(R.id.tv_select_date);
    tv_select_time = (TextView) findViewById(R.id.tv_select_time);
    et_remindDate.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
          // Keeps remindDate in step with the field as the user types, so sendTask reads the
          // latest value without touching the EditText.
          remindDate = Integer.parseInt(s.toString());
        } else {
          remindDate = 0;
        }
      }
    });
  }


  private void initMenu() {
    addLeftReturnMenu();
    // The send button goes through the same sendTask path in both modes; only edit mode puts a
    // confirmation dialog in front of it.
    rightMenu = titleView.createTextMenu(NewSendTaskActivity.this, R.string.send, 10,
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                //如果是重新编辑再发送任务，则需要提醒
                if (taskInfo != null) {
                  dialog = DialogUtil.NewDialogBuidler.init()
                          .create(NewSendTaskActivity.this, false)
                          .setConfirmTeet("确定")
                          .setCancelText("取消")
                          .setContent("任务内容已修改，确定重新发送此任务")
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
                              // The dialog is dismissed before sending, so the loading dialog
                              // shown by sendTask is not stacked under it.
                              sendTask();
                            }
                          })
                          .show();
                } else {  //新建支委会发送任务
                  sendTask();
                }
              }
            });
    titleView.addRightMenu(rightMenu);
  }

  @Override
  protected void initData() {
    // initIntentData must come before any check on taskType or taskInfo below, because those
    // fields are only set from the intent there.
    initListener();
    initIntentData();
    updateSelectReciversName();
    // initCalendar sets a default deadline; in edit mode the block below runs afterwards and
    // overwrites both the text and mSelect* with the stored endDate.
    initCalendar();
    tv_desc.setText("关闭后，任务接收人不需要提交文字或者附件回执。");
    // Uses the current toggle state as the fallback when the caller passed no "isneedreceipt"
    // extra.
    toggle_new_msg.setChecked(getIntent().getBooleanExtra("isneedreceipt", toggle_new_msg.isChecked()));
    if (taskType == 99) {  // 会议的任务不需要编辑这些选项
      toggle_view.setVisibility(View.GONE);
      tv_desc.setVisibility(View.GONE);
    }
    //再次编辑发送,设置之前已经有项
    if (taskInfo != null) {
      titleView.setTitle("修改任务");
      toggle_new_msg.setChecked(taskInfo.isNeedReceipt);
      et_remindDate.setText("" + taskInfo.remindDate);
      remindDate = taskInfo.remindDate;
      // The substrings expect endDate laid out as "yyyy-MM-dd HH:mm…": characters 0-10 hold the
      // date and 11-16 the time, e.g. "…-03-05 14:30…" gives month 3, day 5, hour 14 and minute
      // 30.
      tv_select_date.setText(taskInfo.endDate.substring(0, 10).replaceAll("-", "/"));
      tv_select_time.setText(taskInfo.endDate.substring(11, 16));
      mSelectYear = Integer.parseInt(taskInfo.endDate.substring(0, 4));
      mSelectMonth = Integer.parseInt(taskInfo.endDate.substring(5, 7));
      mSelectDay = Integer.parseInt(taskInfo.endDate.substring(8, 10));
      mSelectHour = Integer.parseInt(taskInfo.endDate.substring(11, 13));
      mSelectMinute = Integer.parseInt(taskInfo.endDate.substring(14, 16));

      // These assignments replace the field references, so from here on the selection lists are
      // the same objects held by taskInfo.
      mSelectedReceivers = taskInfo.memReceiverList;
      selectedTxList = taskInfo.partyReceiverList;
      if (taskType == 99) {
        updatePartySelectName();
      } else {
        updateSelectReciversName();
      }
    }
    if (taskType == 99) {
      // Type 99 tasks choose among parties, so the party list is fetched up front for this screen.
      loadPartyTx();
    }
  }

  /**
   * 初始化经过intent传过来的数据
   */
  private void initIntentData() {
    isOffline = getIntent().getBooleanExtra("isOffline", false);
    // upTaskIds and the other fields read here fall back to null, -1 or false when the caller did
    // not supply the extra.
    upTaskIds = getIntent().getIntegerArrayListExtra("upTaskIds");
    typeid = getIntent().getLongExtra("typeid", -1);
    name = getIntent().getStringExtra("name");
    content = getIntent().getStringExtra("content");
    mPartyId = getIntent().getStringExtra(EXTRA_PARTY_ID);
    //再次编辑，需要的数据
    attachments = (ArrayList<Attachment>) getIntent().getSerializableExtra("attachments");
    taskInfo = (TaskDetailTxResponse.Task) getIntent().getSerializableExtra("taskInfo");
    receivers = (ArrayList<Receiver>) getIntent().getSerializableExtra("receivers");
    taskType = getIntent().getIntExtra("type", -1);
  }

  /**
   * 初始化截止时间
   */
  private void initCalendar() {

    Calendar deadlineCal = Calendar.getInstance();
    // Default deadline is now plus one day and one minute, e.g. 09:59 today becomes 10:00
    // tomorrow; the fields are written without zero padding, so 9:05 shows as "9:5".
    deadlineCal.add(Calendar.DAY_OF_YEAR, 1); // tomorrow
    deadlineCal.add(Calendar.MINUTE, 1);
    mSelectYear = deadlineCal.get(Calendar.YEAR);
    mSelectMonth = deadlineCal.get(Calendar.MONTH) + 1;
    mSelectDay = deadlineCal.get(Calendar.DAY_OF_MONTH);
    mSelectHour = deadlineCal.get(Calendar.HOUR_OF_DAY);
    mSelectMinute = deadlineCal.get(Calendar.MINUTE);

    tv_select_date.setText(mSelectYear + "/" + mSelectMonth + "/" + mSelectDay);
    tv_select_time.setText(mSelectHour + ":" + mSelectMinute);

  }

  /**
   * 初始化各种监听
   */
  private void initListener() {
    // The toggle only rewrites the description here; its checked state is read directly when
    // sendTask builds the request.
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
    tv_select_date.setOnClickListener(this);
    tv_select_time.setOnClickListener(this);
    // The receiver row, the date and the time all route to this activity's onClick, which switches
    // on the view id.
    findViewById(R.id.view_task_receive).setOnClickListener(this);
  }
  /**
   * 更新选择任务接收人名字
   */
  private void updateSelectReciversName() {
    StringBuffer buffer = new StringBuffer("");
    // Shows at most three names, then "..." when there are more: for A,B,C,D the loop appends A, B
    // and C and breaks at i==3, giving "A,B,C...", while for two names the check i<count keeps the
    // trailing comma off, giving "A,B".
    int count = mSelectedReceivers.size();
    if (count != 0) {
      int i = 0;
      for (PartyRecandStrucResponse.PartyReceiverBean bean : mSelectedReceivers) {
        buffer.append(bean.name);
        if (++i == 3) {
          break;
        }
        if (i < count) {
          buffer.append(",");
        }
      }
      if (count > 3 ) {
        buffer.append("...");
      }
    }
    tv_select_receiver.setText(buffer.toString());
    // An empty selection also disables the send button through updateFlag.
    updateFlag(count == 0);
  }

  /**
   * 更新选择教研室接收人名字
   */
  private void updatePartySelectName() {
    StringBuilder buffer = new StringBuilder();
    if (mSelectedPartyIds == null) {
      mSelectedPartyIds = new ArrayList<>();
    }
    // The id list is rebuilt from scratch so it always mirrors selectedTxList, with one Long per
    // selected party.
    mSelectedPartyIds.clear();
    int count = 0;
    for (GetPartyTxResp.ResultMapBean.ObjBean data : selectedTxList) {
      mSelectedPartyIds.add(Long.valueOf(data.partyid));
      count++;
      buffer.append(data.name).append(",");
    }
    String str = buffer.toString();
    if (TextUtils.isEmpty(str)) {
      tv_select_receiver.setText("");
      updateFlag(count == 0);
    } else {
      // The joined text keeps a trailing comma: above 10 characters it is cut to 10 and "..." is
      // added, otherwise only the final comma is removed, e.g. "A,B," becomes "A,B".
      if (str.length() > 10) {
        str = str.substring(0, 10) + "...";
      } else {
        str = str.substring(0, str.length() - 1);
      }
      tv_select_receiver.setText(str);
      updateFlag(count == 0);
    }
  }

  /**
   * 更新选择接收人标志
   */
  private void updateFlag(boolean isEmptySelected) {
    if (isEmptySelected) {
      img_select_flag.setImageResource(R.drawable.ic_add_blue2);
    } else {
      img_select_flag.setImageResource(R.drawable.ic_xq);
    }
    // With no receivers the send button is disabled and grey, so sendTask cannot be triggered with
    // an empty selection through this button.
    rightMenu.setEnabled(!isEmptySelected);
    rightMenu.setTextColor(!isEmptySelected ? Color.BLACK : Color.LTGRAY);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.view_task_receive:
        // Type 99 opens the party picker with the current selection; other types open a fresh
        // picker when nothing is chosen yet, or the selected-list screen otherwise.
        if (taskType == 99) { //会议发送教研室任务
          PartyReceiverActivity.startActivityForResult(this, REQUEST_CODE_SELECT_PARTYS, mPartyId, selectedTxList);
        } else {
          if (mSelectedReceivers.size() == 0) {
            PartyTaskReceiverActivity.startActivityForResult(this,
                    REQUEST_CODE_SELECT_RECEIVERS,
                    mPartyId,
                    taskType);
          } else {
            //再次编辑发送
            if (taskInfo != null) {
              // In edit mode the selected-list screen is scoped to taskInfo.upPartyId rather than
              // the sender's mPartyId.
              PartySelectedReceiverActivity.startActivityForResult(this,
                      REQUEST_CODE_SELECT_RECEIVERS,
                      taskInfo.upPartyId,
                      taskType,
                      mSelectedReceivers);
            } else {
              PartySelectedReceiverActivity.startActivityForResult(this,
                      REQUEST_CODE_SELECT_RECEIVERS,
                      mPartyId,
                      taskType,
                      mSelectedReceivers);
            }
          }
        }
        break;
      case R.id.tv_select_date:
        DatePickerDialog mChangeBirthDialog = new DatePickerDialog(this, tv_select_date.getText().toString());
        mChangeBirthDialog.show();
        mChangeBirthDialog.setDatePickListener(new DatePickerDialog.OnDatePickListener() {
          @Override
          public void onClick(String year, String month, String day) {
            // The month is reduced by one before the check while the hour and minute stay as
            // already chosen; a time in the past leaves the fields unchanged and shows a toast.
            if (!CalendarUtils.isBeforeCurrentTime(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day), mSelectHour, mSelectMinute)) {
              mSelectYear = Integer.parseInt(year);
              mSelectMonth = Integer.parseInt(month);
              mSelectDay = Integer.parseInt(day);
              tv_select_date.setText(year + "/" + month + "/" + day);
            } else {
              ToastUtil.showShort(NewSendTaskActivity.this,
                  "所选时间不能小于当前时间");
            }
          }
        });
        break;
      case R.id.tv_select_time:
        TimePickerDialog mChangeTimeDialog = new TimePickerDialog(this, tv_select_time.getText().toString());
        mChangeTimeDialog.show();
        mChangeTimeDialog.setTimePickListener(new TimePickerDialog.OnTimePickListener() {
          @Override
          public void onClick(String hour, String minute) {
            // The time is checked together with the already selected date, so picking an earlier
            // hour is only refused when that date is today or earlier.
            if (!CalendarUtils.isBeforeCurrentTime(mSelectYear, mSelectMonth - 1, mSelectDay, Integer.parseInt(hour), Integer.parseInt(minute))) {
              mSelectHour = Integer.parseInt(hour);
              mSelectMinute = Integer.parseInt(minute);
              tv_select_time.setText(hour + ":" + minute);
            } else {
              ToastUtil.showShort(NewSendTaskActivity.this,
                      "所选时间不能小于当前时间");
            }
          }
        });
        break;
    }
  }

  /**
   * 选择教研室弹框
   */
  private void showPartySelectDialog() {
    View view = LayoutInflater.from(this).inflate(R.layout.layout_party_tx, null);
    RecyclerView listView = (RecyclerView) view.findViewById(R.id.recyclerview);
    listView.setLayoutManager(new LinearLayoutManager(this));
    PartyTxAdapter adapter = new PartyTxAdapter();
    adapter.setNewData(mPartyTxList);
    listView.setAdapter(adapter);
    dialog = new Dialog(this, R.style.MenuDialogStyle2);
    dialog.setCanceledOnTouchOutside(true);
    dialog.setContentView(view);
    // Closing the dialog, including by touching outside it, refreshes the label and the id list
    // from selectedTxList.
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        updatePartySelectName();
      }
    });
    Window window = dialog.getWindow();
    WindowManager.LayoutParams lp = window.getAttributes();
    lp.width = BaseUtils.getScreenWidth(this) - BaseUtils.dip(78);
    // Height grows by 47 dp per row up to ten rows, e.g. 4 rows give 4*47+1 = 189 dp; longer lists
    // are capped at 500 dp and scroll inside the RecyclerView.
    if (mPartyTxList.size() <= 10) {
      lp.height = DensityUtil.dip2px(this, mPartyTxList.size() * 47 + 1); //设置高度
    } else {
      lp.height = DensityUtil.dip2px(this, 500);
    }
    window.setGravity(Gravity.CENTER);
    dialog.show();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == RESULT_OK) {
      if (requestCode == REQUEST_CODE_SELECT_RECEIVERS) {
        ArrayList<PartyRecandStrucResponse.PartyReceiverBean> choosed = (ArrayList<PartyRecandStrucResponse.PartyReceiverBean>) data.getSerializableExtra("selectReceivers");
        // The list is filled in place rather than replaced; in edit mode it is the same list as
        // taskInfo.memReceiverList, so that list changes too.
        mSelectedReceivers.clear();
        mSelectedReceivers.addAll(choosed);
        updateSelectReciversName();
      } else if (requestCode == REQUEST_CODE_SELECT_PARTYS) { //选择教研室
        // Unlike the receiver branch, this replaces the reference with the returned list before
        // rebuilding the label and ids.
        selectedTxList = (ArrayList<GetPartyTxResp.ResultMapBean.ObjBean>) data.getSerializableExtra("selectedPartys");
        updatePartySelectName();
      }
    }
  }

  /**
   * 获取教研室组织
   */
  private void loadPartyTx() {
    showLoadingDialog();
    GET_PARTY_TX getTx = new GET_PARTY_TX(mPartyId);
    String requestString = gson.toJson(getTx);
    // Only success is handled here: the loading dialog is dismissed on that path, and a non-zero
    // code shows the server message instead of storing the list.
    MyHttpUtils.post(this, Servers.server_network_taskTX, requestString, new MyHttpUtils.RequestCallback() {
      @Override
      public void success(String result) {
        dismissLoadingDialog();
        if (result != null) {
          LogUtil.i(context, result);
          GetPartyTxResp response = GsonUtils.fromJson(result, GetPartyTxResp.class);
          if (response != null) {
            if (response.code == 0) {
              mPartyTxList = response.resultMap.obj;
            } else {
              ToastUtil.showShort(context, response.message);
            }
          }
        }
      }
    });
  }

  /**
   * 发送任务
   */
  private void sendTask() {
    SEND_TASK_TX request;
    String date = tv_select_date.getText().toString().trim();
    String time = tv_select_time.getText().toString().trim();
    if (TextUtils.isEmpty(date)) {
      return;
    }
    if (TextUtils.isEmpty(time)) {
      return;
    }
    // The date label uses "/" separators, so they are turned into "-" to match the "yyyy-MM-dd
    // HH:mm" pattern and the endDate sent below.
    date = date.replaceAll("/", "-");
    long nowMillis = System.currentTimeMillis();
    long deadlineMillis = DateUtil.stringToDate((date + " " + time), "yyyy-MM-dd HH:mm").getTime();

    // Whole days left before the deadline, rounded down: a deadline 36 hours away gives floor(1.5)
    // = 1.
    int interval_day = (int) Math.floor((deadlineMillis - nowMillis) * 1.0 / (1000 * 60 * 60 * 24));
    //提醒的时间不能超过截止时间，默认提醒日期是1天
    if (remindDate > interval_day && remindDate != 1) {
      ToastUtil.showShort("请重新输入提醒截止时间");
    } else {
      List<SEND_TASK_TX.Receiver> list = new ArrayList<>();
      List<Long> selectPartyIds = new ArrayList<>();
      if (taskType == 99) {
        selectPartyIds = mSelectedPartyIds;
      } else {
        for (PartyRecandStrucResponse.PartyReceiverBean bean : mSelectedReceivers) {
          // Direct members are sent as person receivers, while the other entries contribute only
          // their party id to partyIds.
          if (bean.ischild == 0) {  //ischild==0的人员是直属人员
            list.add(new SEND_TASK_TX.Receiver(bean.partyid, bean.userid));
          } else {
            selectPartyIds.add(Long.parseLong(bean.partyid));
          }
        }
      }
      //设置请求数据
      request = new SEND_TASK_TX();
      request.id = mPartyId;
      request.name = name;
      request.topicId = "" + taskType;
      request.content = content;
      request.endDate = date + " " + time + ":00";
      request.receiverList = list;
      request.partyIds = selectPartyIds;
      // Type 99 tasks never ask for a receipt, whatever the hidden toggle shows.
      request.isNeedReceipt = taskType == 99 ? false : toggle_new_msg.isChecked();
      request.upTaskId = upTaskIds;
      request.isOffline = isOffline;
      request.remindDate = remindDate;
      if (taskInfo != null) {
        // Edit mode overrides the message id so the same endpoint treats the request as a
        // modification of taskId.
        request.msgId = "MODIFY_TASK_TX";
        request.taskId = "" + taskInfo.taskId;  //任务号
      } else {   //重新发送任务时不需要typeId
        request.typeId = "" + typeid;
      }
      // Attachments are converted one by one with getAttach; with none, taskAttachList is left
      // unset.
      if (attachments != null && attachments.size() > 0) {
        List<Attach> taskAttachList = new ArrayList<>();
        for (Attachment attach : attachments) {
          taskAttachList.add(attach.getAttach());
        }
        request.taskAttachList = taskAttachList;
      }
      showLoadingDialog();
      YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_taskTX, false);
      yqNetWork.postRequest(true, true, request, new YQNetCallBack<ResponseCommon>() {
        @Override
        public void onSuccess(ResponseCommon common) {
          //来自修改任务状态
          if (taskInfo != null) {
            //发送刷新任务列表
            EventBus.getDefault().post(new Event.TaskListRefreshEvent(4, ""));
            Intent intent = new Intent(NewSendTaskActivity.this, PartyTaskDetailActivity.class);
            // CLEAR_TOP with SINGLE_TOP returns to an existing detail screen and removes the
            // activities above it, this one included, so no result is set on this path.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
          } else {  //来自新建的支委会任务
            EventBus.getDefault().post(new Event.TaskRefreshEvent());
            // Sets RESULT_OK for the caller that used requestCode, then closes; the refresh event
            // lets other screens reload their task data.
            setResult(RESULT_OK);
            finish();
            ToastUtil.showShort("发送成功");
          }
        }

        @Override
        public void onError(int code, String message) {
          super.onError(code, message);
        }

        @Override
        public void onFinish() {
          // onFinish is where the loading dialog shown before the request is dismissed, for
          // success and failure alike.
          dismissLoadingDialog();
        }

        @Override
        public ResponseCommon parse(String jsonStr) {
          // Turns the raw response into a ResponseCommon, the object onSuccess receives.
          return GsonUtils.fromJson(jsonStr, ResponseCommon.class);
        }
      });
    }
  }

}
