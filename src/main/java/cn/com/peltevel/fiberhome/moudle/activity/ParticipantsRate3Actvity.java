/*
 * Lists each department's average score for one exam activity. initData sends APP046 with the
 * "activityId", "userId" and "department" extras copied straight from the intent. The callback
 * writes one row per statistics entry, giving the department, its average score and how many
 * people took part.
 */
package cn.com.peltevel.fiberhome.moudle.activity;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request045;
import cn.com.peltevel.fiberhome.http.response.Response046;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import java.util.ArrayList;

/**
 * 部门平均分（答题考试菜单；"activityId" "userId" "department"）：APP046 的各部门平均分。
 */
public class ParticipantsRate3Actvity extends BaseActivity {

    private ArrayAdapter<String> adapter;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_events_list;
    }

    @Override
    protected void initView() {
        titleView.setTitle("部门平均分");
        adapter = new ArrayAdapter<>(this, R.layout.item_events_text, new ArrayList<String>());
        ((ListView) findViewById(R.id.mlistview)).setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // The request object is a Request045 while the message id is APP046. An extra that is
        // absent from the intent is sent as null.
        Request045 request = new Request045();
        request.msgId = "APP046";
        request.activityId = getIntent().getStringExtra("activityId");
        request.userId = getIntent().getStringExtra("userId");
        request.department = getIntent().getStringExtra("department");
        showLoadingDialog("查询中");
        MyHttpUtils.post(this, Servers.server_network, gson.toJson(request), new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                Response046 response = GsonUtils.fromJson(result, Response046.class);
                if (response == null) {
                    return;
                }
                // A missing statistics list is handled like an error code: the server message is
                // shown and the earlier rows are kept.
                if (response.code != 0 || response.resultMap == null || response.resultMap.statistics == null) {
                    ToastUtil.showShort(context, response.message);
                    return;
                }
                // Clearing first means a repeated load replaces the rows rather than adding to
                // them.
                adapter.clear();
                // Department "D" with avgScore 85.5 and joinNum 12 gives "D    平均分 85.5    参与
                // 12人".
                for (Response046.Statistic s : response.resultMap.statistics) {
                    adapter.add(s.department + "    平均分 " + s.avgScore + "    参与 " + s.joinNum + "人");
                }
            }
        });
    }
}
