/*
 * Shows questionnaire statistics as one flat list. initData sends APP030 with the "activityId" and
 * "userId" extras. The callback writes a numbered row for each topic, followed by an indented row
 * for each of its options with the number of people who picked it.
 */
package cn.com.peltevel.fiberhome.moudle.activity;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request008;
import cn.com.peltevel.fiberhome.http.response.ResponseCommon;
import cn.com.peltevel.fiberhome.model.Topic;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import java.util.ArrayList;

/**
 * 问卷统计（问卷活动菜单；"activityId" "userId"）：APP030 返回的每题各选项的选择人数。
 */
public class ParticipantsRate2Actvity extends BaseActivity {

    /**
     * Topic rows and option rows share this one list; they are told apart only by the number
     * prefix and the indentation.
     */
    private ArrayAdapter<String> adapter;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_events_list;
    }

    @Override
    protected void initView() {
        titleView.setTitle("问卷统计");
        adapter = new ArrayAdapter<>(this, R.layout.item_events_text, new ArrayList<String>());
        ((ListView) findViewById(R.id.mlistview)).setAdapter(adapter);
    }

    @Override
    protected void initData() {
        Request008 request = new Request008();
        request.msgId = "APP030";
        request.activityId = getIntent().getStringExtra("activityId");
        request.userId = getIntent().getStringExtra("userId");
        showLoadingDialog("查询中");
        MyHttpUtils.post(this, Servers.server_network, gson.toJson(request), new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                ResponseCommon response = GsonUtils.fromJson(result, ResponseCommon.class);
                if (response == null) {
                    return;
                }
                // A missing topicList counts as a failure even when code is 0, so the server
                // message is shown and the old rows stay.
                if (response.code != 0 || response.resultMap == null || response.resultMap.topicList == null) {
                    ToastUtil.showShort(context, response.message);
                    return;
                }
                adapter.clear();
                // n counts topics only, not rows. For example, if the first topic has three
                // options, the second topic is row 5 but is labelled "2.".
                int n = 1;
                for (Topic topic : response.resultMap.topicList) {
                    adapter.add(n++ + ". " + topic.title);
                    // A topic without options still gets its title row and nothing under it.
                    if (topic.optionList != null) {
                        for (Topic.Option option : topic.optionList) {
                            // An option with content "Yes" and selectCount 12 becomes "
                            // Yes：12人".
                            adapter.add("    " + option.content + "：" + option.selectCount + "人");
                        }
                    }
                }
            }
        });
    }
}
