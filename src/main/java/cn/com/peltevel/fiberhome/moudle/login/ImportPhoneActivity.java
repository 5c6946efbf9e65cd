/*
 * Runs two steps on one screen through one click handler, which first checks the phone number. The
 * get-code button posts the number and then locks itself for 60 seconds. The next button posts the
 * number with the typed code; on success it opens the password screen with the phone and the email
 * name, then closes. Extras are read once in initData into bundle, and both requests read it
 * later.
 */
package cn.com.peltevel.fiberhome.moudle.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request003;
import cn.com.peltevel.fiberhome.http.request.Request004;
import cn.com.peltevel.fiberhome.http.response.ResponseCommon;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.MyTextUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

/**
 * 绑定手机: the phone number of a mailbox account (extra "email_name", after RegisterActivity) or
 * a new login phone (extra "category" 1, from the settings). A code is sent to the phone (APP003,
 * extra "type" as its type) and checked (APP004); then SetPasswordActivity sets the password of
 * that phone.
 */
public class ImportPhoneActivity extends BaseActivity implements View.OnClickListener {
    private EditText etPhone;
    private EditText etCode;
    private Button btnGetCode;
    /**
     * Never null after initData, because an empty Bundle is used when there are no extras; the
     * getString and getInt calls below need no null check.
     */
    private Bundle bundle;
    /**
     * Kept so onDestroy can cancel the countdown; otherwise ticks would keep touching the button
     * after the screen is gone.
     */
    private CountDownTimer timer;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_import_phone;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        etPhone = (EditText) findViewById(R.id.et_phone);
        etCode = (EditText) findViewById(R.id.et_code);
        btnGetCode = (Button) findViewById(R.id.btn_get_code);
        btnGetCode.setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        bundle = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        // Only category 1 changes the title; a missing category reads as -1.
        titleView.setTitle(bundle.getInt("category", -1) == 1 ? "更改登录手机" : "绑定手机");
    }

    @Override
    public void onClick(View v) {
        String phone = etPhone.getText().toString().trim();
        // Only the length is checked, after trimming. Any 11 characters pass, and the check guards
        // both buttons.
        if (phone.length() != 11) {
            ToastUtil.showShort(context, "请输入正确的手机号码");
            return;
        }
        if (v.getId() == R.id.btn_get_code) {
            sendCode(phone);
        } else if (v.getId() == R.id.btn_next) {
            String code = etCode.getText().toString().trim();
            if (MyTextUtils.isEmpty(code)) {
                ToastUtil.showShort(context, "请输入验证码");
            } else {
                checkCode(phone, code);
            }
        }
    }

    private void sendCode(String phone) {
        Request003 request = new Request003();
        request.msgId = "APP003";
        request.mobile = phone;
        // The "type" extra is sent as given, or "1" when the caller passed none.
        request.type = bundle.getString("type", "1");
        // 1: the login phone of the account is replaced; 0: a phone is given for the first time.
        request.oldType = bundle.getInt("category", -1) == 1 ? 1 : 0;
        showLoadingDialog();
        MyHttpUtils.post(this, Servers.server_network, GsonUtils.toJson(request), new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                // A null result or a null parse ends silently once the dialog is closed. Only a
                // parsed reply with a code other than 0 shows the server message.
                ResponseCommon response = result == null ? null : GsonUtils.fromJson(result, ResponseCommon.class);
                if (response == null) {
                    return;
                }
                if (response.code != 0) {
                    ToastUtil.showShort(context, response.message);
                    return;
                }
                ToastUtil.showShort(context, "验证码已发送");
                // The countdown starts only after the server accepted the send, so a failed
                // request leaves the button usable.
                startCountDown();
            }
        });
    }

    private void startCountDown() {
        // Disabled for the 60 s until onFinish. Each one-second tick shows the whole seconds left;
        // for example, 45300 ms left shows "45s".
        btnGetCode.setEnabled(false);
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btnGetCode.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                btnGetCode.setEnabled(true);
                btnGetCode.setText("重新获取");
            }
        }.start();
    }

    private void checkCode(final String phone, String code) {
        Request004 request = new Request004();
        request.msgId = "APP004";
        request.mobile = phone;
        request.captcha = code;
        showLoadingDialog();
        MyHttpUtils.post(this, Servers.server_network, GsonUtils.toJson(request), new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                ResponseCommon response = result == null ? null : GsonUtils.fromJson(result, ResponseCommon.class);
                if (response == null) {
                    return;
                }
                if (response.code != 0) {
                    ToastUtil.showShort(context, response.message);
                    return;
                }
                Bundle next = new Bundle();
                next.putString("phone_number", phone);
                // email_name is passed on as received and is null when the caller gave none.
                next.putString("email_name", bundle.getString("email_name"));
                IntentUtil.goToActivity(context, SetPasswordActivity.class, next);
                // Closing here keeps the code step off the back stack, so going back from the
                // password screen skips it.
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
