/*
 * Screen for naming a TV box and binding it to the user. The caller passes mac, version, name and
 * time extras. initData shows them, pre-fills the name and hides the time line when no time is
 * given. Tapping submit with a non-empty name closes the keyboard and posts mac, name, version and
 * user id. Code 0 shows a success toast and closes the screen; any other code shows the server
 * message.
 */
package cn.com.peltevel.fiberhome.moudle.me;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request021;
import cn.com.peltevel.fiberhome.http.response.Response021;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.KeyBoardUtils;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

/**
 * 绑定盒子
 */
public class BoxEditActivity extends BaseActivity {

    private Button btnSubmit;
    private EditText edName;
    private TextView txVersion, txMac, txTime;
    /**
     * Filled from the intent extras in initData and read when submit is tapped. name is
     * overwritten with the edited text.
     */
    String version;
    String mac;
    String name;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_box_edit;
    }

    @Override
    protected void initView() {
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        edName = (EditText) findViewById(R.id.ed_name);
        txVersion = (TextView) findViewById(R.id.tx_version);
        txMac = (TextView) findViewById(R.id.tx_mac);
        txTime = (TextView) findViewById(R.id.tx_time);
    }

    @Override
    protected void initData() {
        // Tapping anywhere on the wrapper hides the soft keyboard.
        findViewById(R.id.lay_wrapper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInputFromWindow();
            }
        });

        addLeftReturnMenu();

        mac = getIntent().getStringExtra("mac");
        txMac.setText("盒子编号：" + mac);
        version = getIntent().getStringExtra("version");
        txVersion.setText("软件版本：" + version);
        name = getIntent().getStringExtra("name");
        if (!TextUtils.isEmpty(name)) {
            edName.setText(name);
            // Puts the cursor after the pre-filled name.
            edName.setSelection(edName.getText().length());
        }
        String time = getIntent().getStringExtra("time");
        if (!TextUtils.isEmpty(time)) {
            txTime.setText(time);
        } else {
            txTime.setVisibility(View.GONE);
        }

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is not trimmed, so a name of only spaces passes the emptiness check and
                // is sent as typed.
                name = edName.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    showToast("盒子名称不能为空");
                } else {
                    KeyBoardUtils.closeKeybordByEditText(edName, context);
                    // mac and version go out exactly as received. getStringExtra returns null when
                    // an extra is missing, so either can be null.
                    uploadBindingData(mac, name, version);
                }
            }
        });
    }

    /**
     * 上传绑定数据
     *
     * @param mac     编码
     * @param nick    名称
     * @param version 版本
     */
    private void uploadBindingData(final String mac, String nick, String version) {
        Request021 request021 = new Request021();
        request021.msgId = "TV004";
        request021.mac = mac;
        request021.nick = nick;
        request021.userId = userId;
        request021.version = version;
        String requestString = gson.toJson(request021);
        LogUtil.i(context, "绑定盒子-请求：\n" + requestString);
        MyHttpUtils.post(context, Servers.server_network_tv, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                // No loading dialog is shown here, and a null result or an unparsable body gives
                // no feedback.
                if (result != null) {
                    LogUtil.i(context, "绑定盒子-响应：" + result);
                    Response021 response = GsonUtils.fromJson(result, Response021.class);
                    if (response != null) {
                        if (response.code == 0) {
                            ToastUtil.showShort(context, "绑定成功");
                            finish();
                        } else {
                            ToastUtil.showShort(context, response.message);
                        }
                    }
                }
            }
        });
    }
}
