/*
 * Shows a task's completion progress as an expandable tree of party organizations, loading each
 * level from the task service only when it is needed. initData fetches the top level with level 1.
 * When the adapter reports an expansion, the row and its position are stored in expandItem and
 * pos, and its children are requested; getData's callback attaches them as sub-items and expands
 * that row. Rows whose isComplete is 1 open a member list, and an optional remind button sends a
 * reminder for the whole task.
 */
package cn.com.peltevel.fiberhome.moudle.party.partyroom;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.DividerItemDecoration;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.REQ_TASK_REMIND;
import cn.com.peltevel.fiberhome.http.request.TASK_COMPLETION_TX;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.http.response.TaskCompletionTxResponse;
import cn.com.peltevel.fiberhome.moudle.party.TaskMemembersActivity;
import cn.com.peltevel.fiberhome.moudle.party.partyroom.adapter.PartyTaskProgressAdapter;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives expand and child-click callbacks from the adapter through
 * PartyTaskProgressAdapter.OnItemClick.
 */
public class PartyTaskProgressActivity extends BaseActivity implements PartyTaskProgressAdapter.OnItemClick {

    private int id;
    private RecyclerView recyclerview;
    private PartyTaskProgressAdapter adapter;
    private FrameLayout notify_lay;
    private TextView notifyBtn;
    /**
     * Status and level sent with the first, top-level request.
     */
    private int status = 1;
    private int level = 1;

    /**
     * Shared with the adapter, which is built on this list; top-level rows are appended here and
     * followed by notifyDataSetChanged.
     */
    private List<MultiItemEntity> data = new ArrayList<>();
    private int taskId;
    private boolean isShowStatus;
    private boolean isShowRemind;
    private boolean isSend;
    /**
     * Row whose children are being fetched, with its adapter position in pos. While it is null,
     * responses go to the top level; once set, every later response is attached beneath it.
     */
    private TaskCompletionTxResponse.ExpandItem expandItem = null;
    private int pos;
    private int topicId;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_partytask_progress;
    }

    /**
     * Without topicId, initView reads -1 for it; the second overload supplies it.
     */
    public static void startAct(Context context, int partyId, int taskId, boolean isShowStatus, boolean isShowRemind, boolean isSend) {
        Intent intent = new Intent(context, PartyTaskProgressActivity.class);
        intent.putExtra("partyId", partyId);
        intent.putExtra("taskId", taskId);
        intent.putExtra("isShowStatus", isShowStatus);
        intent.putExtra("isShowRemind", isShowRemind);
        intent.putExtra("isSend", isSend);
        context.startActivity(intent);
    }
    public static void startAct(Context context, int partyId, int taskId, boolean isShowStatus, boolean isShowRemind, boolean isSend, int topicId) {
        Intent intent = new Intent(context, PartyTaskProgressActivity.class);
        intent.putExtra("partyId", partyId);
        intent.putExtra("taskId", taskId);
        intent.putExtra("isShowStatus", isShowStatus);
        intent.putExtra("isShowRemind", isShowRemind);
        intent.putExtra("isSend", isSend);
        intent.putExtra("topicId", topicId);
        context.startActivity(intent);
    }


    @Override
    protected void initView() {
        // Unlike the task list screen, partyId arrives here as an int extra.
        id = getIntent().getIntExtra("partyId", -1);
        topicId = getIntent().getIntExtra("topicId", -1);
        taskId = getIntent().getIntExtra("taskId", -1);
        isShowStatus = getIntent().getBooleanExtra("isShowStatus", false);
        isShowRemind = getIntent().getBooleanExtra("isShowRemind", false);
        isSend = getIntent().getBooleanExtra("isSend", false);
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.addItemDecoration(new DividerItemDecoration(this, 1, R.drawable.recycleview_line_member));
        notify_lay = (FrameLayout) this.getViewById(R.id.notify_lay);
        notifyBtn = (TextView) this.getViewById(R.id.notify_btn);
        if (isShowRemind) {
            notify_lay.setVisibility(View.VISIBLE);
        } else {
            notify_lay.setVisibility(View.GONE);
        }


        // isShowStatus goes to the adapter; this activity is passed as its click callback.
        adapter = new PartyTaskProgressAdapter(data, isShowStatus, this);
        recyclerview.setAdapter(adapter);

        notifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRemind();
            }
        });
    }


    @Override
    protected void initData() {
        getData(level, id, taskId, status);
    }

    /**
     * level is final because the callback stamps it on each returned item. Only level 1 sends flag
     * true, so every deeper request sends false.
     */
    private void getData(final int level, int id, int taskId, int status) {

        showLoadingDialog();

        TASK_COMPLETION_TX request = new TASK_COMPLETION_TX();
        request.partyId = id;
        request.taskId = taskId;
        request.status = status;
        if (level == 1) {
            request.flag = true;
        } else {
            request.flag = false;
        }
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_taskTX, false);
        yqNetWork.postRequest(true, true, request, new YQNetCallBack<TaskCompletionTxResponse>() {

            @Override
            public void onSuccess(TaskCompletionTxResponse result) {

                PartyTaskProgressActivity.this.dismissLoadingDialog();

                List<TaskCompletionTxResponse.ExpandItem> itemList = result.resultMap.dataList;

                for (TaskCompletionTxResponse.ExpandItem item : itemList) {

                    // Tags each row with the depth at which it was fetched.
                    item.itemLevel = level;

                    if (expandItem != null) {
                        expandItem.addSubItem(item);
                    } else {
                        data.add(item);
                    }
                }
                adapter.notifyDataSetChanged();
                if (null != expandItem) {
                    // Expands the parent at the stored position without animation, after its
                    // sub-items have been added.
                    adapter.expand(pos, false);
                }

            }

            @Override
            public TaskCompletionTxResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, TaskCompletionTxResponse.class);
            }

            @Override
            public void onFinish() {
                super.onFinish();

                // Dismisses the dialog again when the request ends, covering requests that do not
                // reach onSuccess.
                PartyTaskProgressActivity.this.dismissLoadingDialog();
            }
        });
    }


    @Override
    public void onItemExpand(TaskCompletionTxResponse.ExpandItem expandItem, int pos) {
        // Stored before the request because the asynchronous callback reads both fields to know
        // where to attach the children.
        this.expandItem = expandItem;
        this.pos = pos;
        // Worked example: expanding a row whose getLevel() returns 1 requests level 2, so the
        // request carries flag false and that row's own partyId, taskId and status.
        getData(expandItem.getLevel() + 1, expandItem.partyId, expandItem.taskId, expandItem.status);

    }

    @Override
    public void onItemChildClick(TaskCompletionTxResponse.ExpandItem expandItem) {
        // Only completed rows open the member list; clicks on other rows do nothing.
        if (expandItem.isComplete == 1) {
            Intent intent = new Intent(this, TaskMemembersActivity.class);
            intent.putExtra("id", expandItem.partyId);
            intent.putExtra("taskId", expandItem.taskId);
            intent.putExtra("flag", expandItem.isComplete == 1);
            intent.putExtra("isNew", true);
            intent.putExtra("isSend", isSend);
            intent.putExtra("topicId",topicId);
            intent.putExtra("isShowRemind", isShowRemind);
            startActivity(intent);
        }

    }

    /**
     * Sends one reminder for the whole task rather than for a single row. A toast reports success
     * or error, and onFinish closes the dialog in either case.
     */
    private void sendRemind() {
        REQ_TASK_REMIND request = new REQ_TASK_REMIND();
        request.msgId = "TASK_REMIND_TX";
        // The remind request carries taskId as a string, so the int is converted here.
        request.taskId = "" + taskId;
        request.flag = true;
        showLoadingDialog("发送提醒中");
        YQNetWork yqNetWork = YQNetWork.newIns(this, Servers.server_network_taskTX);
        yqNetWork.postRequest(request, new YQNetCallBack<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse result) {
                ToastUtil.showShort("提醒成功");
            }

            @Override
            public void onError(int code, String message) {
                ToastUtil.showShort("提醒失败");
            }

            @Override
            public void onFinish() {
                PartyTaskProgressActivity.this.dismissLoadingDialog();
            }
        });
    }


}
