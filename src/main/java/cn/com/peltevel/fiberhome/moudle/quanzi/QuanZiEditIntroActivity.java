/*
 * Lets the user edit a group's intro text. initView reads groupid, the current intro (name) and
 * isCompany from the intent, prefills the editor, limits input to LEN characters with a live
 * counter, and sets up the title-bar save action. Saving sends a Request025 through MyHttpUtils to
 * one of two servers, chosen by isCompany. On a zero response code, the new intro is posted on
 * EventBus as a QuanEvent and the screen closes. The pending call is kept in post so onDestroy can
 * cancel it.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request025;
import cn.com.peltevel.fiberhome.http.response.ResponseCommon;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.MyTextUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.zhy.http.okhttp.request.RequestCall;

import de.greenrobot.event.EventBus;

/**
 * @Description: 更新圈介绍
 */

public class QuanZiEditIntroActivity extends BaseActivity {

	private EditText edit;
	private String groupid;
	private RequestCall post;
	/**
	 * Intro length limit in characters, shared by the save check and by the TextWatcher that cuts
	 * longer text.
	 */
	private final int LEN = 30;
	private String name;
	private boolean isCompany;
	private TextView tv;

	@Override
	protected int setContentViewResId() {
		return R.layout.activity_edit_quan_intro;
	}

	@Override
	protected void initView() {
		edit = (EditText) findViewById(R.id.edit);
		tv = (TextView) findViewById(R.id.tv);
		groupid = getIntent().getExtras().getString("groupid");
		name = getIntent().getStringExtra("name");
		isCompany = getIntent().getExtras().getBoolean("isCompany");

		addLeftReturnMenu();
		titleView.addRightText(this, new View.OnClickListener() {

			// 保存
			@Override
			public void onClick(View v) {
				// Unchanged text closes the screen without a request. The comparison is untrimmed,
				// so "abc " against "abc" counts as a change.
				if (edit.getText().toString().equals(name)) {
					finish();
				} else if (MyTextUtils.isEmpty(edit.getText().toString())) {
					ToastUtil.showShort(context, "圈介绍不能空");
				} else {
					// Second guard: the TextWatcher below normally keeps the length at or below
					// LEN already.
					if (edit.length() > LEN) {
						ToastUtil.showShort(context, "长度不能大于" + LEN);
						return;
					}
					request025();
				}
			}
		}, "保存");

		edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable edit) {
				// Example with LEN 30: 12 characters gives left 18 and the counter updates. At 31
				// characters the text is cut to the first 30 and the cursor moves to the end; that
				// setText runs this watcher again with left 0.
				int left = LEN - edit.length();
				if (left >= 0) {
					tv.setText("还可输入" + (LEN - edit.length()) + "字");
				} else {
					ToastUtil.showShort("请限制在" + LEN + "字内");
					// The parameter edit shadows the field, so the EditText is reached through
					// QuanZiEditIntroActivity.this.
					QuanZiEditIntroActivity.this.edit.setText(edit.subSequence(0, LEN));
					QuanZiEditIntroActivity.this.edit.setSelection(QuanZiEditIntroActivity.this.edit.length());
				}
			}
		});

		// Set after the watcher is attached, so the counter already reflects the prefilled intro.
		edit.setText(name);
		edit.setSelection(edit.length());
	}

	@Override
	protected void initData() {

	}

	private void request025() {
		// A showing loading dialog means a request is in flight, so repeated taps are ignored.
		if (null != loadDialog && loadDialog.isShowing()) {
			return;
		}
		showLoadingDialog("修改中");
		Request025 quest = new Request025();
		quest.msgId = "APP081";
		// Kept final so the callback posts exactly the text that was sent, even if the field
		// changes while waiting.
		final String intro = this.edit.getText().toString();
		quest.intro = intro;
		quest.id = groupid;
		quest.userId = userId;

		String requestString = GsonUtils.toJson(quest);
		LogUtil.i(context, requestString);

		String server;
		if (isCompany)
			server = Servers.server_network;
		else
			server = CommonServer.server_network;

		post = MyHttpUtils.post(context, server, requestString, new MyHttpUtils.RequestCallback() {
			@Override
			public void success(String result) {
				if (result == null) {
					dismissLoadingDialog();
					return;
				}
				ResponseCommon rc = GsonUtils.fromJson(result, ResponseCommon.class);
				if (rc != null) {
					// Code 0 means success. Any other code shows the server message and leaves the
					// screen open for another try.
					if (rc.code == 0) {
						name = edit.getText().toString().trim();
						ToastUtil.showShort(context, "保存成功");
						EventBus.getDefault().post(new Event.QuanEvent(2, intro));
						finish();
					} else {
						ToastUtil.showShort(context, rc.message);
					}

					dismissLoadingDialog();
				}
			}

		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a request still pending when the screen is destroyed.
		if (post != null) {
			post.cancel();
		}
	}
}
