/*
 * Multi-select edit screen over the task list held in TaskListFragment.taskModelList, which
 * initData assigns by reference rather than copying. Taps and the title's select-all toggle add to
 * or remove from selectedList. The delete button's label and enabled state, and the title text,
 * are refreshed after every change. Deleting classifies the selection by status, asks for
 * confirmation, and sends only tasks whose status is neither 1 nor 2. On success it removes those
 * tasks from the lists, posts a refresh event and closes the screen.
 */
package cn.com.peltevel.fiberhome.moudle.party;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.view.CommonDialog;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.REQ_DELETE_TASK;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TaskEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Starts empty and is replaced in initData by the shared fragment list. The adapter reads this
     * field on every call, so it sees the replacement.
     */
    private List<TaskListItemModel> taskList = new ArrayList<>();
    /**
     * Membership is tested with contains, so toggling and deletion depend on TaskListItemModel
     * equality.
     */
    private List<TaskListItemModel> selectedList = new ArrayList<>();

    private ListView taskListView;
    private TaskEditAdapter adapter;
    private TextView deleteBtn;

    @Override
    protected int setContentViewResId() {
        return R.layout.task_edit_layout;
    }

    @Override
    protected void initView() {
        titleView.setLeftMenu(titleView.createTextMenu(this, R.string.cancel, 10, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }));
        // The "全选" toggle clears the selection when everything is already selected and otherwise
        // selects every task. With an empty list it only shows a toast.
        titleView.addRightText(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(taskList.size()==0){
                    ToastUtil.showShort("没有可选数据");
                }else{
                    if(selectedList.size()==taskList.size()){
                        //已经全选, 清空
                        selectedList.clear();
                    }else{
                        //全选
                        selectedList.clear();
                        for (TaskListItemModel model : taskList) {
                            selectedList.add(model);
                        }
                    }
                    updateDeleteBtn();
                    updateSelectBtn();
                    adapter.notifyDataSetChanged();
                }

            }
        },"全选");

        taskListView = (ListView) getViewById(R.id.task_list);
        taskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                processItemClick(position);
            }
        });
        deleteBtn = (TextView) getViewById(R.id.delete_btn);
        deleteBtn.setOnClickListener(this);
        adapter = new TaskEditAdapter();
        taskListView.setAdapter(adapter);
    }

    /**
     * position indexes taskList directly, which matches the adapter's ordering. A second tap on
     * the same item deselects it.
     */
    private void processItemClick(int position) {
        TaskListItemModel itemModel = taskList.get(position);
        if (selectedList.contains(itemModel)) {
            selectedList.remove(itemModel);
        } else {
            selectedList.add(itemModel);
        }
        adapter.notifyDataSetChanged();
        updateDeleteBtn();
        updateSelectBtn();
    }

    private void updateSelectBtn() {
        // "取消全选" appears only when every task is selected and the list is non-empty, so an empty
        // list keeps "全选".
        if(selectedList.size()==taskList.size() && selectedList.size()!=0){
            titleView.updateRightText("取消全选");
        }else{
            titleView.updateRightText("全选");
        }
    }


    private void updateDeleteBtn() {
        // The button is disabled when nothing is selected. Otherwise its label carries the count,
        // e.g. three selected gives "删除(3)".
        if (selectedList.size() == 0) {
            deleteBtn.setText("删除");
            deleteBtn.setEnabled(false);
        } else {
            deleteBtn.setText("删除(" + selectedList.size() + ")");
            deleteBtn.setEnabled(true);
        }
    }

    @Override
    protected void initData() {
        // Calls the adapter, so initView must already have run and created it.
        taskList = TaskListFragment.taskModelList;
        adapter.notifyDataSetChanged();
    }

    /**
     * The slide-in from the bottom here pairs with the slide-to-bottom exit that finish applies.
     */
    public static void into(Activity context) {
        Intent i = new Intent(context, TaskEditActivity.class);
        context.startActivity(i);
        context.overridePendingTransition(R.anim.slide_bottom_in, R.anim.fade_out);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_to_bottom);

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.delete_btn) {
            //删除
            boolean hasError = false;
            boolean hasComplete = false;
            for (TaskListItemModel model : selectedList) {
                if (model.status == 2 || model.status==1) {
                    if(model.status==2) {
                        hasError = true;
                    }
                } else {
                    hasComplete = true;
                }
            }

            // No deletable task is selected. The dialog's confirm button closes the screen without
            // any request.
            if (hasComplete==false) {
                //弹框提示
                CommonDialog.newIns(this)
                        .setContentText("正在进行中的任务不能删除。")
                        .setCancelText("取消")
                        .setComfirmText("确定")
                        .setComfirmClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //退出
                                finish();
                            }
                        }).show();
            } else {
                // The dialog warning that in-progress tasks are skipped appears only for status 2.
                // A mix of status 1 and deletable tasks gets the plain confirmation, and
                // requestDelete drops the status-1 tasks without notice.
                if (hasError) {
                    //弹框提示
                    CommonDialog.newIns(this)
                            .setContentText("选中的任务中，正在进行的任务不能删除，是否删除其他任务？")
                            .setCancelText("取消")
                            .setComfirmText("确定")
                            .setComfirmClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //可以删除
                                    requestDelete();
                                }
                            }).show();
                } else {
                    //弹框
                    CommonDialog.newIns(this)
                            .setContentText("是否删除选中内容?")
                            .setCancelText("取消")
                            .setComfirmText("确定")
                            .setComfirmClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //可以删除
                                    requestDelete();
                                }
                            }).show();
                }
            }

        }
    }


    /**
     * Builds two index-aligned lists: taskIds.get(k) and isSender.get(k) describe the same task.
     */
    private void requestDelete(){
        YQNetWork yqNetWork = YQNetWork.newIns(this, Servers.server_network_task);

        REQ_DELETE_TASK request = new REQ_DELETE_TASK();
        request.userId=MyApplication.getApplication().getUserId_2();
        request.taskIds=new ArrayList<>();
        request.isSender=new ArrayList<>();
        for (TaskListItemModel removeItem : selectedList) {
            // Uses the same status filter as onClick, so only deletable tasks are sent.
            if((removeItem.status == 2 || removeItem.status==1)==false){
                request.taskIds.add(removeItem.taskid);
                request.isSender.add(removeItem.issender);
            }
        }
        // The loading dialog is dismissed in onFinish, not in the success or error branches.
        showLoadingDialog("删除中");
        yqNetWork.postRequest(request, new YQNetCallBack<BaseResponse>(){
            @Override
            public void onSuccess(BaseResponse result) {
                super.onSuccess(result);
                // Removes the deleted tasks with the same status filter and selection test as the
                // request. Removal goes through the iterator so the list can be modified while it
                // is traversed.
                Iterator<TaskListItemModel> iterator = taskList.iterator();
                while (iterator.hasNext()) {
                    TaskListItemModel itemModel = iterator.next();
                    if (!(itemModel.status == 2 || itemModel.status==1)) {
                        if (selectedList.contains(itemModel)) {
                            iterator.remove();
                        }
                    }
                }

                //从列表中删除
                Iterator<TaskListItemModel> ittor = TaskListFragment.taskModelList.iterator();
                while (ittor.hasNext()) {
                    TaskListItemModel itemModel = ittor.next();
                    if (!(itemModel.status == 2 || itemModel.status==1)) {
                        if (selectedList.contains(itemModel)) {
                            ittor.remove();
                        }
                    }
                }

                // The selection is cleared before the adapter refresh and the button updates, so
                // they reflect an empty selection.
                selectedList.clear();
                adapter.notifyDataSetChanged();
                //刷新任务列表
                EventBus.getDefault().post(new Event.TaskListRefreshEvent(3, ""));
                updateDeleteBtn();
                updateSelectBtn();
                ToastUtil.showShort("删除成功");
                finish();
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                // On failure the lists and selection stay as they were and the screen remains
                // open.
                ToastUtil.showShort("删除失败");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
            }
        });

    }

    /**
     * Reads the outer taskList and selectedList fields directly, so notifyDataSetChanged picks up
     * their current contents.
     */
    class TaskEditAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return taskList.size();
        }

        @Override
        public Object getItem(int i) {
            return i < taskList.size() ? taskList.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            TaskListItemHolder holder;
            if (view == null) {
                // The holder is created in edit mode with no callback. The recycled branch casts
                // getTag, so the holder must set itself as its view's tag.
                holder = new TaskListItemHolder(TaskEditActivity.this, null, TaskListItemHolder.MODE_EDIT);
                view = holder.getHolderView();
            } else {
                holder = (TaskListItemHolder) view.getTag();
            }

            TaskListItemModel itemModel = taskList.get(i);
            // The selection flag is recomputed on every bind because recycled rows keep their
            // previous state.
            boolean isSelected = selectedList.contains(itemModel);
            holder.bindView(itemModel, isSelected);
            return view;
        }
    }
}
