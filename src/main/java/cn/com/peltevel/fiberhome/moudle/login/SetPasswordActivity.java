/*
 * Sets a new account password in one of two modes, chosen by the isChangePassword extra. In
 * registration mode it sends APP005 with the phone number and address, then logs in automatically
 * with APP006, saves the session and opens MainActivity. In change mode it sends request143 with
 * the new password and the previously saved one, updates the saved credentials, logs the chat
 * client in again and opens SettingActivity. Both modes first need two matching entries of 6–20
 * characters without Chinese characters. Passwords go to the server through MD5.md5crypt, while
 * the entered text itself is saved in the "password" preference and the current session user.
 */
package cn.com.peltevel.fiberhome.moudle.login;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request005;
import cn.com.peltevel.fiberhome.http.request.Request006;
import cn.com.peltevel.fiberhome.http.request.Request143;
import cn.com.peltevel.fiberhome.http.response.ResponseCommon;
import cn.com.peltevel.fiberhome.http.response.UserInfo;
import cn.com.peltevel.fiberhome.moudle.MainActivity;
import cn.com.peltevel.fiberhome.moudle.me.SettingActivity;
import cn.com.peltevel.fiberhome.moudle.register_login.NewLoginActivity;
import cn.com.peltevel.fiberhome.moudle.register_login.control.LoggedUser;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.moudle.workphone.WorkPhoneUtils;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MD5;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.MyTextUtils;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 设置密码
 *
 */
public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private Button btn_ok;
    private EditText et_psd1, et_psd2;
    private CheckBox show_psd1, show_psd2;
    /**
     * Comes from the extras, or from the stored user info in change mode; used as the account key
     * in every request.
     */
    private String phone_number;
    private Bundle bundle;
    private String email_name;
    private View line_psd1;
    private View line_psd2;
    /**
     * Both are refreshed from the fields on each click; psd2 is also read later by request006's
     * failure branch.
     */
    private String psd1;
    private String psd2;
    /**
     * False unless the extras say otherwise; it decides between request143 and request005.
     */
    private boolean isChangePassword;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_set_password;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        et_psd1 = (EditText) findViewById(R.id.et_psd1);
        et_psd2 = (EditText) findViewById(R.id.et_psd2);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        show_psd1 = (CheckBox) findViewById(R.id.show_psd1);
        show_psd2 = (CheckBox) findViewById(R.id.show_psd2);
        line_psd1 = findViewById(R.id.line_psd1);
        line_psd2 = findViewById(R.id.line_psd2);


        btn_ok.setOnClickListener(this);
        show_psd1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Switching the variation while keeping TYPE_CLASS_TEXT toggles between masked
                    // and plain display of the same text.
                    et_psd1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    et_psd1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        show_psd2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_psd2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    et_psd2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        et_psd1.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    line_psd1.setBackgroundResource(R.color.line_edit_focus);
                    line_psd2.setBackgroundResource(R.color.line_edit);
                }
            }
        });
        et_psd2.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    line_psd2.setBackgroundResource(R.color.line_edit_focus);
                    line_psd1.setBackgroundResource(R.color.line_edit);
                }
            }
        });
        // The first field starts focused and its underline highlighted, matching what its focus
        // listener sets.
        et_psd1.setFocusable(true);
        line_psd1.setBackgroundResource(R.color.line_edit_focus);
        et_psd1.requestFocus();
        et_psd1.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each watcher checks its own text and the other field, because either field may
                // be edited last; with "abc" and "" the button stays disabled.
                if (s.length() > 0 && et_psd2.getText().length() > 0) {
                    btn_ok.setEnabled(true);
                } else {
                    btn_ok.setEnabled(false);
                }
            }
        });

        et_psd2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0 && et_psd1.getText().length() > 0) {
                    btn_ok.setEnabled(true);
                } else {
                    btn_ok.setEnabled(false);
                }
            }
        });

    }

    @Override
    protected void initData() {
        // If there are no extras, phone_number and email_name stay null and the registration path
        // is used.
        bundle = getIntent().getExtras();
        if (bundle != null) {
            phone_number = bundle.getString("phone_number");
            email_name = bundle.getString("email_name");
            isChangePassword = bundle.getBoolean("isChangePassword", false);
            LogUtil.i("isChangePassword:" + isChangePassword);
            // In change mode, stored user info replaces any phone number and address passed in,
            // when that info exists.
            if (isChangePassword) {
                titleView.setTitle("修改密码");
                UserInfo userInfo = MyApplication.getApplication().getUserInfo();
                if (userInfo != null) {
                    phone_number = userInfo.mobile;
                    email_name = userInfo.email;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        psd1 = et_psd1.getText().toString();
        psd2 = et_psd2.getText().toString();
        switch (v.getId()) {
            case R.id.btn_ok:
                // Only the first failing check is reported; each one shows a toast and sends
                // nothing.
                if (MyTextUtils.isEmpty(psd1)) {
                    ToastUtil.showShort(context, "设置密码不能为空");
                } else if (MyTextUtils.isEmpty(psd2)) {
                    ToastUtil.showShort(context, "确认密码不能为空");
                } else if (!psd1.equals(psd2)) {
                    ToastUtil.showShort(context, "两次密码输入不一致，请再次输入");
                } else {
                    // Matches any character from U+4E00 to U+9FA5; a single match rejects the
                    // password, and break leaves the switch before the length check.
                    Pattern p = Pattern.compile("[\u4E00-\u9FA5]");
                    Matcher m = p.matcher(psd1);
                    if (m.find()) {
                        ToastUtil.showShort(context, "密码不能输入中文");
                        break;
                    }
                    // Length counts characters: "abc12" (5) and a 21-character entry are rejected,
                    // while 6 through 20 pass.
                    if (psd1.length() < 6 || psd1.length() > 20) {
                        ToastUtil.showShort(context, "请输入6-20位设置密码");
                    } else {
                        // psd2 equals psd1 at this point, so either value could be sent.
                        if (isChangePassword) {
                            showLoadingDialog("修改中");
                            request143(psd2);
                        } else {
                            showLoadingDialog("设置中");
                            request005(psd2);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds APP005 with the phone number, the address when one is present, and the hashed
     * password. A reply with code 0 moves on to automatic login, and any other outcome dismisses
     * the dialog.
     */
    private void request005(final String psd2) {
        Request005 request005 = new Request005();
        request005.msgId = "APP005";
        request005.mobile = phone_number;
        // An empty or missing address leaves the mail field unset.
        if (!MyTextUtils.isEmpty(email_name)) {
            request005.mail = email_name;
        }
        request005.password = MD5.md5crypt(psd2);
        String requestString = gson.toJson(request005);
        MyHttpUtils.post(context, Servers.server_network, requestString, new MyHttpUtils.RequestCallback() {

            @Override
            public void success(String result) {

                if (result == null) {
                    dismissLoadingDialog();
                } else {
                    LogUtil.i(result);
                    ResponseCommon common = GsonUtils.fromJson(result, ResponseCommon.class);
                    if (common != null) {
                        if (common.code == 0) {
                            bundle = null;

                            // request005 is called only when isChangePassword is false, so this
                            // call goes on to request006.
                            loginGoMain(phone_number, psd2, isChangePassword);
                        } else {
                            dismissLoadingDialog();
                            ToastUtil.showShort(getApplicationContext(), common.message);
                        }

                    } else {
                        dismissLoadingDialog();
                    }
                }
            }
        });
    }

    /**
     * 修改密码
     *
     * @param psd
     */
    private void request143(final String psd) {
        // The old password is the MD5 of the saved "password" preference; with nothing saved, it
        // is the hash of an empty string.
        Request143 request143 = new Request143();
        request143.mobile = phone_number;
        request143.password = MD5.md5crypt(psd);
        request143.oldPassword = MD5.md5crypt(PreferenceUtils.getPrefString(getApplicationContext(), "password", ""));
        String requestString = gson.toJson(request143);
        MyHttpUtils.post(context, CommonServer.server_network_user, requestString, new MyHttpUtils.RequestCallback() {

            @Override
            public void success(String result) {
                // The dialog closes before the reply is read, so every outcome ends with it
                // dismissed.
                dismissLoadingDialog();
                if (result != null) {
                    LogUtil.i(result);
                    ResponseCommon common = GsonUtils.fromJson(result, ResponseCommon.class);
                    if (common != null) {
                        if (common.code == 0) {
                            showToast("密码修改成功");
                            // Saves the new plain password to preferences and the session user, so
                            // later logins and the next change use it as the old password.
                            PreferenceUtils.setPrefString(getApplicationContext(), "password", psd);
                            LoggedUser loggedUser = UserSession.session().getCurrentUser();
                            loggedUser.password = psd;
                            UserSession.session().setCurrentUser(loggedUser);
                            // Logs the chat client in again with the hashed new password. The
                            // callbacks are empty, so its result does not delay or change
                            // navigation to SettingActivity.
                            EMClient.getInstance().login(MyApplication.getApplication().getUserId_2(), MD5.md5crypt(psd), new EMCallBack() {//回调

                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onProgress(int progress, String status) {

                                }

                                @Override
                                public void onError(int code, String message) {

                                }
                            });

                            IntentUtil.goToActivity(getApplicationContext(), SettingActivity.class);
                        } else {
                            ToastUtil.showShort(getApplicationContext(), common.message);
                        }

                    }
                }
            }
        });
    }

    /**
     * 修改密码返回设置页，注册则登录后去主页
     */
    private void loginGoMain(String mobile, String password, boolean isChangePassword) {
        // In change mode it saves the password and returns to settings; otherwise it starts the
        // APP006 login.
        if (isChangePassword) {
            dismissLoadingDialog();
            PreferenceUtils.setPrefString(getApplicationContext(), "password", password);
            IntentUtil.goToActivity(getApplicationContext(), SettingActivity.class);
        } else {
            request006(mobile, password, isChangePassword);
        }
    }


    /**
     * 自动登录，重新保存信息
     *
     * @param password
     */
    private void request006(final String mobile, final String password, final boolean isChangePassword) {
        // Logs in with the new credentials, sending the device model, OS release, app version,
        // system type "1" and the "regId" preference (null when unset).
        Request006 request006 = new Request006();
        request006.msgId = "APP006";
        request006.mobile = mobile;
        request006.password = MD5.md5crypt(password);
        request006.device = Build.MODEL;
        request006.system = Build.VERSION.RELEASE;
        request006.version = "" + MyApplication.getApplication().versionName;
        request006.systemType = "1";
        request006.registrationId = PreferenceUtils.getPrefString(context, "regId", null);
        String requestString = gson.toJson(request006);
        MyHttpUtils.post(true, getApplicationContext(), Servers.server_network_user, requestString, new MyHttpUtils.RequestCallback() {

            @Override
            public void success(String result) {
                dismissLoadingDialog();
                if (result != null) {
                    LogUtil.i(result);
                    dismissLoadingDialog();
                    if (result != null) {
                        ResponseCommon common = GsonUtils.fromJson(result, ResponseCommon.class);
                        if (common != null) {
                            if (common.code == 0) {
                                // On success it marks the user online, stores the user info, and
                                // saves the auto-login flag, username, plain password, admin id,
                                // address list and login time. It then opens MainActivity and
                                // closes this screen.
                                UserInfo userInfo = common.resultMap.userInfo;
                                userInfo.isOnLine = true;// 已经是在线状态
                                MyApplication.getApplication().setUserInfo(userInfo);
                                PreferenceUtils.setPrefInt(getApplicationContext(), "quanzilimit", common.resultMap.userInfo.maxlimit);
                                PreferenceUtils.setPrefBoolean(getApplicationContext(), "isAutoLogin", true);
                                PreferenceUtils.setPrefString(getApplicationContext(), "username", mobile);
                                PreferenceUtils.setPrefString(getApplicationContext(), "password", password);
                                // Assumes UserSession already has a current user, because its
                                // fields are set without a null check.
                                LoggedUser loggedUser = UserSession.session().getCurrentUser();
                                loggedUser.account = mobile;
                                loggedUser.password = password;
                                UserSession.session().setCurrentUser(loggedUser);
                                PreferenceUtils.setPrefString(getApplicationContext(), "adminId", "" + common.resultMap.adminId);// 放管理员id
                                PreferenceUtils.setPrefString(context, "sign_address_list", gson.toJson(common.resultMap.mapAddress));// 登录时拿到地址列表
                                PreferenceUtils.setPrefLong(context, "pref_last_login_time", System.currentTimeMillis());// 登录成功时，保存系统当前的时间

                                IntentUtil.goToActivity(getApplicationContext(), MainActivity.class);
                                finish();

                            } else {
                                // On a non-zero code the user is sent to NewLoginActivity with the
                                // phone number and last confirmed password, so they can retry the
                                // login.
                                ToastUtil.showShort(getApplicationContext(), common.message);
                                Bundle bundle2 = new Bundle();
                                bundle2.putString("phone_number", phone_number);

                                bundle2.putString("password", psd2);
                                IntentUtil.goToActivity(getApplicationContext(), NewLoginActivity.class, bundle2);
                            }

                        }
                    }
                }

            }
        });
        // Runs once post returns, regardless of the login callback's outcome.
        WorkPhoneUtils.resetLeftTime();// 刷新翼泊时间
    }

}
