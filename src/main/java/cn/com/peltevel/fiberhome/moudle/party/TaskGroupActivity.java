/*
 * Shows a task's completion groups in a RecyclerView. It reads the "keyword" and "id" extras,
 * posts a TASK_COMPLETE_GROUP request, and sets an adapter only when the response has code 0 and a
 * non-empty group list.
 */
package cn.com.peltevel.fiberhome.moudle.party;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.RequestTaskGroup;
import cn.com.peltevel.fiberhome.http.response.TaskGroupReponse;
import cn.com.peltevel.fiberhome.moudle.party.taskreceiver.TaskGroupAdapter;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;

import java.util.List;

public class TaskGroupActivity extends BaseActivity{
    private String id;
    private String date;
    private LinearLayoutManager linearLayoutManager;
    private RecyclerView recyclerview;
    private TaskGroupAdapter adapter;
    private List<TaskGroupReponse.TaskGroup> detailList;

    @Override
    protected int setContentViewResId() {
        return R.layout.actitivty_task_group;
    }

    @Override
    protected void initView() {
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        linearLayoutManager = new LinearLayoutManager(context);
        recyclerview.setLayoutManager(linearLayoutManager);
        // A change duration of zero removes the default change fade, so item updates redraw
        // immediately.
        recyclerview.getItemAnimator().setChangeDuration(0);
    }

    @Override
    protected void initData() {
        // The "keyword" extra is kept in the date field and sent back as the request's keyword.
        date = getIntent().getStringExtra("keyword");
        id = getIntent().getStringExtra("id");
        getTaskGroup();
    }

    private void getTaskGroup() {
        RequestTaskGroup requestTaskGroup = new RequestTaskGroup();
        requestTaskGroup.id = id;
        requestTaskGroup.keyword = date;
        requestTaskGroup.msgId = "TASK_COMPLETE_GROUP";
        String reqStr = GsonUtils.toJson(requestTaskGroup);
        showLoadingDialog();
        MyHttpUtils.post(true, true, context, Servers.server_network_task, reqStr, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                // Dismisses the dialog before parsing, so it closes even when nothing is shown.
                dismissLoadingDialog();
                if (result != null) {
                    Log.i("TAG", "result=" + result);
                    TaskGroupReponse resp = GsonUtils.fromJson(result, TaskGroupReponse.class);
                    // Any code other than 0, or a missing resultMap, leaves the list without an
                    // adapter.
                    if (resp.code == 0 && resp.resultMap != null) {
                        detailList = resp.resultMap.groupActivities;

                        if (detailList != null && detailList.size() != 0) {
                            // id must be a numeric string here. A non-numeric extra makes
                            // Integer.parseInt throw NumberFormatException.
                            adapter = new TaskGroupAdapter(TaskGroupActivity.this, detailList, Integer.parseInt(id));
                            recyclerview.setAdapter(adapter);
                        }
                    }
                }
            }
        });
    }

}
