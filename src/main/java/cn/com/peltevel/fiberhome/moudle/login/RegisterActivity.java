/*
 * Checks a company email account before the phone-binding step. The launching intent's extras are
 * read into a bundle. When the address field loses focus, an APP001 request checks the address,
 * and the result shows as a checked or unchecked icon. The verify button sends the address and
 * password as APP002. On success, the same bundle gains email_name and is passed on to
 * ImportPhoneActivity. With category 1 the address comes from the stored user info and cannot be
 * edited, so the focus-loss check never runs.
 */
package cn.com.peltevel.fiberhome.moudle.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request001;
import cn.com.peltevel.fiberhome.http.request.Request002;
import cn.com.peltevel.fiberhome.http.response.ResponseCommon;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.MyTextUtils;
import cn.com.peltevel.fiberhome.util.NetUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.google.gson.JsonSyntaxException;

import it.sauronsoftware.base64.Base64;

/**
 * 注册时的输入邮箱
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_test_email;
	private EmailAutoCompleteTextView et_email_name;
	private EditText et_psd;
	public static final int UPDATE_ARR = 0;
	private ImageView iv_email;
	/**
	 * Extras of the launching intent, kept so that everything passed in travels on to
	 * ImportPhoneActivity together with the verified address.
	 */
	private Bundle bundle;
	private View line_name;
	private View line_psd;
	private long startTime;
	/**
	 * Read from the extras with -1 when absent; only the value 1 switches the screen to the
	 * change-login-phone wording and the pre-filled, locked address.
	 */
	private int category;
	private TextView rg_text;

	@Override
	protected int setContentViewResId() {
		return R.layout.activity_register;
	}

	@Override
	protected void initView() {
		rg_text = (TextView) findViewById(R.id.rg_text);
		addLeftReturnMenu();
		et_email_name = (EmailAutoCompleteTextView) findViewById(R.id.et_email_name);
		et_psd = (EditText) findViewById(R.id.et_psd);
		btn_test_email = (Button) findViewById(R.id.btn_test_email);
		iv_email = (ImageView) findViewById(R.id.cb_email);
		line_name = findViewById(R.id.line_name);
		line_psd = findViewById(R.id.line_psd);

		btn_test_email.setOnClickListener(this);
		line_name.setBackgroundResource(R.color.line_edit_focus);
	}

	@Override
	protected void initData() {
		// The code assumes the intent carries extras, because getInt is called on the result
		// without a null check.
		bundle = getIntent().getExtras();
		category = bundle.getInt("category", -1);
		if (category == 1) {
			titleView.setTitle("更改登录手机");
			rg_text.setText("请输入公司邮箱账号：");
			et_email_name.setText(MyApplication.getApplication().getUserInfo().getEmail());
			et_email_name.setEnabled(false);
			// The stored address is treated as already valid, so the check icon is shown without
			// any request.
			goodEmail();
		} else {
			et_email_name.requestFocus();
		}
		// Moves the caret to the end of any pre-filled text in both fields.
		int indexName = et_email_name.getText().toString().length();
		et_email_name.setSelection(indexName);
		int indexPsd = et_psd.getText().toString().length();
		et_psd.setSelection(indexPsd);
		et_email_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					line_name.setBackgroundResource(R.color.line_edit_focus);
					line_psd.setBackgroundResource(R.color.line_edit);
					iv_email.setVisibility(View.INVISIBLE);
				} else {
					// Leaving the address field triggers validation: an empty value only shows a
					// toast, and a non-empty one is checked remotely unless category is 1.
					String email_name = et_email_name.getText().toString().trim();
					if (TextUtils.isEmpty(email_name)) {
						ToastUtil.showShort(RegisterActivity.this, "邮箱不能为空");
					} else {
						if (category != 1) {
							if (email_name.endsWith("@company.example")) {
								email_name = email_name.substring(0, email_name.lastIndexOf(".example"));
							}
							request001(email_name);
						}
					}
				}

			}
		});

		et_psd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					line_name.setBackgroundResource(R.color.line_edit);
					line_psd.setBackgroundResource(R.color.line_edit_focus);
				}
			}
		});

	}

	/**
	 * Posts an APP001 message holding only the address. Code 0 in the reply marks it valid, and
	 * any other code shows the server message and marks it invalid.
	 */
	private void request001(final String emailName) {
		Request001 app001 = new Request001();
		app001.msgId = "APP001";
		app001.mail = emailName;
		String requestString = gson.toJson(app001);
		MyHttpUtils.post(getApplicationContext(), Servers.server_network, requestString, new MyHttpUtils.RequestCallback() {

			@Override
			public void success(String result) {
				if (result != null) {
					try {
						LogUtil.i(result);
						ResponseCommon resonseCommon = GsonUtils.fromJson(result, ResponseCommon.class);
						// A reply that parses to null, a null result, or malformed JSON leaves the
						// indicator as it was.
						if (resonseCommon != null) {
							if (resonseCommon != null) {
								if (resonseCommon.code == 0) {
									goodEmail();
								} else {
									ToastUtil.showShort(context, resonseCommon.message);
									errorEmail();
								}
							}
						}
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}

				}
			}
		});
	}

	private void errorEmail() {
		iv_email.setVisibility(View.VISIBLE);
		iv_email.setBackgroundResource(R.drawable.checkbox_normal);
	}

	private void goodEmail() {
		iv_email.setVisibility(View.VISIBLE);
		iv_email.setBackgroundResource(R.drawable.checkbox_pressed);
	}

	@Override
	public void onClick(View v) {
		// Both values are read untrimmed here, unlike in the focus-loss check.
		String email_name = et_email_name.getText().toString();
		String psd = et_psd.getText().toString();
		switch (v.getId()) {
		case R.id.btn_test_email:
			// Checks run in order (address, password, network) and only the first failure is
			// reported.
			if (MyTextUtils.isEmpty(email_name)) {
				ToastUtil.showShort(context, "请输入邮箱账号");
			} else if (MyTextUtils.isEmpty(psd)) {
				ToastUtil.showShort(context, "请输入邮箱密码");
			} else if (!NetUtils.hasNetwork(context)) {
				ToastUtil.showShort(context, R.string.net_error);
			} else {
				// Applies the same suffix trimming as the focus-loss path, so both requests send
				// the address in the same form.
				if (email_name.endsWith("@company.example")) {
					email_name = email_name.substring(0, email_name.lastIndexOf(".example"));
				}
				startTime = System.currentTimeMillis();
				// The loading dialog stays up until request002's callback dismisses it.
				showLoadingDialog("验证邮箱中");
				request002(email_name, psd);

			}
			break;
		default:
			break;
		}

	}

	/**
	 * 通过邮箱账号和密码验证邮箱
	 */
	private void request002(final String email_name, String psd) {
		Request002 request002 = new Request002();
		request002.msgId = "APP002";
		request002.mail = email_name;
		// The password is sent Base64-encoded, not hashed.
		request002.mailPassword = Base64.encode(psd);
		MyHttpUtils.post(this, Servers.server_network, GsonUtils.toJson(request002), new MyHttpUtils.RequestCallback() {

			@Override
			public void success(String result) {
				dismissLoadingDialog();
				if (result != null) {
					ResponseCommon resonseCommon = GsonUtils.fromJson(result, ResponseCommon.class);
					if (resonseCommon != null) {
						if (resonseCommon.code == 0) {
							// Adding email_name to the incoming bundle forwards the original
							// extras, including category, along with the address.
							bundle.putString("email_name", email_name);
							IntentUtil.goToActivity(getApplicationContext(), ImportPhoneActivity.class, bundle);
						} else {
							dismissLoadingDialog();
							ToastUtil.showShort(context, resonseCommon.message);
						}
					}
				}
			}
		});
	}

}
