/*
 * First step of the password-reset and code-login flows: the user enters a mobile number, and the
 * Next button is enabled only at exactly 11 characters. Next, or the keyboard's Send key, posts an
 * APP003 request. The type passed in through toActivity sets the request's type field. Once the
 * request succeeds, that type is forwarded with the number to IdentifyCodeActivity.
 */
package cn.com.peltevel.fiberhome.moudle.register_login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.request.Request003;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.util.KeyBoardUtils;
import cn.com.peltevel.opensource.utils.StatusBarUtil;
import cn.com.peltevel.opensource.view.StatusBarCompat;

public class PhoneActivity extends BaseActivity {

    private EditText phoneET;
    private Button nextBTN;
    private View linePhone;
    /**
     * Flow type taken from the intent extra. NewLoginActivity passes 1 for a forgotten password
     * and 0 for code login, and a missing extra reads as 0.
     */
    private int type;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_phone;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        if (titleView != null) {
            titleView.removeAllLeftMenu(false);
            titleView.setDivider(false);
            titleView.setBackgroundColor(Color.parseColor("#00000000"));
            // The back arrow just finishes this screen and returns to the one that started it.
            titleView.addLeftDrawableMenu(context, R.drawable.ic_back_black, 20, 20, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        StatusBarUtil.setTranslucentForImageView(this, 0, titleView);
        StatusBarCompat.setDarkMode(this, true);

        phoneET = (EditText) findViewById(R.id.et_phone_num);
        nextBTN = (Button) findViewById(R.id.btn_next);
        linePhone = findViewById(R.id.line_phone);
        phoneET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    linePhone.setBackgroundResource(R.color.line_edit_focus);
                } else {
                    linePhone.setBackgroundResource(R.color.line_edit);
                }
            }
        });
        nextBTN.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View v) {
                                           nextAction();
                                       }
                                   }
        );

        phoneET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String mobile = phoneET.getText().toString().trim();
                // Length is counted after trimming, so " 13800000000 " (11 digits with surrounding
                // spaces) enables Next, while 10 or 12 characters do not. No check is made here
                // that the characters are digits.
                if (mobile.length() == 11) {
                    nextBTN.setEnabled(true);
                } else {
                    nextBTN.setEnabled(false);
                }
            }
        });
        phoneET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Send goes ahead only when Next is enabled, so a number of the wrong length is
                // never posted. Returning false keeps the default key handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    KeyBoardUtils.closeKeybordByEditText(phoneET, PhoneActivity.this.getApplicationContext());
                    if (nextBTN.isEnabled()) {
                        nextAction();
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        type = getIntent().getIntExtra("type", 0);

    }

    private void nextAction() {
        String mobile = phoneET.getText().toString().trim();
        sendIdentifyCode(mobile);
    }

    private void sendIdentifyCode(final String mobile) {
        showLoadingDialog();
        Request003 request003 = new Request003();
        request003.msgId = "APP003";
        request003.mobile = mobile;
        // Only type 2 maps to request type "1"; every other value, including the 0 and 1 sent from
        // the login screen, maps to "2".
        if (type == 2) {
            request003.type = "1";
        } else {
            request003.type = "2";
        }

        YQNetWork yqNetWork = new YQNetWork(this, CommonServer.server_network);
        yqNetWork.postRequest(false, request003, new YQNetCallBack() {
            @Override
            public void onFinish() {
                // The loading dialog shown at the start of the request is hidden here, not in
                // onSuccess.
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(BaseResponse result) {
                super.onSuccess(result);
                // Only a successful response moves on; the mobile number and the unchanged type
                // are passed to IdentifyCodeActivity for the code step.
                IdentifyCodeActivity.toActivity(PhoneActivity.this, mobile, type);

            }
        });

    }


    /**
     * Static entry point, so callers pass the flow type through the "type" extra that initData
     * reads.
     */
    public static void toActivity(Activity activity, int type) {
        Intent intent = new Intent(activity, PhoneActivity.class);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }
}
