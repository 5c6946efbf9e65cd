/*
 * Screen where the user enters a new password twice after a verification-code step, to register
 * (type 0) or to reset a forgotten password (type 1). toActivity passes phone, code and type as
 * extras, initData reads them, and the complete button runs completeAction, which checks that both
 * entries match and then routes by type. Registration posts msgId APP123 to the user server with
 * the password run through MD5.md5crypt and the code as captcha. If the reply lists companies, it
 * hands off to VerifyCompanyInfoActivity; otherwise it logs in. A reset posts APP005 to the main
 * server, then logs in with the new password. The button is disabled on click and re-enabled only
 * on failure paths.
 */
package cn.com.peltevel.fiberhome.moudle.register_login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.ActivityCollector;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.request.Request005;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.http.response.Response123;
import cn.com.peltevel.fiberhome.http.response.ResultMap;
import cn.com.peltevel.fiberhome.moudle.MainActivity;
import cn.com.peltevel.fiberhome.moudle.register_login.control.CallBack;
import cn.com.peltevel.fiberhome.moudle.register_login.control.LoginControl;
import cn.com.peltevel.fiberhome.moudle.union.UnionMainActivity;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.MD5;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;
import cn.com.peltevel.fiberhome.util.SerializableUtil;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.utils.StatusBarUtil;
import cn.com.peltevel.opensource.view.StatusBarCompat;

/**
 * 新设置密码
 */

public class SetPasswordActivity extends BaseActivity {
    private String phone;
    /**
     * 0:注册 1:忘记密码修改
     */
    private int type;
    private EditText psdET;
    private Button completeBTN;
    private View line_newPSd;
    private View line_psd;
    private EditText newPsdET;
    /**
     * Verification code from the previous step, sent as captcha in both requests.
     */
    private String code;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_set_password_new;
    }

    @Override
    protected void initView() {
        if (titleView != null) {
            titleView.removeAllLeftMenu(false);
            // 去除分割线
            titleView.setDivider(false);
            titleView.setBackgroundColor(Color.parseColor("#00000000"));
            titleView.addLeftDrawableMenu(context, R.drawable.ic_back_black, 20, 20, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });


        }
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        StatusBarCompat.setDarkMode(this, true);
        psdET = (EditText) findViewById(R.id.edit_psd);
        newPsdET = (EditText) findViewById(R.id.edit_psd_new);
        completeBTN = (Button) findViewById(R.id.btn_verify);
        line_psd = findViewById(R.id.line_psd);
        line_newPSd = findViewById(R.id.line_psdnew);
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String psd = psdET.getText().toString();
                String newPsd = newPsdET.getText().toString();
                // The first entry must be at least 6 characters and the two must have equal
                // length. For example, "abcdef" and "abcdeg" enable the button, and their content
                // is compared only in completeAction. There is no upper length bound here.
                if (psd.length() >= 6 && psd.length() == newPsd.length()) {
                    completeBTN.setEnabled(true);
                } else {
                    completeBTN.setEnabled(false);
                }
            }
        };
        // One watcher is shared by both fields, so editing either one re-evaluates the button.
        psdET.addTextChangedListener(textWatcher);
        newPsdET.addTextChangedListener(textWatcher);
        // The instances are not kept; only what the constructor does to each field matters.
        new NoCNInputFilter(psdET);
        new NoCNInputFilter(newPsdET);
        psdET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    line_psd.setBackgroundResource(R.color.line_edit_focus);
                } else {
                    line_psd.setBackgroundResource(R.color.line_edit);
                }
            }
        });
        newPsdET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    line_newPSd.setBackgroundResource(R.color.line_edit_focus);
                } else {
                    line_newPSd.setBackgroundResource(R.color.line_edit);
                }
            }
        });

        completeBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling before the request blocks repeat submits. Error and login-failure
                // callbacks turn it back on, and on success the screen finishes.
                completeBTN.setEnabled(false);
                completeAction();
            }
        });
    }


    @Override
    protected void initData() {
        phone = getIntent().getStringExtra("phone");
        // A missing type defaults to 0, which means registration.
        type = getIntent().getIntExtra("type", 0);
        code = getIntent().getStringExtra("code");
    }

    private void completeAction() {
        String psd = psdET.getText().toString();
        String newPsd = newPsdET.getText().toString();
        if (!psd.equals(newPsd)) {
            // Returns with the button still disabled from the click. The next edit in either field
            // re-runs the watcher and can enable it again.
            ToastUtil.showShort(this, "确认密码和新密码不一致");
            return;
        }
        // Any type other than 0 or 1 sends nothing, and the button stays disabled.
        if (type == 0) {
            sendRegister(psd);
        } else if (type == 1) {
            sendModifyPassword(psd);
        }
    }

    private void sendRegister(final String password) {
        showLoadingDialog();
        Request005 request005 = new Request005();
        request005.msgId = "APP123";
        request005.mobile = phone;
        // The hashed value goes to the server, while the plain password is kept for the follow-up
        // login or for the company step.
        request005.password = MD5.md5crypt(password);
        request005.captcha = code;
        // Registration goes to the user server, while a reset uses CommonServer.server_network.
        YQNetWork yqNetWork = new YQNetWork(this, CommonServer.server_network_user);
        yqNetWork.postRequest(false, request005, new YQNetCallBack<Response123>() {
            @Override
            public Response123 parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, Response123.class);
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                // Only the button is restored here; onFinish takes care of the loading dialog.
                completeBTN.setEnabled(true);
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(Response123 common) {
                super.onSuccess(common);
                // Any null level or an empty list falls through to a direct login. One or more
                // companies send the user on to choose, carrying the plain password.
                if (common.resultMap != null && common.resultMap.companyList != null && common.resultMap.companyList.size() > 0) {
                    VerifyCompanyInfoActivity.toActivity(SetPasswordActivity.this, phone, password, common.resultMap.companyList);
                    finish();
                } else {
                    loginAction(password);
                }
            }
        });
    }

    private void loginAction(String password) {
        // Push id from the "regId" preference, or null if none was stored.
        String cid = PreferenceUtils.getPrefString(context, "regId", null);
        showLoadingDialog();
        // The only caller passes a password of at least 6 characters, so from this screen the
        // stored-MD5 branch is not taken.
        if (TextUtils.isEmpty(password)) {
            LoginControl.performLoginMD5(this, phone, PreferenceUtils.getPrefString(context, "md5password", ""), cid, new CallBack() {
                @Override
                public void success() {
                    dismissLoadingDialog();
                    // Any existing MainActivity is finished before a fresh one is opened below.
                    ActivityCollector.finishActivity(MainActivity.class);
                    IntentUtil.goToActivity(getApplicationContext(), MainActivity.class);
                    finish();
                }

                @Override
                public void fail(String message) {
                    dismissLoadingDialog();
                }
            });
        } else {
            LoginControl.performLogin(this, phone, password, cid, new CallBack() {
                @Override
                public void success() {
                    dismissLoadingDialog();
                    ActivityCollector.finishActivity(MainActivity.class);
                    ResultMap.UnionInfo unionInfo = SerializableUtil.SerializableFromLocal("tag_unioninfo", context, ResultMap.UnionInfo.class);
                    // Same routing as after a password login: union flag "1" stacks
                    // UnionMainActivity over MainActivity, so Back returns to the main screen.
                    if (unionInfo != null && "1".equals(unionInfo.unionflag)) {
                        Intent[] intents = new Intent[2];
                        intents[0] = new Intent(SetPasswordActivity.this, MainActivity.class);
                        intents[1] = new Intent(SetPasswordActivity.this, UnionMainActivity.class);
                        intents[1].putExtra("menuId", unionInfo.id);
                        intents[1].putExtra("titleName", unionInfo.name);
                        SetPasswordActivity.this.startActivities(intents);
                    } else {
                        IntentUtil.goToActivity(getApplicationContext(), MainActivity.class);
                    }
                    finish();
                }

                @Override
                public void fail(String message) {
                    // Re-enables the button so the user can retry after a failed login.
                    completeBTN.setEnabled(true);
                    dismissLoadingDialog();
                }
            });
        }
    }

    private void sendModifyPassword(final String password) {
        showLoadingDialog();
        Request005 request005 = new Request005();
        request005.msgId = "APP005";
        request005.mobile = phone;
        request005.password = MD5.md5crypt(password);
        request005.captcha = code;
        YQNetWork yqNetWork = new YQNetWork(this, CommonServer.server_network);
        yqNetWork.postRequest(false, request005, new YQNetCallBack() {
            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                completeBTN.setEnabled(true);
                // This callback dismisses the dialog itself because onFinish below is empty, which
                // lets the dialog stay up through the chained login.
                dismissLoadingDialog();
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(BaseResponse result) {
                super.onSuccess(result);
                String cid = PreferenceUtils.getPrefString(context, "regId", null);
                // After the reset succeeds, it logs in with the new plain password using the same
                // push id preference as loginAction.
                LoginControl.performLogin(SetPasswordActivity.this, phone, password, cid, new CallBack() {
                    @Override
                    public void success() {
                        dismissLoadingDialog();
                        ResultMap.UnionInfo unionInfo = SerializableUtil.SerializableFromLocal("tag_unioninfo", context, ResultMap.UnionInfo.class);
                        if (unionInfo != null && "1".equals(unionInfo.unionflag)) {
                            Intent[] intents = new Intent[2];
                            intents[0] = new Intent(SetPasswordActivity.this, MainActivity.class);
                            intents[1] = new Intent(SetPasswordActivity.this, UnionMainActivity.class);
                            intents[1].putExtra("menuId", unionInfo.id);
                            intents[1].putExtra("titleName", unionInfo.name);
                            SetPasswordActivity.this.startActivities(intents);
                        } else {
                            IntentUtil.goToActivity(getApplicationContext(), MainActivity.class);
                        }

                        finish();
                    }

                    @Override
                    public void fail(String message) {
                        completeBTN.setEnabled(true);
                        dismissLoadingDialog();
                    }
                });
            }
        });
    }

    public static void toActivity(Activity activity, String phone, String code, int type) {
        // A null activity is ignored. The code is passed through so the next screen can send it as
        // captcha.
        if (activity != null) {
            Intent intent = new Intent(activity, SetPasswordActivity.class);
            intent.putExtra("phone", phone);
            intent.putExtra("type", type);
            intent.putExtra("code", code);
            activity.startActivity(intent);
        }
    }
}
