/*
 * Shows the task rates for the "keyword" extra. It posts a RequestTaskRate with the keyword
 * suffixed by "-a", fills tv_part with the first postInfo's fullname, and adds detailList to the
 * TaskRateAdapter. Once any non-null reply arrives, it asks the statistics view for the same
 * suffixed keyword. The season picker and its label are always hidden. Tapping a rate row opens
 * TaskGroupActivity with that row's id and the suffixed keyword.
 */
package cn.com.peltevel.fiberhome.moudle.party;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.RequestTaskRate;
import cn.com.peltevel.fiberhome.http.response.TaskRateResponse;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;

import java.util.Calendar;

public class TaskStatNewActivity extends BaseActivity {

    private TaskDataStatisticViewGroup taskStatisticView;
    private String keyword;
    private RecyclerView recyclerview;
    private FullyLinearLayoutManager linearLayoutManager;
    private TaskRateAdapter adapter;
    private TextView tv_part;


    @Override
    protected int setContentViewResId() {
        return R.layout.activity_task_stat_new;
    }

    @Override
    protected void initView() {
        findViewById(R.id.view_send_season).setVisibility(View.GONE);
        findViewById(R.id.text_label_stat).setVisibility(View.GONE);

        taskStatisticView = (TaskDataStatisticViewGroup) findViewById(R.id.view_task_statistic);
        tv_part = (TextView) findViewById(R.id.tv_part);
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        linearLayoutManager = new FullyLinearLayoutManager(context);
        recyclerview.setLayoutManager(linearLayoutManager);
        recyclerview.setNestedScrollingEnabled(false);
        adapter = new TaskRateAdapter(context);
        adapter.setOnItemClickLinstener(new TaskRateAdapter.OnItemClickLinstener() {
            @Override
            public void OnItemClick(View v, TaskRateResponse.TaskInfo taskInfo) {
                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                Intent intent = new Intent(TaskStatNewActivity.this, TaskGroupActivity.class);
                intent.putExtra("id", taskInfo.id);
                // Passes the same "-a" suffixed keyword that the rate request uses, so the group
                // screen gets the same key.
                intent.putExtra("keyword", keyword + "-a");
                startActivity(intent);
            }
        });
        recyclerview.setAdapter(adapter);

    }

    @Override
    protected void initData() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // If the extra is absent, keyword is null, and Java string concatenation turns every
        // suffixed key below into "null-a".
        keyword = getIntent().getStringExtra("keyword");
        requestTaskInfo();

    }

    private void requestTaskInfo() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        RequestTaskRate requestTaskRate = new RequestTaskRate();
        requestTaskRate.userId = MyApplication.getApplication().getUserId_2();
        // The suffix is added for this request. The statistics call below gets the same suffixed
        // keyword.
        requestTaskRate.keyword = keyword + "-a";
        String taskRateRequest = GsonUtils.toJson(requestTaskRate);
        showLoadingDialog();
        MyHttpUtils.post(true, true, context, Servers.server_network_task, taskRateRequest, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                // With a null result the loading dialog still closes, but no rows are added and no
                // statistics are requested.
                if (result != null) {
                    Log.i("TAG", "result=" + result);
                    TaskRateResponse taskRateResponse = GsonUtils.fromJson(result, TaskRateResponse.class);
                    // The rows are filled only for code 0 with a resultMap, and tv_part shows only
                    // the first postInfo entry.
                    if (taskRateResponse.code == 0 && taskRateResponse.resultMap != null) {
                        if (taskRateResponse.resultMap.postInfo != null && taskRateResponse.resultMap.postInfo.size() != 0) {
                            tv_part.setText(taskRateResponse.resultMap.postInfo.get(0).fullname);
                        }
                        if (taskRateResponse.resultMap.detailList != null && taskRateResponse.resultMap.detailList.size() != 0) {
                            adapter.addData(taskRateResponse.resultMap.detailList);
                        }
                    }
                    // This runs for any non-null reply, even when code is not 0, so the statistics
                    // view loads whether or not rate rows were added.
                    taskStatisticView.requestTaskStatisticData(keyword + "-a", true, false);
                }
            }

        });


    }
}
