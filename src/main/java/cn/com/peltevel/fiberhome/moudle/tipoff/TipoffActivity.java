/*
 * Collects a free-text description for one report and posts it to the server. TipoffTypeActivity
 * opens this screen with the chosen reason bean plus the target id, source and type, and initView
 * reads them back from the Intent extras. A text watcher keeps a character counter and the submit
 * button's enabled state in step with the input. tipoffData builds the request, using a
 * chat-message payload and a separate URL when type is 2. The server's reply then either opens
 * TipoffSuccessActivity or closes this screen together with the type picker.
 */
package cn.com.peltevel.fiberhome.moudle.tipoff;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.ActivityCollector;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.REPORT_ADD;
import cn.com.peltevel.fiberhome.http.response.ReportAdd;
import cn.com.peltevel.fiberhome.http.response.ReportType;
import cn.com.peltevel.fiberhome.im.chat.EmMessage2Chat;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.zhy.http.okhttp.request.RequestCall;

/**
 * 举报
 */
public class TipoffActivity extends BaseActivity {
    /**
     * Reason chosen on the previous screen; its name is sent as the report reason, so it must be
     * set before tipoffData runs.
     */
    private ReportType.ReportTypeBean reportTypeBean;
    private String targetId;
    private int type;
    private int source;
    private EditText editText;
    private TextView tv;
    private Button feedback_commit;
    private RequestCall call;

    /**
     * The extra keys written here must match the ones initView reads back.
     */
    public static void startActivity(Context context, ReportType.ReportTypeBean reportTypeBean, String targetId, int source, int type) {
        Intent intent = new Intent(context, TipoffActivity.class);
        intent.putExtra("reportTypeBean", reportTypeBean);
        intent.putExtra("targetId", targetId);
        intent.putExtra("source", source);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_tipoff;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        reportTypeBean = (ReportType.ReportTypeBean) getIntent().getSerializableExtra("reportTypeBean");
        targetId = getIntent().getStringExtra("targetId");
        // If the type or source extra is missing, it falls back to 1, which sends the report down
        // the non-chat branch of tipoffData.
        type = getIntent().getIntExtra("type", 1);
        source = getIntent().getIntExtra("source", 1);
        editText = (EditText) findViewById(R.id.edit);
        editText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the parent view from intercepting this touch sequence, so drags scroll the
                // text inside the EditText; returning false leaves normal EditText handling in
                // place.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        tv = (TextView) findViewById(R.id.tv);
        feedback_commit = (Button) findViewById(R.id.feedback_commit);
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1,
                                      int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence cs, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable edit) {
                // The counter and the limit use the untrimmed length, while the emptiness test and
                // the submitted text are trimmed: 201 characters shows 201/200 in red with the
                // button disabled, exactly 200 enables it, and spaces alone disable it without
                // changing the colour.
                tv.setText(edit.length() + "/200");
                if (TextUtils.isEmpty(edit.toString().trim())) {
                    feedback_commit.setEnabled(false);
                } else if (edit.length() > 200) {
                    tv.setTextColor(getResources().getColor(R.color.red_));
                    feedback_commit.setEnabled(false);
                } else {
                    tv.setTextColor(0xff8e8e8e);
                    feedback_commit.setEnabled(true);
                }
            }
        });
    }

    @Override
    protected void initData() {
    }

    public void sendMsg(View v) {
        tipoffData(editText.getText().toString().trim());
    }

    public void tipoffData(String content) {
        showLoadingDialog();
        REPORT_ADD request = new REPORT_ADD();
        request.describe = content;
        request.reason = reportTypeBean.name;
        request.targetId = targetId;
        request.type = type;
        request.source = source;
        String url;
        // Type 2 reports a chat message: targetId is looked up as a message in the local chat
        // client, converted into the request's chat field, and sent to a different endpoint.
        if (type == 2) {
            EMMessage msg = EMClient.getInstance().chatManager().getMessage(targetId);
            request.chat = EmMessage2Chat.convertIMMessage(msg);
            url = Servers.server_network_report_huanxin;
        } else {
            request.msgId = "REPORT_ADD";
            url = Servers.server_network_report;
        }
        String requestString = gson.toJson(request);
        call = MyHttpUtils.post(this, url, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                if (result != null) {
                    LogUtil.i(context, result);
                    ReportAdd response = GsonUtils.fromJson(result, ReportAdd.class);
                    if (response != null) {
                        // Code 0 with no resultMap opens the success screen and leaves this one
                        // open for that screen to close; a non-null resultMap instead shows a
                        // toast and finishes both this screen and the type picker. A non-zero code
                        // shows the server message, and a null or unparsable body does nothing
                        // beyond dismissing the dialog.
                        if (response.code == 0) {
                            if (response.resultMap == null) {
                                TipoffSuccessActivity.startActivity(TipoffActivity.this);
                            } else {
                                ToastUtil.showShort("已举报");
                                ActivityCollector.getActivity(TipoffTypeActivity.class).finish();
                                finish();
                            }
                        } else {
                            ToastUtil.showShort(TipoffActivity.this, response.message);
                        }
                    }
                }
            }
        });
    }
}
