/*
 * Shows the details of one assistance application. The apply time comes from the launching intent,
 * while a row for each configured item and, for checkType 3, the reason it did not pass are
 * fetched from the server. startActivity passes the application id and creation time, and initView
 * formats the time and finds the container. initData then posts the detail request, and its
 * success callback fills the container.
 */
package cn.com.peltevel.fiberhome.moudle.assistance;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.RequestNeedyApplyDetail;
import cn.com.peltevel.fiberhome.http.response.ResponseNeedyApplyDetail;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;

import java.util.List;

public class AssistRecordActivity extends BaseActivity {

    private TextView tv_reject_reason;
    private LinearLayout container;

    private int applyId; // 申请ID
    private String createdate;

    public static void startActivity(Context context, int id, String createTime) {
        Intent intent = new Intent(context, AssistRecordActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("createdate", createTime);
        context.startActivity(intent);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_assist_record;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();

        // A missing "id" extra gives -1, which is sent in the request unchanged.
        applyId = getIntent().getIntExtra("id", -1);
        createdate = getIntent().getStringExtra("createdate");
        container = (LinearLayout) findViewById(R.id.container);
        String createTime = DateUtil.stringPattern(createdate, "yyyy-MM-dd HH:mm:ss", "yyyy年MM月dd日 HH:mm");
        TextView tv_apply_time = (TextView) findViewById(R.id.tv_apply_time);
        tv_apply_time.setText("申请时间：" + createTime);
        tv_reject_reason = (TextView) findViewById(R.id.tv_reject_reason);
    }

    @Override
    protected void initData() {
        requestRecordDetail();
    }

    /**
     * 请求帮扶记录详情
     */
    private void requestRecordDetail() {
        RequestNeedyApplyDetail request = new RequestNeedyApplyDetail();
        request.applyId = applyId;
        YQNetWork netWork = new YQNetWork(this, Servers.server_network);
        netWork.postRequest(request, new YQNetCallBack<ResponseNeedyApplyDetail>() {

            @Override
            public ResponseNeedyApplyDetail parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, ResponseNeedyApplyDetail.class);
            }

            @Override
            public void onSuccess(ResponseNeedyApplyDetail result) {
                super.onSuccess(result);
                // Each config item becomes one row, appended to the container in the order the
                // server returned it; a null or empty list adds no rows.
                List<ResponseNeedyApplyDetail.ApplyInfo> configs = result.resultMap.configs;
                if (configs != null && configs.size() > 0) {
                    for (ResponseNeedyApplyDetail.ApplyInfo item : configs) {
                        View view = createItemViewByType(item);
                        container.addView(view);
                    }
                }
                // Only checkType 3 shows the reason text; any other value leaves the view as the
                // layout defines it.
                if (result.resultMap.checkType == 3) {
                    tv_reject_reason.setVisibility(View.VISIBLE);
                    tv_reject_reason.setText("未通过原因：" + result.resultMap.cause);
                }
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * 根据选项类型加载相应的视图
     */
    private View createItemViewByType(ResponseNeedyApplyDetail.ApplyInfo item) {

        View itemView = null;
        int type = item.type;
        // Types 1 to 3 share one row layout and type 4 uses another; both layouts must contain
        // label and value TextViews, because every row is filled the same way.
        switch (type) {
            case 1:
            case 2:
            case 3:
                itemView = LayoutInflater.from(this).inflate(R.layout.assist_record_optionitem, null);
                break;
            case 4:
                itemView = LayoutInflater.from(this).inflate(R.layout.assist_record_optionitem1, null);
                break;
        }
        TextView lable = (TextView) itemView.findViewById(R.id.label);
        TextView value = (TextView) itemView.findViewById(R.id.value);
        lable.setText(item.name);
        value.setText(item.value);
        return itemView;
    }

}
