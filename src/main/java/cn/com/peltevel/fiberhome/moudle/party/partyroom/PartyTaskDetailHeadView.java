/*
 * Shows the header of a task detail screen and the actions on it. The constructor inflates the
 * layout and binds widgets. setData stores the task, its attachments and the
 * send/topic/party/level context in fields, then initData fills the texts. refreshOperateBtn,
 * initExpandView, initStatusFlag and refreshStat then decide what is shown, based on isSend,
 * topicId, level and the task's role, status, isIssue and isStop. Clicks open the edit, progress,
 * member, linked-task or receipt screens, or post requests whose success updates taskInfo.isStop
 * or posts EventBus refresh events. setData must run before any click, because every handler reads
 * taskInfo.
 */
package cn.com.peltevel.fiberhome.moudle.party.partyroom;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.RESUME_TASK_TX;
import cn.com.peltevel.fiberhome.http.request.RequestTaskReceipt;
import cn.com.peltevel.fiberhome.http.request.STOP_TASK_TX;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.http.response.TaskDetailTxResponse;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.party.TaskMemembersActivity;
import cn.com.peltevel.fiberhome.moudle.party.task.TaskUserInfo;
import cn.com.peltevel.fiberhome.moudle.party.task.attachment.Attachment;
import cn.com.peltevel.fiberhome.moudle.party.task.attachment.AttachmentWidget;
import cn.com.peltevel.fiberhome.moudle.party.task.receipt.SendReceiptActivity;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.view.SectorProgressView;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * Serves as the single click listener for collapse_btn, btn_task_edit and btn_link_task; onClick
 * tells them apart by comparing view references.
 */
public class PartyTaskDetailHeadView extends LinearLayout implements View.OnClickListener {
    /**
     * Stays null until setData runs; every refresh method and click handler dereferences it, so
     * none of them may run earlier.
     */
    private TaskDetailTxResponse.Task taskInfo;
    private TextView text_upPartyName, text_createDate, text_enddate,
            text_taskName, text_taskType, text_taskModule, text_userName,
            text_content, text_replyCount;
    private Button btn_link_task, btn_task_edit;
    private Dialog dialog;
    private LinearLayout collapse_btn, lay_content, layout_operate_btn;
    private TextView collapse_txt;
    private TextView text_task_status;
    private ImageView arrow;
    /**
     * Tracks whether lay_content is shown; initExpandView resets it on each operate-button
     * refresh, and the collapse button flips it.
     */
    private boolean isExpanded = true;
    private boolean isSend;
    private ArrayList<Attachment> attachList;
    /**
     * Copied from setData and read later by click handlers, so these values must not change
     * between binding and a click.
     */
    private int topicId, partyId, level;
    private BaseActivity activity;
    private LinearLayout stat_container, stat_container0, stat_container1;
    private SectorProgressView spv0, spv1;
    private TextView text_org_stat, text_member_stat;
    private AttachmentWidget attachmentWidget;

    /**
     * The context must be a BaseActivity; the cast throws ClassCastException otherwise, and the
     * cast activity is used to start screens and show dialogs.
     */
    public PartyTaskDetailHeadView(Context context) {
        super(context);
        // Inflating into this view first is required, since initView finds every widget by id
        // inside the inflated layout.
        inflate(context, R.layout.layout_taskdetail_head, this);
        this.activity = (BaseActivity) context;
        initView();
    }

    private void initView() {
        stat_container = (LinearLayout) findViewById(R.id.stat_container);
        stat_container0 = (LinearLayout) findViewById(R.id.stat_container0);
        stat_container1 = (LinearLayout) findViewById(R.id.stat_container1);
        spv0 = (SectorProgressView) findViewById(R.id.spv0);
        spv1 = (SectorProgressView) findViewById(R.id.spv1);
        text_org_stat = (TextView) findViewById(R.id.text_org_stat);
        text_member_stat = (TextView) findViewById(R.id.text_member_stat);
        attachmentWidget = (AttachmentWidget) findViewById(R.id.attachment);

        lay_content = (LinearLayout) findViewById(R.id.lay_content);
        layout_operate_btn = (LinearLayout) findViewById(R.id.layout_operate_btn);
        collapse_btn = (LinearLayout) findViewById(R.id.collapse_btn);
        collapse_btn.setOnClickListener(this);
        collapse_txt = (TextView) findViewById(R.id.collapse_txt);
        text_enddate = (TextView) findViewById(R.id.text_enddate);
        text_task_status = (TextView) findViewById(R.id.text_task_status);
        arrow = (ImageView) findViewById(R.id.arrow);
        btn_task_edit = (Button) findViewById(R.id.btn_task_edit);
        btn_link_task = (Button) findViewById(R.id.btn_link_task);
        text_upPartyName = (TextView) findViewById(R.id.text_upPartyName);
        text_createDate = (TextView) findViewById(R.id.text_createDate);
        text_upPartyName = (TextView) findViewById(R.id.text_upPartyName);
        text_taskName = (TextView) findViewById(R.id.text_taskName);
        text_taskType = (TextView) findViewById(R.id.text_taskType);
        text_taskModule = (TextView) findViewById(R.id.text_taskModule);
        text_userName = (TextView) findViewById(R.id.text_userName);
        text_content = (TextView) findViewById(R.id.text_content);
        text_replyCount = (TextView) findViewById(R.id.text_replyCount);

        btn_task_edit.setOnClickListener(this);
        btn_link_task.setOnClickListener(this);
    }

    /**
     * Stores all inputs in fields before initData, because initData and the listeners it installs
     * read them from there and not from parameters.
     */
    public void setData(TaskDetailTxResponse.ResultMap resultMap, boolean isSend, int topicId, int partyId, int level) {
        this.taskInfo = resultMap.task_tx;
        this.attachList = resultMap.attachList;
        this.isSend = isSend;
        this.topicId = topicId;
        this.partyId = partyId;
        this.level = level;

        initData();

        // A null attachment list leaves the widget's list untouched, while the task user info is
        // still set inside initData.
        if (resultMap.attachList != null) {
            attachmentWidget.setAttachList(resultMap.attachList);
        }
    }

    private void initData() {
        text_upPartyName.setText(taskInfo.upPartyName);
        try {
            // Both dates share one try block, so if createDate fails to parse, endDate is never
            // set either and keeps its layout text.
            text_createDate.setText(DateUtil.convert(taskInfo.createDate, "yyyy-MM-dd HH:mm:ss", "yyyy年MM月dd日"));
            text_enddate.setText(DateUtil.convert(taskInfo.endDate, "yyyy-MM-dd HH:mm:ss", "MM月dd日 HH:mm") + "截止");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        text_taskName.setText(taskInfo.taskName);
        text_taskType.setText(taskInfo.taskType);
        // Topic ids other than 1 to 4 and 99 get an empty label from getTaskTheme.
        text_taskModule.setText(getTaskTheme(topicId));
        text_userName.setText("发起人:" + taskInfo.userName);
        text_content.setText(taskInfo.content);
        // Topic 99 hides the reply count; every other topic shows replyCount through the format
        // string.
        if (topicId == 99) {
            text_replyCount.setVisibility(View.GONE);
        } else {
            text_replyCount.setVisibility(View.VISIBLE);
            text_replyCount.setText(String.format("共%s条任务回执", taskInfo.replyCount));
        }
        attachmentWidget.setTaskUserInfo(new TaskUserInfo(taskInfo.userName, taskInfo.txPic, taskInfo.userId + ""));
        refreshOperateBtn();
        refreshStat();
    }

    /**
     * Maps a topic id to a fixed label; any id not in the switch falls through to the empty
     * string.
     */
    private String getTaskTheme(int topicId) {
        String theme = "";

        switch (topicId) {
            case 1:
                theme = "支部党员大会";
                break;
            case 2:
                theme = "党支部委员会";
                break;
            case 3:
                theme = "党小组会";
                break;
            case 4:
                theme = "党课";
                break;
            case 99:
                theme = "重要工作部署";
                break;
        }

        return theme;
    }

    /**
     * Resets every button to a default state first (link hidden, operate row shown, edit enabled
     * with its label), then the branches below only narrow it. For example, isSend with role 0
     * keeps the edit row, and any other role hides it.
     */
    private void refreshOperateBtn() {
        initExpandView();
        initStatusFlag();
        btn_link_task.setVisibility(View.GONE);
        layout_operate_btn.setVisibility(View.VISIBLE);
        btn_task_edit.setEnabled(true);
        btn_task_edit.setText("修改任务");

        if (isSend) {
            //可编辑
            if (taskInfo.role != 0)
                layout_operate_btn.setVisibility(View.GONE);
        } else {
            layout_operate_btn.setVisibility(View.GONE);

            // For topic 99 the link button depends on level; a level outside 1 to 3 matches no
            // case and keeps the hidden default.
            if (topicId == 99) {
                switch (level) {
                    case 1:
                        if (taskInfo.isIssue) {
                            //任务已下发，仅可查看关联任务
                            btn_link_task.setVisibility(taskInfo.downTaskId != 0 ? View.VISIBLE : View.GONE);
                        } else {
                            btn_link_task.setVisibility(View.GONE);
                            // A level-1 task that is not issued shows the link only when status is
                            // 3 and a downstream task id exists.
                            if (taskInfo.status == 3 && taskInfo.downTaskId != 0)
                                btn_link_task.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 2:
                    case 3:
                        if (taskInfo.status == 3 && taskInfo.role != 3) {
                            btn_link_task.setVisibility(View.VISIBLE);
                        } else {
                            btn_link_task.setVisibility(View.GONE);
                        }
                        break;
                }
            } else {
                // For other topics the link button appears only for status 2, not stopped, role 2,
                // with a new label; onClick then routes it to the receipt flow.
                switch (taskInfo.status) {
                    case 2:
                        if (taskInfo.isStop == 0 && taskInfo.role == 2) {
                            btn_link_task.setText("现在完成");
                            btn_link_task.setVisibility(View.VISIBLE);
                        } else {
                            btn_link_task.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        btn_link_task.setVisibility(View.GONE);
                        break;
                }
            }
        }
    }

    /**
     * Precedence is isIssue first, then status 3, then isFinish; an issued task shows its label
     * even if its status is 3.
     */
    private void initStatusFlag() {
        if (taskInfo.isIssue) {
            text_task_status.setText("已下发");
        } else {
            if (taskInfo.status == 3) {
                text_task_status.setText("已完成");
            } else {
                if (taskInfo.isFinish)
                    text_task_status.setText("已截止");
                else
                    text_task_status.setText("进行中");
            }
        }
    }

    /**
     * Opens expanded when sending or when status is not 3. A receiver viewing a status-3 task
     * starts collapsed, and the fields are set to match.
     */
    private void initExpandView() {
        if (isSend || taskInfo.status != 3) {
            lay_content.setVisibility(View.VISIBLE);
            collapse_txt.setText("收起内容");
            arrow.setImageResource(R.drawable.ic_arrow_up_gray);
            isExpanded = true;
        } else {
            lay_content.setVisibility(View.GONE);
            collapse_txt.setText("更多详情");
            arrow.setImageResource(R.drawable.ic_arrow_down_gray);
            isExpanded = false;
        }
    }

    /**
     * Counts are shown as finished/total, e.g. partyFinishCount 3 and allPartyCount 5 give "3/5"
     * after each label.
     */
    private void refreshStat() {
        spv0.setPercent(taskInfo.partyPercentage);
        spv1.setPercent(taskInfo.memPercentage);
        text_org_stat.setText(String.format("组织完成率:%s", taskInfo.partyFinishCount + "/" + taskInfo.allPartyCount));
        text_member_stat.setText(String.format("党员参与率:%s", taskInfo.memFinishCount + "/" + taskInfo.allMemCount));

        // Which container hides affects routing, because the stat_container1 handler checks
        // stat_container0's visibility at click time.
        if (topicId == 99) {
            if (isSend) {
                stat_container.setVisibility(View.VISIBLE);
            } else {
                if (taskInfo.role == 1 && level == 1)
                    stat_container.setVisibility(View.VISIBLE);
                else {
                    if (taskInfo.status == 3) {
                        if (taskInfo.isIssue) {
                            stat_container.setVisibility(View.VISIBLE);
                        } else {
                            stat_container0.setVisibility(View.GONE);
                        }
                    } else {
                        stat_container.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            stat_container0.setVisibility(View.GONE);
        }


        // Listeners are reassigned on every refresh and read fields when clicked, so they always
        // use the latest taskInfo and context.
        stat_container0.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PartyTaskProgressActivity.startAct(activity, partyId, taskInfo.taskId, taskInfo.allPartyCount > 0, isShowPartyRemind(), isSend, topicId);
            }
        });
        stat_container1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With stat_container0 visible, member stats open the progress screen. When it is
                // gone, the route depends on topic, level and isSend. Example: topic 2, level 1,
                // receiving goes to toMememberPage.
                if (stat_container0.getVisibility() == GONE) {
                    if (topicId == 4 && level == 1) {
                        if (isSend) {
                            PartyTaskProgressActivity.startAct(activity, partyId, taskInfo.taskId, taskInfo.allPartyCount > 0, isShowPartyRemind(), isSend, topicId);
                        } else {
                            if (taskInfo.upPartyLevel == 1) {
                                // Prefers the downstream task id when nonzero; otherwise the
                                // task's own id is used.
                                toMememberPage(taskInfo.downTaskId != 0 ? taskInfo.downTaskId : taskInfo.taskId, taskInfo.status, taskInfo.isStop, topicId, String.valueOf(taskInfo.userId));
                            } else {
                                toMememberPage(taskInfo.downTaskId != 0 ? taskInfo.downTaskId : taskInfo.taskId, taskInfo.status, taskInfo.isStop, topicId, String.valueOf(taskInfo.userId));
                            }
                        }
                    } else {
                        if (topicId == 99 && level == 1 && !isSend) {
                            PartyTaskProgressActivity.startAct(activity, partyId, taskInfo.taskId, taskInfo.allPartyCount > 0, isShowPartyRemind(), isSend, topicId);
                        } else {
                            toMememberPage(taskInfo.downTaskId != 0 ? taskInfo.downTaskId : taskInfo.taskId, taskInfo.status, taskInfo.isStop, topicId, String.valueOf(taskInfo.userId));
                        }
                    }
                } else {
                    PartyTaskProgressActivity.startAct(activity, partyId, taskInfo.taskId, taskInfo.allPartyCount > 0, isShowPartyRemind(), isSend, topicId);
                }
            }
        });
    }

    /**
     * isShowRemind is true only when sending, status is 2, the task is not stopped, and the
     * logged-in user id string equals the given userId.
     */
    private void toMememberPage(int taskId, int taskStatus, int isStop, int topicId, String userId) {
        Intent intent = new Intent(activity, TaskMemembersActivity.class);
        intent.putExtra("id", partyId);
        intent.putExtra("taskId", taskId);
        intent.putExtra("flag", true);
        intent.putExtra("isNew", true);
        intent.putExtra("isSend", isSend);
        intent.putExtra("isShowRemind", isSend && taskStatus == 2 && isStop == 0 && MyApplication.getApplication().getUserId_2().equals(userId));
        intent.putExtra("topicId", topicId);
        activity.startActivity(intent);
    }

    /**
     * Requires isSend, role 0 or 1, status 2, not stopped, level not 3, and the current user being
     * the task's creator; any failed check gives false.
     */
    private boolean isShowPartyRemind() {
        return isSend && ((taskInfo.role == 0 || taskInfo.role == 1) && taskInfo.status == 2 && taskInfo.isStop == 0 && level != 3 && MyApplication.getApplication().getUserId_2().equals(String.valueOf(taskInfo.userId)));
    }

    /**
     * Asks for confirmation first; the dialog field must be assigned before either button is
     * pressed, since both listeners dismiss it through the field.
     */
    private void stopTask() {
        dialog = DialogUtil.NewDialogBuidler.init().create(activity, false)
                .setConfirmTeet("终止任务")
                .setCancelText("取消")
                .setContent("终止任务后，此任务将不记录考核，做无效处理。")
                .setCancelListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                })
                .setConfirmListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        STOP_TASK_TX request = new STOP_TASK_TX();
                        request.taskId = "" + taskInfo.taskId;
                        YQNetWork yqNetWork = new YQNetWork(activity, Servers.server_network_taskTX, false);
                        yqNetWork.postRequest(true, true, request, new YQNetCallBack<BaseResponse>() {
                            public void onSuccess(BaseResponse result) {
                                // Updates only the local task and re-runs refreshOperateBtn rather
                                // than reloading the detail from the server.
                                taskInfo.isStop = 1;
                                refreshOperateBtn();
                            }

                            public BaseResponse parse(String jsonStr) {
                                return GsonUtils.fromJson(jsonStr, BaseResponse.class);
                            }

                            public void onFinish() {
                                super.onFinish();
                            }
                        });
                    }
                }).show();
    }

    /**
     * Posts the resume request without confirmation; on success it clears isStop locally and
     * refreshes the buttons.
     */
    private void resumeTask() {
        RESUME_TASK_TX request = new RESUME_TASK_TX();
        request.taskId = "" + taskInfo.taskId;
        YQNetWork yqNetWork = new YQNetWork(activity, Servers.server_network_taskTX, false);
        yqNetWork.postRequest(true, true, request, new YQNetCallBack<BaseResponse>() {
            public void onSuccess(BaseResponse result) {
                taskInfo.isStop = 0;
                refreshOperateBtn();
            }

            public BaseResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, BaseResponse.class);
            }

            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Shows loading and disables the link button so a second tap cannot send a duplicate receipt;
     * onFinish restores both.
     */
    private void sendReceipt() {
        activity.showLoadingDialog();
        btn_link_task.setEnabled(false);
        RequestTaskReceipt requestTaskReceipt = new RequestTaskReceipt();
        requestTaskReceipt.msgId = "TASK_RECEIPT_TX";
        requestTaskReceipt.userId = MyApplication.getApplication().getUserId_2();
        requestTaskReceipt.taskId = "" + taskInfo.taskId;
        // Sends a fixed receipt text under the current user id, with no user input.
        requestTaskReceipt.content = "我已完成";
        YQNetWork yqNetWork = new YQNetWork(activity, Servers.server_network_taskTX);
        yqNetWork.postRequest(requestTaskReceipt, new YQNetCallBack() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                // Lets other screens know to reload the task detail and the task list after the
                // receipt is recorded.
                EventBus.getDefault().post(new Event.TaskRefreshEvent());
                EventBus.getDefault().post(new Event.TaskListRefreshEvent(2, ""));
            }

            public void onFinish() {
                super.onFinish();
                activity.dismissLoadingDialog();
                btn_link_task.setEnabled(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Toggles the same views and labels that initExpandView sets, keeping isExpanded in step
        // with lay_content.
        if (v == collapse_btn) {
            if (isExpanded) {
                lay_content.setVisibility(View.GONE);
                collapse_txt.setText("更多详情");
                arrow.setImageResource(R.drawable.ic_arrow_down_gray);
                isExpanded = false;
            } else {
                lay_content.setVisibility(View.VISIBLE);
                collapse_txt.setText("收起内容");
                arrow.setImageResource(R.drawable.ic_arrow_up_gray);
                isExpanded = true;
            }
        } else if (v == btn_task_edit) {
            // Opens the edit screen with the upper party id, the current task object and its
            // attachment list.
            NewPartyTaskActivity.startActivity(getContext(), taskInfo.upPartyId, taskInfo, attachList, null, topicId, level);
        } else if (v == btn_link_task) {
            // Sending users and topic 99 treat the button as a link to the downstream task, which
            // must have downTaskStatus 1; any other value shows a toast and stops. getUserId_2
            // must be numeric text, or Integer.parseInt throws NumberFormatException.
            if (isSend || topicId == 99) {
                if (taskInfo.downTaskStatus != 1) {
                    ToastUtil.showShort("关联任务已下线!");
                    return;
                }
                PartyTaskDetailActivity.startAct(getContext(), taskInfo.downTaskId, taskInfo.downTaskTopicId, partyId, taskInfo.downTaskUserId == Integer.parseInt(MyApplication.getApplication().getUserId_2()), level);
            } else {
                // Tasks that need a receipt open the receipt screen; the rest send the fixed
                // completion receipt directly.
                if (taskInfo.isNeedReceipt) {
                    SendReceiptActivity.toActivity(activity, "" + taskInfo.taskId, true);
                } else {
                    sendReceipt();
                }
            }
        }
    }
}
