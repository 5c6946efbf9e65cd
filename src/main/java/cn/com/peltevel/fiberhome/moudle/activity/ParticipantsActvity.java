/*
 * Lists the people who joined one activity, one line per person. initView reads the "activityId"
 * extra and binds an empty string adapter. initData posts an APP042 request for the first 200
 * entries, and the success callback replaces the adapter's rows with whatever toRows builds from
 * the result map. getTitleText and toRows are the two hooks a subclass overrides to reuse the same
 * request with a different title and row format.
 */
package cn.com.peltevel.fiberhome.moudle.activity;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request042;
import cn.com.peltevel.fiberhome.http.response.Response042;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动参与人员列表（"activityId"），APP042 一次取前 200 人。
 */
public class ParticipantsActvity extends BaseActivity {

    protected ListView listView;
    protected ArrayAdapter<String> adapter;
    protected String activityId;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_events_list;
    }

    @Override
    protected void initView() {
        // initData copies this field into the request, so it must be assigned before the request
        // is built.
        activityId = getIntent().getStringExtra("activityId");
        titleView.setTitle(getTitleText());
        listView = (ListView) findViewById(R.id.mlistview);
        // The adapter starts on an empty list so the ListView can be bound before the reply
        // arrives; the callback later swaps the rows in place.
        adapter = new ArrayAdapter<>(this, R.layout.item_events_text, new ArrayList<String>());
        listView.setAdapter(adapter);
    }

    protected String getTitleText() {
        return "参与人员";
    }

    @Override
    protected void initData() {
        Request042 request = new Request042();
        request.msgId = "APP042";
        request.activityId = activityId;
        // Only the first page of 200 is asked for, and nothing requests later pages, so an
        // activity with more people shows just the first 200.
        request.index = "0";
        request.pagesize = "200";
        showLoadingDialog("查询中");
        MyHttpUtils.post(this, Servers.server_network, gson.toJson(request), new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                Response042 response = GsonUtils.fromJson(result, Response042.class);
                // A reply that cannot be parsed ends here with no message; the loading dialog is
                // already gone.
                if (response == null) {
                    return;
                }
                // On a nonzero code or a missing result map, the server's message is shown and the
                // rows already on screen are kept.
                if (response.code != 0 || response.resultMap == null) {
                    ToastUtil.showShort(context, response.message);
                    return;
                }
                // Clearing first makes a repeated load replace the rows rather than append to
                // them.
                adapter.clear();
                adapter.addAll(toRows(response.resultMap));
            }
        });
    }

    /**
     * Each entry becomes the name, four spaces, then the creation date. A null date becomes empty,
     * so name "A" with no date gives "A    ". A null objList yields an empty list, which blanks
     * the screen.
     */
    protected List<String> toRows(Response042.ResultMap1 resultMap) {
        List<String> rows = new ArrayList<>();
        if (resultMap.objList != null) {
            for (Response042.ObjList o : resultMap.objList) {
                rows.add(o.name + "    " + (o.createdate == null ? "" : o.createdate));
            }
        }
        return rows;
    }
}
