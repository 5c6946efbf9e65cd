/*
 * Shows one task's detail header above a paged list of its receipts, loading the task first and
 * the receipts only after it. initData reads the intent extras and calls getTaskInfo. On success
 * that fills headView, may add a delete action and, unless topicId is 99, sets up the adapter and
 * calls getReceipts, which pages by the running index offset. taskInfo is shared state: row clicks
 * and getReceipts read it, so they depend on getTaskInfo having succeeded first. EventBus events
 * either reload everything or patch one receipt in place, and deleting the task posts a list
 * refresh and closes the screen.
 */
package cn.com.peltevel.fiberhome.moudle.party.partyroom;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.DividerItemDecoration;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.DELETE_TASK_TX;
import cn.com.peltevel.fiberhome.http.request.RequestReceiptList;
import cn.com.peltevel.fiberhome.http.request.TASK_DETAIL_TX;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.http.response.ReceiptListResponse;
import cn.com.peltevel.fiberhome.http.response.TaskDetailTxResponse;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.party.partyroom.adapter.PartyTaskDetailAdapter;
import cn.com.peltevel.fiberhome.moudle.party.task.receipt.Receipt;
import cn.com.peltevel.fiberhome.moudle.party.task.receipt.ReceiptDetailActivity;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;

import de.greenrobot.event.EventBus;

import java.util.List;

public class PartyTaskDetailActivity extends BaseActivity{


    private RecyclerView recyclerview;
    private PartyTaskDetailAdapter adapter;
    private Dialog dialog;
    private int taskId;
    private boolean isSend;
    private int topicId;
    /**
     * Filled by getTaskInfo and null until its first success.
     */
    private TaskDetailTxResponse.Task taskInfo;
    /**
     * Offset of the next receipt page; it grows by the number of receipts received and is reset to
     * 0 before each full reload.
     */
    private int index;
    private PartyTaskDetailHeadView headView;
    private int partyId;
    private int level;

    @Override
    protected int setContentViewResId() {
        setRegisterEvent(true);
        return R.layout.activity_party_taskdetail;
    }

    /**
     * topicId is stored under "module" and level under "post_level"; initData reads them back with
     * -1 as the default (false for isSend).
     */
    public static void startAct(Context context,int taskId, int topicId, int partyId,boolean isSend,int level){
        Intent intent = new Intent(context, PartyTaskDetailActivity.class);
        intent.putExtra("taskid",taskId);
        intent.putExtra("module",topicId);
        intent.putExtra("partyId",partyId);
        intent.putExtra("isSend",isSend);
        intent.putExtra("post_level",level);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.addItemDecoration(new DividerItemDecoration(this, 1, R.drawable.recycleview_line_member));

        adapter = new PartyTaskDetailAdapter(this);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A row opens receipt detail only for a non-null item of a task that is not
                // stopped (isStop != 1) and needs receipts; the flag passed is whether the viewer
                // is the sender with role 0.
                Receipt item = (Receipt) adapter.getItem(position);
                if(item!=null&&taskInfo.isStop!=1&&taskInfo.isNeedReceipt) {
                    ReceiptDetailActivity.toActivity(context,item,isSend&&taskInfo.role== 0,taskInfo.status,true);
                }
            }
        });
        // Each load-more request fetches the next page starting at index.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                getReceipts();
            }
        },recyclerview);
        adapter.setEnableLoadMore(true);
        // The header stays hidden until task info arrives, so a failed load or a deleted task
        // shows an empty screen.
        headView = new PartyTaskDetailHeadView(this);
        headView.setVisibility(View.GONE);
        adapter.addHeaderView(headView);
        recyclerview.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        taskId = getIntent().getIntExtra("taskid",-1);
        topicId = getIntent().getIntExtra("module",-1);
        partyId = getIntent().getIntExtra("partyId",-1);
        isSend = getIntent().getBooleanExtra("isSend",false);
        level = getIntent().getIntExtra("post_level",-1);
        getTaskInfo();
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // index is reset and the rows are cleared before reloading; otherwise getReceipts would
        // append the new first page after the stale rows.
        this.index = 0;
        adapter.getData().clear();
        getTaskInfo();
    }

    /**
     * The same full reload as onNewIntent, triggered by a task refresh event.
     */
    public void onEventMainThread(final Event.TaskRefreshEvent event){
        this.index = 0;
        adapter.getData().clear();
        getTaskInfo();
    }

    /**
     * Patches the matching receipt in place: hType 2 stores event.data as returnreason and hType 1
     * as level, while other types only redraw. Unknown receipt ids are ignored.
     */
    public void onEventMainThread(Event.ReceiptHandleResultEvent event){
        Receipt bean = getReceipe(event.receiptId);
        if(bean==null) return;
        if(event.hType==2){
            bean.returnreason= event.data;
        }else if(event.hType==1){
            bean.level = event.data;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Linear search by replyid that returns the first match or null; receipeId must be non-null
     * because equals is called on it.
     */
    private Receipt getReceipe(String receipeId) {
        List<Receipt> list = adapter.getData();
        Receipt bean = null;
        if(list!=null){
            for(Receipt rBean : list){
                if(receipeId.equals(rBean.replyid)){
                    bean = rBean;
                    break;
                }
            }
        }
        return bean;
    }


    private void getTaskInfo(){
        // The loading dialog shown here is dismissed in onFinish whether the request succeeds or
        // fails.
        showLoadingDialog();
        TASK_DETAIL_TX request = new TASK_DETAIL_TX();
        request.taskId =  taskId;
        request.topicId = topicId;
        request.partyId = partyId;
        request.isSend = isSend;

        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_taskTX, false);
        yqNetWork.postRequest(true, true, request, new YQNetCallBack<TaskDetailTxResponse>() {
            @Override
            public void onSuccess(TaskDetailTxResponse result) {
                // A null resultMap ends quietly: the header stays hidden and no receipts load.
                if(result.resultMap==null) return;
                taskInfo = result.resultMap.task_tx;
                // A deleted task only shows a toast; the header and list stay empty.
                if(taskInfo.isDelete==1){
                    ToastUtil.showShort("该任务已被删除!");
                }else{
                    headView.setVisibility(View.VISIBLE);
                    headView.setData(result.resultMap,isSend,topicId,partyId,level);
                    // Only a sender with role 0 gets the "删除" title action, which asks for
                    // confirmation before calling cancelTask.
                    if(isSend&&taskInfo.role== 0) {
                        titleView.addRightText(PartyTaskDetailActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog = DialogUtil.NewDialogBuidler.init().create((PartyTaskDetailActivity) context, false)
                                        .setConfirmTeet("确定")
                                        .setCancelText("取消").setContent("确定删除此任务?")
                                        .setCancelListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        }).setConfirmListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                                cancelTask();
                                            }
                                        }).show();
                            }
                        }, "删除");
                    }

                    // Topic 99 skips the receipt list entirely; for other topics the adapter flags
                    // are set before the first page is added.
                    if(topicId!=99) {
                        adapter.setParams(taskInfo.isNeedReceipt, isSend && taskInfo.role == 0, taskInfo.isStop);
                        getReceipts();
                    }
                }

            }

            @Override
            public TaskDetailTxResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, TaskDetailTxResponse.class);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
            }

        });
    }


    private void getReceipts(){
        RequestReceiptList requestReceiptList = new RequestReceiptList();
        requestReceiptList.msgId = "RECEIPT_LIST_TX";
        requestReceiptList.index = index;
        // Uses the taskId from the loaded taskInfo, not the intent field, which is why this must
        // run after getTaskInfo succeeds.
        requestReceiptList.taskId = taskInfo.taskId+"";
        requestReceiptList.userId = MyApplication.getApplication().getUserId_2();
        requestReceiptList.isSend = isSend;
        YQNetWork yqNetWork = new YQNetWork(this,Servers.server_network_taskTX);
        yqNetWork.postRequest(requestReceiptList, new YQNetCallBack<ReceiptListResponse>() {
            @Override
            public ReceiptListResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, ReceiptListResponse.class);
            }
            @Override
            public void onSuccess(ReceiptListResponse result) {
                super.onSuccess(result);
                if(result.resultMap==null|| result.resultMap.receiptList==null) return;
                // 20 is treated as the page size. Example: index 0 and a full page of 20 gives
                // index 20 and loadMoreComplete, so another page can be requested; a page of 7
                // then gives index 27 and loadMoreEnd stops paging.
                index = index + result.resultMap.receiptList.size();
                adapter.addData(result.resultMap.receiptList);
                if(result.resultMap.receiptList.size()<20){
                    adapter.loadMoreEnd(false);
                }else {
                    adapter.loadMoreComplete();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
                // If the adapter is still in its loading state when the request ends, the page did
                // not complete, so it is marked failed and can be retried.
                if (adapter.isLoading())
                    adapter.loadMoreFail();
            }
        });
    }


    /**
     * Sends the intent's taskId and topicId as strings. On success it closes the screen and posts
     * TaskListRefreshEvent with 3 and the task id for subscribers.
     */
    private void cancelTask() {
        DELETE_TASK_TX request = new DELETE_TASK_TX();
        request.taskId = taskId+"";
        request.topicId = topicId+"";
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_taskTX, false);
        yqNetWork.postRequest(true, true, request, new YQNetCallBack<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse result) {
                finish();
                EventBus.getDefault().post(new Event.TaskListRefreshEvent(3, taskId+""));
            }

            @Override
            public BaseResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, BaseResponse.class);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
}
