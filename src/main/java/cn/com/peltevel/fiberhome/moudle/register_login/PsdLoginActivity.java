/*
 * Screen where the user types the password for a phone number handed over by the caller, then logs
 * in. toActivity puts the number in the "phone" extra, and initData reads it back and shows it in
 * descriptionTV, which initView must already have found. loginAction sends the number, the typed
 * password and the Getui push client id through LoginControl. On success it opens the main screen,
 * with the union screen stacked on top when locally stored union info has unionflag "1", and then
 * closes itself. The login-problem menu sends the user to PhoneActivity to reset the password or
 * to log in with a code instead.
 */
package cn.com.peltevel.fiberhome.moudle.register_login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.http.response.ResultMap;
import cn.com.peltevel.fiberhome.moudle.MainActivity;
import cn.com.peltevel.fiberhome.moudle.register_login.control.CallBack;
import cn.com.peltevel.fiberhome.moudle.register_login.control.LoginControl;
import cn.com.peltevel.fiberhome.moudle.union.UnionMainActivity;
import cn.com.peltevel.fiberhome.moudle.workphone.WorkPhoneUtils;
import cn.com.peltevel.fiberhome.push.PushHelper;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.SerializableUtil;
import cn.com.peltevel.fiberhome.util.TextViewUtils;
import cn.com.peltevel.opensource.utils.StatusBarUtil;
import cn.com.peltevel.opensource.view.StatusBarCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入密码页面
 */

public class PsdLoginActivity extends BaseActivity {
    private EditText psdET;
    private Button loginBTN;
    private View linePsd;
    private String phone;
    private TextView descriptionTV;
    //问题选择框
    private Dialog dialog;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_psd_login;
    }

    @Override
    protected void initView() {
        if (titleView != null) {
            titleView.removeAllLeftMenu(false);
            // 去除分割线
            titleView.setDivider(false);
            // ARGB colour with zero alpha, so the title bar is fully transparent over the layout.
            titleView.setBackgroundColor(Color.parseColor("#00000000"));
            titleView.addLeftDrawableMenu(context, R.drawable.ic_back_black, 20, 20, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        StatusBarUtil.setTranslucentForImageView(this, 0, titleView);
        StatusBarCompat.setDarkMode(this, true);
        psdET = (EditText) findViewById(R.id.et_psd);
        TextViewUtils.setTextHintSize(16, psdET);
        loginBTN = (Button) findViewById(R.id.btn_next);
        linePsd = findViewById(R.id.line);
        descriptionTV = (TextView) findViewById(R.id.description);
        psdET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Highlights the underline while the password field has focus and restores the
                // normal colour when it loses it.
                if (hasFocus) {
                    linePsd.setBackgroundResource(R.color.line_edit_focus);
                } else {
                    linePsd.setBackgroundResource(R.color.line_edit);
                }
            }
        });

        psdET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String pass = psdET.getText().toString();
                 // Enables login only for 6 to 20 characters inclusive, so 5 characters gives
                 // disabled, 6 gives enabled and 21 gives disabled again. Until the first edit,
                 // the button keeps the state set by the layout.
                 loginBTN.setEnabled(pass.length() >= 6 && pass.length() <= 20);
            }
        });
        findViewById(R.id.login_problem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogProblemDialog();

            }
        });
        loginBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginAction();
            }
        });
    }

    private void loginAction() {
        // Both callbacks below dismiss this dialog, so it never stays up after the login finishes.
        showLoadingDialog();
        String password = psdET.getText().toString();
        String cid = PushHelper.getGetuiPushCid(context);
        LoginControl.performLogin(this, phone, password, cid, new CallBack() {
            @Override
            public void success() {
                dismissLoadingDialog();

                WorkPhoneUtils.updateContactNumber();

                ResultMap.UnionInfo unionInfo = SerializableUtil.SerializableFromLocal("tag_unioninfo", context, ResultMap.UnionInfo.class);
                // Only unionflag "1" routes to the union screen. A missing file or any other flag
                // falls through to the plain main screen.
                if (unionInfo != null && "1".equals(unionInfo.unionflag)) {

                    // startActivities stacks the intents in array order, so UnionMainActivity
                    // shows on top and Back returns to MainActivity.
                    Intent[] intents = new Intent[2];
                    intents[0] = new Intent(PsdLoginActivity.this, MainActivity.class);
                    intents[1] = new Intent(PsdLoginActivity.this, UnionMainActivity.class);
                    intents[1].putExtra("menuId", unionInfo.id);
                    intents[1].putExtra("titleName", unionInfo.name);
                    PsdLoginActivity.this.startActivities(intents);

                } else {
                    IntentUtil.goToActivity(getApplicationContext(), MainActivity.class);
                }
                // Finishing after navigation keeps Back from returning to the password screen.
                finish();

            }

            @Override
            public void fail(String message) {
                // On failure the screen stays open for another attempt, and the message is not
                // shown here.
                dismissLoadingDialog();
            }
        });
    }

    @Override
    protected void initData() {
        phone = getIntent().getStringExtra("phone");
        // If the extra is missing, phone is null, and the string concatenation shows "账号: null".
        descriptionTV.setText("账号: " + phone);
    }

    public static void toActivity(Activity activity, String phone) {
        // A null activity is ignored and nothing is started.
        if (activity != null) {
            Intent intent = new Intent(activity, PsdLoginActivity.class);
            intent.putExtra("phone", phone);
            activity.startActivity(intent);
        }
    }

    /**
     * 展示选择的问题
     */
    private void showLogProblemDialog() {
        List<DialogUtil.CenterMenuBuidler.Menu> menuList = new ArrayList<>();
        menuList.add(new DialogUtil.CenterMenuBuidler.Menu("忘记密码", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the menu before leaving, so it is not still showing when the user comes
                // back.
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Passes 1 for the forgot-password entry, while the code-login entry below passes
                // 0.
                PhoneActivity.toActivity(PsdLoginActivity.this,1);
            }
        }));
        menuList.add(new DialogUtil.CenterMenuBuidler.Menu("使用验证码登录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                PhoneActivity.toActivity(PsdLoginActivity.this,0);
            }
        }));
        // Keeps the shown dialog in the field so the menu handlers above can dismiss it.
        dialog = DialogUtil.CenterMenuBuidler.init(this).create(menuList, true, true).show();
    }
}
