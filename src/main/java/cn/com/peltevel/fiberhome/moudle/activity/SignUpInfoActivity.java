/*
 * Shows the sign-up members the current user submitted for one activity. initData sends APP048
 * with the user id and activityInfo.id. The reply's userinfolist is a JSON string, which is parsed
 * again into a list of maps keyed by field name. Each member becomes one multi-line row that lists
 * the values of the fields in fieldList, in that order.
 */
package cn.com.peltevel.fiberhome.moudle.activity;

import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request048;
import cn.com.peltevel.fiberhome.http.response.ResponseCommon;
import cn.com.peltevel.fiberhome.http.response.ResultMap;
import cn.com.peltevel.fiberhome.model.ActivityInfo;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的报名信息（"activityInfo" "fieldList"）：APP048 返回本人提交的报名成员（resultMap.userinfolist，
 * JSON 文本），按报名字段逐人列出。
 */
public class SignUpInfoActivity extends BaseActivity {

    private ArrayAdapter<String> adapter;
    private List<ResultMap.MyField> fieldList;
    private ActivityInfo activityInfo;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_events_list;
    }

    @Override
    protected void initView() {
        titleView.setTitle("报名信息");
        // fieldList decides which values appear in each row and in what order.
        fieldList = (List<ResultMap.MyField>) getIntent().getSerializableExtra("fieldList");
        activityInfo = (ActivityInfo) getIntent().getSerializableExtra("activityInfo");
        adapter = new ArrayAdapter<>(this, R.layout.item_events_text, new ArrayList<String>());
        ((ListView) findViewById(R.id.mlistview)).setAdapter(adapter);
    }

    @Override
    protected void initData() {
        Request048 request = new Request048();
        request.msgId = "APP048";
        request.userId = userId;
        // activityInfo comes from the "activityInfo" extra read in initView.
        request.activityId = activityInfo.id;
        showLoadingDialog("查询中");
        MyHttpUtils.post(this, Servers.server_network, gson.toJson(request), new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                ResponseCommon response = GsonUtils.fromJson(result, ResponseCommon.class);
                if (response == null) {
                    return;
                }
                // An empty userinfolist is treated as no data. The toast shows the server message
                // only when the code is nonzero, and otherwise says there is no sign-up
                // information.
                if (response.code != 0 || response.resultMap == null || TextUtils.isEmpty(response.resultMap.userinfolist)) {
                    ToastUtil.showShort(context, response.code != 0 ? response.message : "暂无报名信息");
                    return;
                }
                // The member list comes back as text inside the response, so it needs this second
                // parse; the TypeToken gives Gson the target list-of-maps type.
                List<Map<String, String>> members = GsonUtils.fromJson(response.resultMap.userinfolist,
                        new TypeToken<List<Map<String, String>>>() {
                        }.getType());
                adapter.clear();
                // If the text parses to null, the loop does not run and the list stays cleared.
                for (int i = 0; members != null && i < members.size(); i++) {
                    StringBuilder sb = new StringBuilder("成员" + (i + 1));
                    for (ResultMap.MyField field : fieldList) {
                        // Fields "A" and "B" give "成员1\nA：x\nB：y". A key that is not in fieldList
                        // is not shown, and a field the member lacks appends "null".
                        sb.append('\n').append(field.name).append("：").append(members.get(i).get(field.name));
                    }
                    adapter.add(sb.toString());
                }
            }
        });
    }
}
