/*
 * Lets the user pick one of two options and save it to the server. The choice is kept in `sex` as
 * the string "true" or "false". It starts from the boolean intent extra "sex", and row clicks
 * change it. The "保存" title button sends it as an APP025 request. Only a response with code 0
 * updates the cached user info, writes it locally under "userinfo", posts `PersonEvent` 3 and
 * closes the screen. Any other code only shows the server message.
 */
package cn.com.peltevel.fiberhome.moudle.me;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.request.Request025;
import cn.com.peltevel.fiberhome.http.response.ResponseCommon;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.SerializableUtil;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import de.greenrobot.event.EventBus;

public class EditSexActivity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout boyLayout;
	private RelativeLayout girlLayout;
	private ImageView boyView, girlView;
	/**
	 * `onClick` calls `equals` on this, so `initData` must have set it before either row is
	 * clicked.
	 */
	private String sex;

	@Override
	protected int setContentViewResId() {
		return R.layout.activity_edit_sex;
	}

	@Override
	protected void initView() {

		boyLayout = (RelativeLayout) findViewById(R.id.boy_layout);
		girlLayout = (RelativeLayout) findViewById(R.id.girl_layout);
		boyView = (ImageView) findViewById(R.id.boy_select);
		girlView = (ImageView) findViewById(R.id.girl_select);

		addLeftReturnMenu();
		// Saves whatever `sex` currently holds, even when it is unchanged from the value passed
		// in.
		titleView.addRightText(this, new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				request025();
			}
		}, "保存");

		boyLayout.setOnClickListener(this);
		girlLayout.setOnClickListener(this);
	}

	@Override
	protected void initData() {

		// A missing extra defaults to true, which marks the boy row.
		boolean sex = getIntent().getBooleanExtra("sex", true);
		if (sex) {
			this.sex = "true";
			boyView.setImageResource(R.drawable.icon_data_select);
		} else {
			this.sex = "false";
			girlView.setImageResource(R.drawable.icon_data_select);
		}
	}

	@Override
	public void onClick(View v) {
		// Both marks are cleared first, so after any click on the two registered rows exactly one
		// is marked.
		boyView.setImageResource(R.drawable.icon_data_select2);
		girlView.setImageResource(R.drawable.icon_data_select2);
		switch (v.getId()) {
		case R.id.boy_layout:
			boyView.setImageResource(R.drawable.icon_data_select);
			if (!sex.equals("true")) {
				sex = "true";
			}
			break;

		case R.id.girl_layout:
			girlView.setImageResource(R.drawable.icon_data_select);
			if (!sex.equals("false")) {
				sex = "false";
			}
			break;
		}
	}

	/** 编辑性别 接口号：APP025 */
	private void request025() {
		Request025 quest = new Request025();
		quest.msgId = "APP025";
		quest.sex = sex;
		quest.userId = userId;

		// `gson`, `userId` and `context` are not declared here, so they come from `BaseActivity`.
		String requestString = gson.toJson(quest);

		MyHttpUtils.post(context, CommonServer.server_network, requestString,
				new MyHttpUtils.RequestCallback() {

					@Override
					public void success(String result) {

						// A null result, an unparsable body or a null `rc` does nothing, so the
						// screen stays open with no message.
						if (result != null) {
							ResponseCommon rc = GsonUtils
									.fromJson(result, ResponseCommon.class);
							if (rc != null) {
								if (rc.code == 0) {
									ToastUtil.showShort(context, "保存成功");
									// The in-memory user info is updated before it is serialized,
									// so the stored copy carries the new value.
									MyApplication.getApplication()
											.getUserInfo().sex = sex;
									SerializableUtil
											.SerializableToLocal(
													"userinfo",
													context,
													MyApplication
															.getApplication()
															.getUserInfo());
									// Subscribers get tag 3 with the new value, which is the
									// string "true" or "false".
									EventBus.getDefault().post(
											new Event.PersonEvent(3, sex));
									EditSexActivity.this.finish();
								} else {
									ToastUtil.showShort(context, rc.message);
								}
							}
						}
					}
				});

	}
}
