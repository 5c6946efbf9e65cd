/*
 * Screen that checks a user's company mailbox credentials, links the phone account to the company,
 * then logs in and reopens the main screen. The verify button stays disabled until both fields
 * have text. verifyEmailAction posts the email and password to the user server and passes the
 * returned companyId to requestCompanyVerify. That method binds company, email and phone on the
 * company server, and only its success leads to sendLoginAction. When the type extra is 0, a
 * title-bar skip action offers a confirmation dialog that goes straight to login. The phone,
 * password and type values all come from the intent built by the two toActivity helpers.
 */
package cn.com.peltevel.fiberhome.moudle.register_login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.ActivityCollector;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.request.Request117;
import cn.com.peltevel.fiberhome.http.request.Request128;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.http.response.ResponseCommon;
import cn.com.peltevel.fiberhome.moudle.MainActivity;
import cn.com.peltevel.fiberhome.moudle.register_login.control.CallBack;
import cn.com.peltevel.fiberhome.moudle.register_login.control.LoginControl;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;

import it.sauronsoftware.base64.Base64;

public class CompanyEmailActivity extends BaseActivity {

    private EditText emailET;
    private EditText psdET;
    private Button verifyBTN;

    private View line_name;
    private View line_psd;

    /**
     * Login phone number, read from the intent in initData.
     */
    private String phone;
    /**
     * Account password from the intent; when null or empty, login falls back to the stored MD5
     * password.
     */
    private String password;
    private int type;//0 可跳过验证，1 不显示跳过


    @Override
    protected int setContentViewResId() {
        return R.layout.activity_company_email;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        emailET = (EditText) findViewById(R.id.edit_name);
        psdET = (EditText) findViewById(R.id.edit_psd);
        verifyBTN = (Button) findViewById(R.id.btn_verify);
        verifyBTN.setEnabled(false);

        line_name = findViewById(R.id.line_name);
        line_psd = findViewById(R.id.line_psd);

        // The email underline starts highlighted before any focus event; after that, the two focus
        // listeners switch each underline between focus and normal colours.
        line_name.setBackgroundResource(R.color.line_edit_focus);
        emailET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    line_name.setBackgroundResource(R.color.line_edit_focus);
                } else {
                    line_name.setBackgroundResource(R.color.line_edit);
                }
            }
        });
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


        // One watcher serves both fields and rereads both on every change. The email is trimmed
        // but the password is not, so an email of "  " keeps the button disabled while a password
        // of "  " counts as filled.
        TextWatcher tW = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String email = emailET.getText().toString().trim();
                String psd = psdET.getText().toString();
                if (email.length() == 0 || psd.length() == 0) {
                    verifyBTN.setEnabled(false);
                } else {
                    verifyBTN.setEnabled(true);
                }
            }
        };
        emailET.addTextChangedListener(tW);
        psdET.addTextChangedListener(tW);
        verifyBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyEmailAction();
            }
        });
    }

    @Override
    protected void initData() {
        phone = getIntent().getStringExtra("phone");
        password = getIntent().getStringExtra("password");
        // A missing extra defaults to 0, which shows the skip action.
        type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            titleView.addRightText(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSkipVerifyDialog();

                }
            }, "跳过");
        }
    }

    private void verifyEmailAction() {
        showLoadingDialog("验证中...");
        final String email = emailET.getText().toString().trim();
        email.replaceAll("@", "@");
        String psd = psdET.getText().toString();
        Request128 request128 = new Request128();
        request128.mail = email;
        // The mailbox password is sent Base64-encoded in mailPassword.
        request128.mailPassword = Base64.encode(psd);
        YQNetWork yqNetWork = new YQNetWork(this, CommonServer.server_network_user);
        yqNetWork.postRequest(false, request128, new YQNetCallBack<ResponseCommon>() {

            @Override
            public void onSuccess(ResponseCommon result) {
                super.onSuccess(result);
                // The company id comes from the response's resultMap and is the only value carried
                // into the linking request.
                String companyId = result.resultMap.companyId;
                requestCompanyVerify(companyId, email);
            }

            @Override
            public ResponseCommon parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, ResponseCommon.class);
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }
        });

    }

    private void requestCompanyVerify(String companyId, String email) {
        // Links the company to both the verified email and the phone number passed in at launch.
        Request117 request117 = new Request117();
        request117.companyId = companyId;
        request117.email = email;
        request117.mobile = phone;

        YQNetWork yqNetWork = new YQNetWork(this, CommonServer.server_network_company);
        yqNetWork.postRequest(false, request117, new YQNetCallBack() {
            @Override
            public void onSuccess(BaseResponse result) {
                super.onSuccess(result);
                // Login happens only after the company link succeeds; a failed request leaves the
                // user on this screen.
                sendLoginAction();


            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }
        });
    }

    private void sendLoginAction() {
        showLoadingDialog();
        // Client id for login, taken from the stored "regId" preference; it is null if none was
        // stored.
        String cid = PreferenceUtils.getPrefString(context, "regId", null);
        // An empty password selects the MD5 login with the "md5password" preference (default "");
        // otherwise the plain password from the intent is used.
        if (TextUtils.isEmpty(password)) {
            LoginControl.performLoginMD5(CompanyEmailActivity.this, phone, PreferenceUtils.getPrefString(context, "md5password", ""), cid, new CallBack() {
                @Override
                public void success() {
                    dismissLoadingDialog();
                    // Asks ActivityCollector to finish MainActivity before a new one is started,
                    // then closes this screen.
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
            LoginControl.performLogin(CompanyEmailActivity.this, phone, password, cid, new CallBack() {
                @Override
                public void success() {
                    dismissLoadingDialog();
                    ActivityCollector.finishActivity(MainActivity.class);
                    IntentUtil.goToActivity(getApplicationContext(), MainActivity.class);
                    finish();
                }

                @Override
                public void fail(String message) {
                    dismissLoadingDialog();
                }
            });
        }

    }

    /**
     * Cancel only closes the dialog, while confirm closes it and logs in without company
     * verification.
     */
    private void showSkipVerifyDialog() {
        final Dialog dialog = DialogUtil.getMenuDialog(this, LayoutInflater.from(context).inflate(R.layout.dialog_confirm_style_blue_update, null), Gravity.CENTER);
        TextView view = (TextView) dialog.findViewById(R.id.tx_title);
        TextView msgView = (TextView) dialog.findViewById(R.id.tx_msg);
        Button pass = (Button) dialog.findViewById(R.id.btn_confirm);
        pass.setText("跳过");
        Button cancelBtn = (Button) dialog.findViewById(R.id.btn_cancel);
        msgView.setText("跳过企业信息验证，将无法查看您所在企业的资讯。是否跳过？");
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                sendLoginAction();
            }
        });
        dialog.show();
    }


    /**
     * Entry used with an explicit phone and password; type 0 means the skip action is offered.
     */
    public static void toActivity(Activity activity, String phone, String password) {
        Intent intent = new Intent(activity, CompanyEmailActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("password", password);
        intent.putExtra("type", 0);
        activity.startActivity(intent);
    }

    /**
     * Entry for a signed-in user: phone and password come from the session's current user, and
     * type 1 hides the skip action.
     */
    public static void toActivity(Activity activity) {
        Intent intent = new Intent(activity, CompanyEmailActivity.class);
        intent.putExtra("phone", UserSession.session().getCurrentUser().account);
        intent.putExtra("password", UserSession.session().getCurrentUser().password);
        intent.putExtra("type", 1);
        activity.startActivity(intent);
    }

}
