/*
 * Shows which members of a task have and have not completed it. The screen reads its ids and flags
 * from intent extras in initView, and getTaskMems posts them as JSON to one of two task URLs. The
 * response fills two four-column grids, with uncompleted names in recyclerView0 and completed
 * names in recyclerView1. When both isShowRemind and isNew are set, a button sends a
 * TASK_REMIND_TX request for the task.
 */
package cn.com.peltevel.fiberhome.moudle.party;

import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.REQ_TASK_REMIND;
import cn.com.peltevel.fiberhome.http.request.RequestTaskMemembers;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.http.response.TaskMemembersResponse;
import cn.com.peltevel.fiberhome.moudle.activity.detail.FullyGridLayoutManager;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import java.util.List;

public class TaskMemembersActivity extends BaseActivity {
    private RecyclerView recyclerView0;
    private RecyclerView recyclerView1;
    private int id;
    private FrameLayout notify_lay;
    private TextView notifyBtn;
    private int taskId;
    private int topicId;
    private boolean isNew;
    private boolean flag;
    private boolean isShowRemind;
    private boolean isSend;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_task_memembers;
    }

    @Override
    protected void initView() {
        // Missing extras default to 0 for id and taskId, -1 for topicId, and false for every flag.
        id = getIntent().getIntExtra("id", 0);
        taskId = getIntent().getIntExtra("taskId", 0);
        topicId = getIntent().getIntExtra("topicId", -1);
        isNew = getIntent().getBooleanExtra("isNew",false);
        flag = getIntent().getBooleanExtra("flag",false);
        isShowRemind = getIntent().getBooleanExtra("isShowRemind", false);
        isSend = getIntent().getBooleanExtra("isSend", false);
        recyclerView0 = (RecyclerView) findViewById(R.id.recyclerView0);
        recyclerView1 = (RecyclerView) findViewById(R.id.recyclerView1);
        notify_lay = (FrameLayout) findViewById(R.id.notify_lay);
        notifyBtn = (TextView) findViewById(R.id.notify_btn);
        // Each grid gets its own manager because a RecyclerView LayoutManager can be attached to
        // only one RecyclerView.
        FullyGridLayoutManager layoutManager0 = new FullyGridLayoutManager(context,4);
        FullyGridLayoutManager layoutManager1 = new FullyGridLayoutManager(context,4);
        recyclerView0.setHasFixedSize(true);
        recyclerView0.setNestedScrollingEnabled(false);
        recyclerView1.setHasFixedSize(true);
        recyclerView1.setNestedScrollingEnabled(false);
        recyclerView0.setLayoutManager(layoutManager0);
        recyclerView1.setLayoutManager(layoutManager1);

        // The remind bar stays in its layout default state unless both flags are set; only then
        // does the button get its click handler.
        if(isShowRemind&&isNew) {
            notify_lay.setVisibility(View.VISIBLE);
            notifyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendRemind();
                }
            });
        }
    }

    @Override
    protected void initData() {
        getTaskMems();
    }

    /**
     * Builds the request from the fields set in initView. Only the isNew path adds msgId, flag,
     * topicId and isSend and posts to server_network_taskTX; otherwise just id and taskId go to
     * server_network_task.
     */
    private void getTaskMems() {
        RequestTaskMemembers taskMemembers = new RequestTaskMemembers();
        taskMemembers.id = id;
        taskMemembers.taskId = taskId;
        String url;
        if(isNew){
            taskMemembers.msgId = "TASK_MEM_TX";
            taskMemembers.flag = flag;
            taskMemembers.topicId = topicId;
            url = Servers.server_network_taskTX;
            taskMemembers.isSend = isSend;
        }else {
            url = Servers.server_network_task;
        }
        String reqStr = GsonUtils.toJson(taskMemembers);
        // The loading dialog is dismissed at the top of success, before the result is checked.
        showLoadingDialog();
        MyHttpUtils.post(true, true,context,url, reqStr, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                // A null result, a non-zero code or a missing resultMap leaves both grids
                // unchanged.
                if (result != null) {
                    Log.i("TAG", "result=" + result);
                    TaskMemembersResponse taskMemembersResponse = GsonUtils.fromJson(result, TaskMemembersResponse.class);
                    if (taskMemembersResponse.code == 0&&taskMemembersResponse.resultMap != null) {
                        List<TaskMemembersResponse.TaskMemember> unCompletedName = taskMemembersResponse.resultMap.unCompletedName;
                        List<TaskMemembersResponse.TaskMemember> completedName = taskMemembersResponse.resultMap.completedName;
                        // An adapter is set only for a non-empty list, so an empty or null group
                        // leaves its grid without an adapter.
                        if (unCompletedName != null && unCompletedName.size() > 0) {
                            TaskMemembersAdapter adapter0 = new TaskMemembersAdapter(unCompletedName);
                            recyclerView0.setAdapter(adapter0);
                        }
                        if(completedName != null && completedName.size() > 0){
                            TaskMemembersAdapter adapter1 = new TaskMemembersAdapter(completedName);
                            recyclerView1.setAdapter(adapter1);
                        }
                    }
                }
            }
        });
    }

    /**
     * Posts a remind request to server_network_taskTX with flag false and taskId turned into text,
     * e.g. 42 becomes "42". onFinish dismisses the dialog after both success and error, and each
     * outcome shows its own toast.
     */
    private void sendRemind() {
        REQ_TASK_REMIND remind = new REQ_TASK_REMIND();
        remind.msgId = "TASK_REMIND_TX";
        remind.taskId = taskId + "";
        remind.flag = false;
        showLoadingDialog("发送提醒中");
        YQNetWork yqNetWork = YQNetWork.newIns(this, Servers.server_network_taskTX);
        yqNetWork.postRequest(remind, new YQNetCallBack<BaseResponse>() {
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
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Grid adapter over one member list; it keeps the list it was given and binds each member's
     * name as underlined text.
     */
    private class TaskMemembersAdapter extends RecyclerView.Adapter<TaskMemembersAdapter.ViewHolder> {
        private List<TaskMemembersResponse.TaskMemember> lists;

        public TaskMemembersAdapter(List<TaskMemembersResponse.TaskMemember> lists) {
            this.lists = lists;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.task_memembers_item, viewGroup, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            TaskMemembersResponse.TaskMemember taskMemember = lists.get(i);
            viewHolder.name_tv.setText(taskMemember.name);
            // Underline is added to the paint flags, keeping any other flag
            // already set on this paint.
            viewHolder.name_tv.setPaintFlags(viewHolder.name_tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }

        @Override
        public int getItemCount() {
            return lists.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView name_tv;

            public ViewHolder(View itemView) {
                super(itemView);
                name_tv = (TextView) itemView.findViewById(R.id.name);
            }
        }
    }

}
