/*
 * Confirms the user's current password before they can set a new one. The typed password is
 * checked by a login with the stored phone number, and only a successful login opens
 * SetPasswordActivity with the same extras this screen received. The phone number comes from the
 * launching extras, or from the app's logged-in user info when isChangePassword is set. A checkbox
 * switches the field between two input types, and the OK button is enabled only while the field
 * has text.
 */
package cn.com.peltevel.fiberhome.moudle.me;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.common.view.TitleView;
import cn.com.peltevel.fiberhome.http.response.UserInfo;
import cn.com.peltevel.fiberhome.moudle.login.SetPasswordActivity;
import cn.com.peltevel.fiberhome.moudle.register_login.control.CallBack;
import cn.com.peltevel.fiberhome.moudle.register_login.control.LoginControl;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

public class SetOldPasswordActivity extends BaseActivity implements
		View.OnClickListener {

	private String phone_number, email_name;
	private EditText et_psd1, et_psd2;
	private CheckBox show_psd;
	private View line_psd1, line_psd2;
	private TextView tv_hint_title2;
	private Button btn_ok;
	private Bundle bundle;
	private String psd2, psd1;
	private boolean isChangePassword;

	@Override
	protected int setContentViewResId() {
		return R.layout.activity_set_old_password;
	}

	@Override
	protected void initView() {
		titleView = (TitleView) findViewById(R.id.titleView);
		titleView.addLeftDrawableMenu(this, R.drawable.btn_back, 20, 20, onBackClickListener);
		et_psd1 = (EditText) findViewById(R.id.et_psd1);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		show_psd = (CheckBox) findViewById(R.id.show_psd);
		line_psd1 = findViewById(R.id.line_psd1);
		btn_ok.setOnClickListener(this);
		show_psd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				switch (buttonView.getId()) {
					case R.id.show_psd:
						if (isChecked) {
							et_psd1.setInputType(0x90);
						} else {
							et_psd1.setInputType(0x81);
						}
						break;
				}
			}
		});
		et_psd1.setFocusable(true);
		line_psd1.setBackgroundResource(R.color.line_edit_focus);
		et_psd1.requestFocus();
		et_psd1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// OK is enabled only while the field is non-empty; clearing the text after a press
				// disables it again through this watcher.
				if (s.length() > 0) {
					btn_ok.setEnabled(true);
				} else {
					btn_ok.setEnabled(false);
				}
			}
		});
	}

	@Override
	protected void initData() {
		// With no extras, phone_number stays null and is still passed to the login when OK is
		// pressed.
		bundle = getIntent().getExtras();
		if (bundle != null) {
			phone_number = bundle.getString("phone_number");
			email_name = bundle.getString("email_name");
			isChangePassword = bundle.getBoolean("isChangePassword", false);
			LogUtil.i("isChangePassword:" + isChangePassword);
			// In change-password mode the title changes, and phone and email are replaced by the
			// logged-in user's values when user info is present; otherwise the values from the
			// extras stay.
			if (isChangePassword) {
				titleView.setTitle("修改密码");
				UserInfo userInfo = MyApplication.getApplication()
						.getUserInfo();
				if (userInfo != null) {
					LogUtil.i("userInfo:" + userInfo.toString());
					phone_number = userInfo.mobile;
					email_name = userInfo.email;
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_ok:
				// The field is cleared after every press, whether or not a request was sent, so a
				// failed attempt leaves it empty for retry.
				psd1 = et_psd1.getText().toString();
				if (TextUtils.isEmpty(psd1)) {
					ToastUtil.showShort(context, "密码不能为空");
				} else {
					request006(phone_number, psd1);
				}
				et_psd1.setText("");
				break;
			default:
				break;
		}
	}

	private void request006(String mobile, String password) {
		// The stored regId preference, which may be null, is sent to the login as cid.
		String cid = PreferenceUtils.getPrefString(context, "regId",
				null);
		showLoadingDialog();
		LoginControl.performLogin(this, mobile, password, cid,
				new CallBack() {
					@Override
					public void success() {
						dismissLoadingDialog();

						IntentUtil.goToActivity(getApplicationContext(),
								SetPasswordActivity.class, bundle);
						finish();

					}

					@Override
					public void fail(String message) {
						ToastUtil.showShort(message);
						dismissLoadingDialog();
					}
				});

	}

}
