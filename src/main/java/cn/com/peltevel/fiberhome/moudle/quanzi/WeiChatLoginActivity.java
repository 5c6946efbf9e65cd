/*
 * Confirms or ends a web-version login for the current user. The launching intent's "login" extra
 * picks the screen: initData shows either the confirm-login state or the logged-in state, which
 * has a file-send entry and an exit button. requestLogin and requestExit both post a
 * RequestCAHT001 JSON body (user id, login flag, stored uuid) to the web-IM login endpoint. On
 * code 0 they finish the screen, and a login or an exit also updates MyApplication.isWebLogin and
 * posts weiChatEvent(1); other codes toast the server message. A weiChatEvent of type 2 clears
 * isWebLogin and closes the screen.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.RequestCAHT001;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.im.chat.NewChatActivity;
import cn.com.peltevel.fiberhome.im.module.EaseConversationHelper;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.view.StatusBarCompat;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

public class WeiChatLoginActivity extends BaseActivity {
	private Button btn_login;
	private TextView btn_cancel;
	private TextView tv_desc;
	private LinearLayout sendFile;
	/**
	 * Launch-time login state from the intent; a successful request does not change it, and
	 * showExitDialog reads it to choose between requestExit and requestLogin(false).
	 */
	private boolean isLogin;
	/**
	 * Read from preferences with a null default and sent unchanged in every request.
	 */
	private String uuid;

	@Override
	protected int setContentViewResId() {
		// Sets the event-registration flag before returning the layout id; onEventMainThread below
		// handles weiChatEvent posts.
		setRegisterEvent(true);
		return R.layout.activity_weichatlogin;
	}

	@Override
	protected void initView() {
		StatusBarCompat.compat(this, Color.parseColor("#eeeeee"), true);
		isLogin = getIntent().getExtras().getBoolean("login", false);
		uuid = PreferenceUtils.getPrefString(this, "uuid", null);
		btn_cancel = (TextView) findViewById(R.id.btn_cancel);
		tv_desc = (TextView) findViewById(R.id.tv_desc);
		btn_login = (Button) findViewById(R.id.btn_login);
		sendFile = (LinearLayout) findViewById(R.id.sendFile);
		findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WeiChatLoginActivity.this.finish();

			}
		});
		// initData installs its own listener on btn_login in both of its branches.
		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestLogin(true);

			}
		});
	}

	@Override
	protected void initData() {
		// Logged-in state: the file-send entry opens NewChatActivity with type 1 and
		// EaseConversationHelper.getFileAssId(), and the main button asks for confirmation before
		// exiting.
		if (isLogin) {
			sendFile.setVisibility(View.VISIBLE);
			sendFile.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NewChatActivity.startAct(WeiChatLoginActivity.this,
							1,
							EaseConversationHelper.getFileAssId());

				}
			});
			tv_desc.setText(String.format("网页版%s已登录",
					getResources().getString(R.string.app_name)));
			btn_login.setText(String.format("退出%s网页版",
					getResources().getString(R.string.app_name)));
			btn_cancel.setVisibility(View.GONE);
			btn_login.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showExitDialog();

				}
			});
		} else {
			// INVISIBLE rather than GONE hides the entry but keeps its space in the layout.
			sendFile.setVisibility(View.INVISIBLE);
			tv_desc.setText(String.format("网页版%s确认登录",
					getResources().getString(R.string.app_name)));
			btn_login.setText("登录");
			btn_cancel.setVisibility(View.VISIBLE);
			btn_login.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					requestLogin(true);

				}
			});
		}
	}

	/**
	 * Takes a View so it fits a click-handler signature, and opens the same exit confirmation as
	 * the logged-in button.
	 */
	public void cancel(View v) {
		showExitDialog();
	}

	/**
	 * The parameter shadows the field of the same name, so the callback tests the requested
	 * action, not the launch state. For example, requestLogin(false) from the exit dialog skips
	 * the UI update and the event, and only finishes on code 0.
	 */
	public void requestLogin(final boolean isLogin) {
		if (isLogin) {
			showLoadingDialog("正在登录中");
		} else {
			showLoadingDialog("正在退出中");
		}

		RequestCAHT001 request = new RequestCAHT001();
		// Needs a user already loaded in MyApplication; its id goes into the body with the action
		// flag and uuid.
		request.id = MyApplication.getApplication().getUserInfo().getId();
		request.login = isLogin;
		request.uuid = uuid;
		String requestString = new Gson().toJson(request);
		LogUtil.i(requestString);
		MyHttpUtils.postString(true, false, this, Servers.server_webim_login,
				requestString, new MyHttpUtils.RequestCallback() {
					@Override
					public void success(String result) {
						LogUtil.i(result);
						dismissLoadingDialog();
						// A null result or an unparsable body does nothing; only a non-zero code
						// toasts response.message, and neither finishes the screen.
						if (result != null) {
							BaseResponse response = GsonUtils.fromJson(result,
									BaseResponse.class);
							if (response != null) {
								if (response.code == 0) {
									if (isLogin) {
										// The label and listener updates below run just before
										// finish() closes the screen.
										MyApplication.getApplication().isWebLogin = isLogin;
										tv_desc.setText(String.format("网页版%s已登录",
												getResources().getString(
														R.string.app_name)));
										btn_login.setText(String.format(
												"退出%s网页版",
												getResources().getString(
														R.string.app_name)));
										btn_cancel.setVisibility(View.GONE);
										btn_login
												.setOnClickListener(new View.OnClickListener() {

													@Override
													public void onClick(View v) {
														showExitDialog();

													}
												});
										// Type 1 is posted after both login and exit; this class
										// itself reacts only to type 2.
										EventBus.getDefault().post(
												new Event.weiChatEvent(1));
									}
									WeiChatLoginActivity.this.finish();
								} else {
									ToastUtil.showShort(response.message);
								}
							}
						}
					}
				});
	}

	private void showExitDialog() {
		// context is cast to WeiChatLoginActivity for getMenuDialog, inflating the blue confirm
		// layout centred.
		final Dialog dialog = DialogUtil.getMenuDialog(
				(WeiChatLoginActivity) context, LayoutInflater.from(context)
						.inflate(R.layout.dialog_confirm_style_blue_update,
								null), Gravity.CENTER);
		TextView titleView = (TextView) dialog.findViewById(R.id.tx_title);
		TextView msgView = (TextView) dialog.findViewById(R.id.tx_msg);
		Button deleteBtn = (Button) dialog.findViewById(R.id.btn_confirm);
		deleteBtn.setText("退出");
		Button cancelBtn = (Button) dialog.findViewById(R.id.btn_cancel);
		titleView.setText("提示");
		msgView.setText(String.format("是否退出网页版%s", getResources()
				.getString(R.string.app_name)));
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		deleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The confirm dialog is dismissed before either request shows its loading dialog.
				dialog.dismiss();
				// Uses the launch-time field: a screen opened as logged in sends an exit,
				// otherwise a login=false request goes through requestLogin.
				if (isLogin) {
					requestExit();
				} else {
					requestLogin(false);
				}

			}
		});
		dialog.show();
	}

	/**
	 * Type 2 closes the screen and clears the global web-login flag without sending any request.
	 */
	public void onEventMainThread(Event.weiChatEvent event) {
		if (event.type == 2) {
			MyApplication.getApplication().isWebLogin = false;
			WeiChatLoginActivity.this.finish();
		}
	}

	/**
	 * Sends the same body as requestLogin(false), but on code 0 it also clears isWebLogin, resets
	 * the screen to the login state and posts weiChatEvent(1) before finishing.
	 */
	public void requestExit() {
		showLoadingDialog("正在退出中");
		RequestCAHT001 request = new RequestCAHT001();
		request.id = MyApplication.getApplication().getUserInfo().getId();
		request.login = false;
		request.uuid = uuid;
		String requestString = new Gson().toJson(request);
		LogUtil.i(requestString);
		MyHttpUtils.postString(true, false, this, Servers.server_webim_login,
				requestString, new MyHttpUtils.RequestCallback() {
					@Override
					public void success(String result) {
						dismissLoadingDialog();
						LogUtil.i(result);
						if (result != null) {
							BaseResponse response = GsonUtils.fromJson(result,
									BaseResponse.class);
							if (response != null) {
								if (response.code == 0) {
									MyApplication.getApplication().isWebLogin = false;
									tv_desc.setText(String.format("网页版%s确认登录",
											getResources().getString(
													R.string.app_name)));
									btn_login.setText("登录");
									btn_cancel.setVisibility(View.VISIBLE);
									btn_login
											.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													requestLogin(true);

												}
											});
									EventBus.getDefault().post(
											new Event.weiChatEvent(1));
									WeiChatLoginActivity.this.finish();

								} else {
									ToastUtil.showShort(response.message);
								}
							}
						}
					}
				});
	}

}
