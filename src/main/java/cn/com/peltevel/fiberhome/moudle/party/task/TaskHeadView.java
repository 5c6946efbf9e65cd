/*
 * Shows one task's header and the actions the current user can take on it, driven by a TaskInfo
 * passed to setTaskInfo. setTaskInfo picks the buttons, labels and progress area from the task's
 * status and from issender (whether the current user created the task). For the sender, the main
 * button stops the task: a confirm dialog, then a network post, then a local rebind as status 5.
 * For a receiver, it files a completion receipt. setTaskInfo must run before setReceivers,
 * setReceiversO or any button tap, because all of them read taskInfo. Successful actions post
 * EventBus events so other screens can refresh.
 */
package cn.com.peltevel.fiberhome.moudle.party.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.view.CircleProgressImage;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.RequestStopTask;
import cn.com.peltevel.fiberhome.http.request.RequestTaskReceipt;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.party.PartyMemberWorldActivity;
import cn.com.peltevel.fiberhome.moudle.party.TaskProgressActivity;
import cn.com.peltevel.fiberhome.moudle.party.newtask.NewTaskActivity;
import cn.com.peltevel.fiberhome.moudle.party.task.attachment.Attachment;
import cn.com.peltevel.fiberhome.moudle.party.task.attachment.AttachmentWidget;
import cn.com.peltevel.fiberhome.moudle.party.task.receipt.SendReceiptActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.widget.HeadPortrait;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class TaskHeadView extends FrameLayout {
    /**
     * The inflating context cast to BaseActivity; it supplies the loading dialog and is the host
     * for network calls and started screens.
     */
    private BaseActivity activity;
    private HeadPortrait headPortrait;
    private TextView dateTV;
    private TextView titleTV;
    private TextView typeTV;

    private TextView desTV;

    private AttachmentWidget attachmentWidget;
    private ImageView arrowIV;
    private TextView collapseTXT;
    private View collapseBTN;
    private TextView taskEndDateTV;
    private TextView taskOperationBTN;
    private TextView updataTaskOperationBTN;

    private TextView receiptsCountTV;

    private View progressLayout;
    private TextView progressTxt;
    private CircleProgressImage circleProgressImage;
    private View taskFinishView;
    /**
     * Set only by setTaskInfo and read by every click listener and by setReceivers/setReceiversO.
     */
    private TaskInfo taskInfo;
    /**
     * Kept only to hand back to NewTaskActivity when the edit button is tapped; stays null until
     * setAttachments runs.
     */
    private ArrayList<Attachment> attachments;
    private ArrayList<Receiver> receivers;
    private View taskContentView;
    private TaskReceiverView taskReceiverView;
    /**
     * Holds the stop-task confirmation so its own buttons and onDetachedFromWindow can dismiss it.
     */
    private Dialog dialog;
    private View taskDateLayout;

    public TaskHeadView(Context context) {
        super(context);
        init(context);
    }

    public TaskHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TaskHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Throws ClassCastException unless the view is created with a BaseActivity context.
        this.activity = (BaseActivity) context;
        inflate(context, R.layout.listhead_task, this);
        // Disables only this container; child views keep their own enabled state and listeners.
        setEnabled(false);
        headPortrait = (HeadPortrait) findViewById(R.id.user_head);
        dateTV = (TextView) findViewById(R.id.date);
        titleTV = (TextView) findViewById(R.id.task_title);
        typeTV = (TextView) findViewById(R.id.task_type);
        desTV = (TextView) findViewById(R.id.task_des);
        attachmentWidget = (AttachmentWidget) findViewById(R.id.attachment);
        collapseBTN = findViewById(R.id.collapse_btn);
        collapseTXT = (TextView) findViewById(R.id.collapse_txt);
        arrowIV = (ImageView) findViewById(R.id.arrow);
        taskEndDateTV = (TextView) findViewById(R.id.task_enddate);
        taskOperationBTN = (TextView) findViewById(R.id.task_btn);
        updataTaskOperationBTN = (TextView) findViewById(R.id.task_btn_update);
        taskReceiverView = (TaskReceiverView) findViewById(R.id.receivers);
        taskContentView = findViewById(R.id.layout_content);
        receiptsCountTV = (TextView) findViewById(R.id.receipts_count);

        progressTxt = (TextView) findViewById(R.id.progress_txt);
        circleProgressImage = (CircleProgressImage) findViewById(R.id.progress_iv);
        progressLayout = findViewById(R.id.task_progress_layout);
        taskFinishView = findViewById(R.id.finish_icon);
        collapseBTN.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any state other than GONE, INVISIBLE included, counts as shown, so a tap
                // collapses it.
                if (taskContentView.getVisibility() == GONE) {
                    taskContentView.setVisibility(VISIBLE);
                } else {
                    taskContentView.setVisibility(GONE);
                }
                // Re-syncs the expand/collapse label and arrow with the new visibility.
                freshCollapse();
            }
        });
        taskOperationBTN.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sender's button stops the task and a receiver's button completes it;
                // setTaskInfo enables it only for status 2.
                if (taskInfo.issender) {
                    stopTask();
                } else {
                    completeTask();
                }
            }
        });
        updataTaskOperationBTN.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the edit screen with the stored attachments and receivers, which are
                // whatever setAttachments/setReceivers last supplied.
                NewTaskActivity.startActivity(activity, PartyMemberWorldActivity.mPartyId, taskInfo, attachments, receivers);
            }
        });
        progressLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the task id with its member and finished counts for the progress screen.
                TaskProgressActivity.into(getContext(), taskInfo.taskid, taskInfo.membercount, taskInfo.finishedcount);
            }
        });
        headPortrait.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (taskInfo != null) {
                    QuanZiInfoDetailActivity.into(getContext(), taskInfo.userid);
                }
            }
        });
        // Sets the label and arrow to match the layout's starting visibility before any task is
        // bound.
        freshCollapse();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Builds the confirm dialog and shows it at once; only the confirm button sends
     * RequestStopTask, with the current user's id from MyApplication.
     */
    private void stopTask() {
        dialog = DialogUtil.NewDialogBuidler.init().create((Activity) getContext(), false)
                .setConfirmTeet("终止任务")
                .setCancelText("取消")
                .setContent("终止任务后，此任务将不记录考核，做无效处理。")
                .setCancelListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }).setConfirmListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is closed first so only the loading dialog is showing while
                        // the request runs.
                        dialog.dismiss();
                        RequestStopTask stopTask = new RequestStopTask();
                        stopTask.taskId = taskInfo.taskid;
                        stopTask.userId = MyApplication.getApplication().getUserId_2();
                        activity.showLoadingDialog();
                        YQNetWork netWork = new YQNetWork(activity, Servers.server_network_task);
                        netWork.postRequest(stopTask, new YQNetCallBack() {
                            @Override
                            public void onSuccess(BaseResponse result) {
                                super.onSuccess(result);
                                // Marks the task stopped locally and rebinds, so the status 5 case
                                // disables the button and hides the progress area without a
                                // reload.
                                taskInfo.status = 5;
                                setTaskInfo(taskInfo);
                                // Tells list screens which task id changed.
                                EventBus.getDefault().post(new Event.TaskListRefreshEvent(2, taskInfo.taskid));
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                // Hides the loading dialog opened before the post.
                                activity.dismissLoadingDialog();
                            }
                        });
                    }
                }).show();
    }

    private void completeTask() {
        // Tasks that need a receipt open the receipt screen so the user can write one; otherwise a
        // fixed receipt is posted directly.
        if (taskInfo.isneedreceipt) {
            SendReceiptActivity.toActivity(activity, taskInfo.taskid);
        } else {
            sendReceipt();
        }
    }

    private void sendReceipt() {
        activity.showLoadingDialog();
        RequestTaskReceipt requestTaskReceipt = new RequestTaskReceipt();
        requestTaskReceipt.userId = MyApplication.getApplication().getUserId_2();
        requestTaskReceipt.taskId = taskInfo.taskid;
        // Fixed receipt text, the same as the receiver's button label set in setTaskInfo.
        requestTaskReceipt.content = "我已完成";
        YQNetWork netWork = new YQNetWork(activity, Servers.server_network_task);
        netWork.postRequest(requestTaskReceipt, new YQNetCallBack() {
            @Override
            public void onSuccess(BaseResponse result) {
                super.onSuccess(result);
                // Two events go out: a task refresh and a list refresh for this task id; the view
                // then collapses its content locally.
                EventBus.getDefault().post(new Event.TaskRefreshEvent());
                EventBus.getDefault().post(new Event.TaskListRefreshEvent(2, taskInfo.taskid));
                taskContentView.setVisibility(GONE);
                freshCollapse();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                activity.dismissLoadingDialog();
            }
        });
    }

    /**
     * Any visibility other than VISIBLE gets the expand label and down arrow.
     */
    private void freshCollapse() {
        if (taskContentView.getVisibility() == VISIBLE) {
            collapseTXT.setText("收起");
            arrowIV.setImageResource(R.drawable.ic_arroe_up);
        } else {
            arrowIV.setImageResource(R.drawable.ic_arroe_down);
            collapseTXT.setText("展开");
        }
    }

    /**
     * A null task only hides the edit button; every other view keeps its previous content.
     */
    public void setTaskInfo(TaskInfo taskInfo) {
        this.taskInfo = taskInfo;
        // The edit button is offered only to the sender while the task is in progress (status 2).
        if (taskInfo != null && taskInfo.status == 2 && taskInfo.issender) {
            updataTaskOperationBTN.setVisibility(VISIBLE);
        } else {
            updataTaskOperationBTN.setVisibility(GONE);
        }

        if (taskInfo != null) {
            // Content opens expanded for a receiver of an unfinished task and collapsed for the
            // sender or once status is 3.
            if (!taskInfo.issender && taskInfo.status != 3) {
                taskContentView.setVisibility(VISIBLE);
            } else {
                taskContentView.setVisibility(GONE);
            }
            freshCollapse();
            headPortrait.setUserHead(ResServer.getUserHeadThumbnail(taskInfo.txpic));
            if (taskInfo.issender) {
                headPortrait.setUserName("我");
            } else {
                headPortrait.setUserName(taskInfo.username);
            }
            dateTV.setText(DateUtil.getFormatDate(DateUtil.stringToDateSec(taskInfo.createdate), "yyyy年MM月dd日"));

            titleTV.setText(taskInfo.taskname);
            // Topic and type are joined with a full-width comma, e.g. topic A and type B give
            // "A，B".
            typeTV.setText(taskInfo.tasktopic + "，" + taskInfo.tasktype);
            desTV.setText(taskInfo.content);
            taskEndDateTV.setText(DateUtil.getFormatDate(DateUtil.stringToDateSec(taskInfo.enddate),
                    "MM月dd日 HH:mm") + " 截止");

            // A replycount of 0 shows a placeholder; 4 shows "共4条任务回执".
            if (taskInfo.replycount == 0) {
                receiptsCountTV.setText("暂无任务回执");
            } else {
                receiptsCountTV.setText("共" + taskInfo.replycount + "条任务回执");
            }
            // Default label by role; for status 2 the switch below changes the receiver's label to
            // "现在完成".
            if (taskInfo.issender) {
                taskOperationBTN.setText("终止任务");
            } else {
                taskOperationBTN.setText("我已完成");
            }

            progressTxt.setText(taskInfo.completestate);
            if (!TextUtils.isEmpty(taskInfo.completepercent)) {
                // The ring is given the remaining share: completepercent "30" gives
                // setPercent(70); null or empty gives 0.
                circleProgressImage.setPercent(100 - Integer.parseInt(taskInfo.completepercent));
            } else {
                circleProgressImage.setPercent(0);
            }
            // Reset on every bind because status 3 swaps the ring for the finish icon, and a later
            // rebind must undo that.
            taskFinishView.setVisibility(GONE);
            circleProgressImage.setVisibility(VISIBLE);
            // Only status 2 enables the button. Status 3 also shows the finish icon and overrides
            // the progress text. Status 5 hides progress for everyone, and 1, 4 and 6 show it only
            // to the sender. Other values leave the button and progress area as the previous bind
            // set them.
            switch (taskInfo.status) {// 2 进行中 3 已完成 5 终止
                case 1:
                    taskOperationBTN.setEnabled(false);
                    if (taskInfo.issender) {
                        progressLayout.setVisibility(VISIBLE);
                    } else {
                        progressLayout.setVisibility(GONE);
                    }
                    break;
                case 2:
                    taskOperationBTN.setEnabled(true);
                    if (taskInfo.issender) {
                        taskOperationBTN.setText("终止任务");
                    } else {
                        taskOperationBTN.setText("现在完成");
                    }
                    if (taskInfo.issender) {
                        progressLayout.setVisibility(VISIBLE);
                    } else {
                        progressLayout.setVisibility(GONE);
                    }
                    break;
                case 3:
                    taskOperationBTN.setEnabled(false);
                    if (taskInfo.issender) {
                        progressLayout.setVisibility(VISIBLE);
                    } else {
                        progressLayout.setVisibility(GONE);
                    }
                    taskFinishView.setVisibility(VISIBLE);
                    circleProgressImage.setVisibility(GONE);
                    progressTxt.setText("全部已完成");
                    break;
                case 4:
                    taskOperationBTN.setEnabled(false);
                    if (taskInfo.issender) {
                        progressLayout.setVisibility(VISIBLE);
                    } else {
                        progressLayout.setVisibility(GONE);
                    }
                    break;
                case 5:
                    taskOperationBTN.setEnabled(false);
                    progressLayout.setVisibility(GONE);
                    break;
                case 6:
                    taskOperationBTN.setEnabled(false);
                    if (taskInfo.issender) {
                        progressLayout.setVisibility(VISIBLE);
                    } else {
                        progressLayout.setVisibility(GONE);
                    }
                    break;
            }
            // Gives the attachment widget the task author's name, picture and id.
            attachmentWidget.setTaskUserInfo(new TaskUserInfo(taskInfo.username, taskInfo.txpic, taskInfo.userid));
            Log.i("TAG", "taskInfo.isRemind = " + taskInfo.isRemind);
            // Runs last so that, for a reminder, both buttons stay hidden whatever the status
            // logic chose above.
            if (taskInfo.isRemind) {
                taskOperationBTN.setVisibility(GONE);
                updataTaskOperationBTN.setVisibility(GONE);
            }
        }
    }

    /**
     * Stored for the edit screen as well as shown in the widget.
     */
    public void setAttachments(ArrayList<Attachment> attachments) {
        this.attachments = attachments;
        attachmentWidget.setAttachList(attachments);
    }

    public void setReceivers(ArrayList<Receiver> receivers) {
        this.receivers = receivers;
        // The total shown is taskInfo.membercount rather than the list size, so setTaskInfo must
        // have run first.
        taskReceiverView.setReceivers(receivers, taskInfo.membercount);
        taskReceiverView.setTaskId(taskInfo.taskid);
    }

    /**
     * Plain-name variant; only this one lets a tap on the receiver row open the full list.
     */
    public void setReceiversO(ArrayList<String> receivers) {
        taskReceiverView.setReceiversO(receivers, taskInfo.membercount);
        taskReceiverView.setTaskId(taskInfo.taskid);
    }
}
