/*
 * Save trims the text and rejects it when empty or longer than 16. Otherwise it posts the nick
 * with isNick set. On code 0 it updates and stores the app's user info, posts the PersonEvent,
 * closes the keyboard and finishes; any other code shows the server message.
 */
package cn.com.peltevel.fiberhome.moudle.me;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.request.Request025;
import cn.com.peltevel.fiberhome.http.response.ResponseCommon;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.KeyBoardUtils;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.SerializableUtil;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import de.greenrobot.event.EventBus;

/**
 * Edits the nickname (extra "nickname") and saves it with APP025 (isNick); the profile hears
 * PersonEvent type 1.
 */
public class EditNickNameActivity extends BaseActivity {

	/**
	 * Compared with String.length, which counts UTF-16 units, so a character outside the basic
	 * plane counts as two.
	 */
	private static final int LEN = 16;
	private EditText edit;

	@Override
	protected int setContentViewResId() {
		return R.layout.activity_edit_nickname;
	}

	@Override
	protected void initView() {
		edit = (EditText) findViewById(R.id.edit);
		titleView.setTitle("修改昵称");
		titleView.addRightText(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = edit.getText().toString().trim();
				// Both checks run on the trimmed text, so text of only spaces counts as empty.
				if (TextUtils.isEmpty(str)) {
					ToastUtil.showShort(context, "昵称不能为空");
				} else if (str.length() > LEN) {
					ToastUtil.showShort(context, "长度不能大于" + LEN);
				} else {
					request025(str);
				}
			}
		}, "保存");
	}

	@Override
	protected void initData() {
		edit.setText(getIntent().getStringExtra("nickname"));
		// Puts the cursor after the current name; with no extra, the field is empty and the cursor
		// sits at 0.
		edit.setSelection(edit.length());
	}

	/** 个人中心  修改昵称 接口号：APP025 */
	private void request025(final String nick) {
		Request025 quest = new Request025();
		quest.msgId = "APP025";
		quest.userId = userId;
		quest.nick = nick;
		// isNick marks this APP025 as a nickname change; the birthday screen sends the same
		// message without it.
		quest.isNick = true;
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
					ToastUtil.showShort(context, "保存成功");
					MyApplication.getApplication().getUserInfo().setNick(nick);
					SerializableUtil.SerializableToLocal("userinfo", context, MyApplication.getApplication().getUserInfo());
					EventBus.getDefault().post(new Event.PersonEvent(1, nick));
					KeyBoardUtils.closeKeybordByEditText(edit, context);
					finish();
				} else {
					ToastUtil.showShort(context, rc.message);
				}
			}
		});
	}
}
