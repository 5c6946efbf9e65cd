/*
 * The picker starts at the birthday passed in, or at 1990-01-01 when none is given, and cannot go
 * past today. Save posts the picked date with the user id. On code 0, the app's user info gets the
 * new birth and is written locally under "userinfo", and the date goes back to the caller before
 * the screen closes.
 */
package cn.com.peltevel.fiberhome.moudle.me;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.request.Request025;
import cn.com.peltevel.fiberhome.http.response.ResponseCommon;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.SerializableUtil;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import java.util.Calendar;

/**
 * Picks the birthday (extra "birthday", yyyy-MM-dd), saves it with APP025 and returns it to the
 * profile with result code 2001.
 */
public class EditBirthdayActivity extends BaseActivity {

	private static final int RESPONSE_EDIT_BIRTHDAY = 2001;
	private DatePicker datePicker;

	@Override
	protected int setContentViewResId() {
		return R.layout.activity_edit_birthday;
	}

	@Override
	protected void initView() {
		datePicker = (DatePicker) findViewById(R.id.date_picker);
		titleView.setTitle("修改生日");
		titleView.addRightText(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// DatePicker months run 0 to 11, so one is added, and the format pads each part.
				// For example, 2001, month 2, day 5 gives "2001-03-05".
				request025(String.format("%04d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
			}
		}, "保存");
	}

	@Override
	protected void initData() {
		Calendar c = Calendar.getInstance();
		String birthday = getIntent().getStringExtra("birthday");
		// Used when the extra is empty or cannot be parsed.
		int year = 1990, month = 0, day = 1;
		if (!TextUtils.isEmpty(birthday)) {
			String[] p = birthday.split("-");
			// A missing part (index out of bounds) or a non-number is caught as a
			// RuntimeException, and values parsed before the failure stay. For example, "1985-x"
			// keeps 1985 with month 0 and day 1.
			try {
				year = Integer.parseInt(p[0]);
				month = Integer.parseInt(p[1]) - 1;
				day = Integer.parseInt(p[2]);
			} catch (RuntimeException e) {
				LogUtil.i(context, "birthday " + birthday);
			}
		}
		// Today is the latest date the picker allows.
		datePicker.setMaxDate(c.getTimeInMillis());
		datePicker.updateDate(year, month, day);
	}

	/** 个人中心  修改生日 接口号：APP025 */
	private void request025(final String birth) {
		Request025 quest = new Request025();
		quest.msgId = "APP025";
		quest.userId = userId;
		quest.birth = birth;
		String requestString = gson.toJson(quest);
		LogUtil.i(context, requestString);
		MyHttpUtils.post(context, CommonServer.server_network, requestString, new MyHttpUtils.RequestCallback() {
			@Override
			public void success(String result) {
				ResponseCommon rc = result == null ? null : GsonUtils.fromJson(result, ResponseCommon.class);
				if (rc == null) {
					return;
				}
				if (rc.code == 0) {
					// Saved locally only after the server accepted the change, so a failure leaves
					// the stored profile as it was.
					MyApplication.getApplication().getUserInfo().setBirth(birth);
					SerializableUtil.SerializableToLocal("userinfo", context, MyApplication.getApplication().getUserInfo());
					Intent data = new Intent();
					data.putExtra("birthday", birth);
					setResult(RESPONSE_EDIT_BIRTHDAY, data);
					finish();
				} else {
					ToastUtil.showShort(context, rc.message);
				}
			}
		});
	}
}
