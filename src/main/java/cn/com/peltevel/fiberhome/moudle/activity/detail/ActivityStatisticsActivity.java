/*
 * Shows the participation statistics for one activity in a full-screen two-column grid. initView
 * reads the activity, user and department ids, plus an optional serialized list, from the
 * launching intent. initData shows that list directly; only when no list was passed does
 * requestData post a query and fill the grid from the reply. initData depends on the RecyclerView
 * and fields that initView has already set.
 */
package cn.com.peltevel.fiberhome.moudle.activity.detail;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request008;
import cn.com.peltevel.fiberhome.model.ParticipantsRateInfo;
import cn.com.peltevel.fiberhome.moudle.activity.StatisticsAdapter;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.MyTextUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc:活动详情查看更多
 */
public class ActivityStatisticsActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private StatisticsAdapter adapter;
    private String activityId;
    private String userId;
    private String department;
    private ArrayList<ParticipantsRateInfo> lists;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_activity_detail_statistics;
    }

    @Override
    protected void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        activityId = getIntent().getStringExtra("activityId");
        userId = getIntent().getStringExtra("userId");
        department = getIntent().getStringExtra("department");
        // Null when the caller passed no list, which makes initData fall back to a network
        // request.
        lists = (ArrayList<ParticipantsRateInfo>) getIntent().getSerializableExtra("list");

    }

    @Override
    protected void initData() {
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        if (lists != null) {
            // Adapter mode 1 is used here, while the inline summary uses mode 0; the full passed
            // list is shown without truncation.
            adapter = new StatisticsAdapter(lists, this, 1);
            recyclerView.setAdapter(adapter);
        } else {
            requestData();
        }
    }

    private void requestData() {
        // The dialog is dismissed at the start of the success callback, before the reply is
        // inspected.
        showLoadingDialog("查询中");
        Request008 request = new Request008();
        request.msgId = "APP047";
        request.activityId = activityId;
        request.userId = userId;
        request.department = department;
        // The request carries msgId plus the three ids read from the intent; the gson instance is
        // inherited, since this class does not declare one.
        String requestString = gson.toJson(request);
        LogUtil.i(context, requestString);
        MyHttpUtils.post(true, true, context, Servers.server_network, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                if (result != null) {
                    LogUtil.i(context, result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // getInt throws JSONException when code is missing or not numeric, and the
                        // catch below swallows it.
                        Integer code = jsonObject.getInt("code");
                        if (code != null && code == 0) {
                            // resultMap is parsed as a JSON object of named lists of
                            // ParticipantsRateInfo; only the "statistics" entry is read.
                            String json = jsonObject.getString("resultMap");
                            if (!MyTextUtils.isEmpty(json)) {
                                Map<String, List<ParticipantsRateInfo>> data = (Map) GsonUtils.fromJson(json, new TypeToken<Map<String, List<ParticipantsRateInfo>>>() {
                                }.getType());
                                if (data != null && data.size() > 0) {
                                    // A missing or empty statistics list leaves the grid without
                                    // an adapter and shows no message.
                                    if (data.get("statistics") != null && data.get("statistics").size() > 0) {
                                        adapter = new StatisticsAdapter(data.get("statistics"), ActivityStatisticsActivity.this, 1);
                                        recyclerView.setAdapter(adapter);
                                    }
                                }
                            }
                        } else {
                            // Any non-zero code shows the server's message text as a short toast.
                            ToastUtil.showShort(context, jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


}
