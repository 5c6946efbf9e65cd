/*
 * Lets the user rename a group. Saving checks that the name is non-empty, changed and at most 10
 * characters, then sends a Request025 with the trimmed name to the server chosen by isCompany. On
 * a zero code it builds a Chat notice from the Response092 resultMap, stores it as a
 * QuanZiChatMessage, and updates the cached QuanZiGroup's name and last message. It then sends a
 * local broadcast carrying the stored message id and closes. The pending call is kept in post so
 * onDestroy can cancel it.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.database.QuanZiChatMessage;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request025;
import cn.com.peltevel.fiberhome.http.response.Response092;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.MyTextUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.zhy.http.okhttp.request.RequestCall;

/**
 * @Description: 编辑圈名称
 */

public class QuanZiEditNameActivity extends BaseActivity {

	private EditText edit;
	private String groupid;
	private RequestCall post;
	/**
	 * Holds the trimmed name sent to the server. Inside initView the local name, which is the
	 * original value, shadows it.
	 */
	private String name;
	private boolean isCompany;

	@Override
	protected int setContentViewResId() {
		return R.layout.activity_edit_quan_name;
	}

	@Override
	protected void initView() {
		addLeftReturnMenu();
		edit = (EditText) findViewById(R.id.edit);

		// Final local copy of the original name, used by the click listener to detect unchanged
		// input.
		final String name = getIntent().getStringExtra("name");
		groupid = getIntent().getExtras().getString("groupid");
		isCompany = getIntent().getExtras().getBoolean("isCompany");

		titleView.addRightText(this, new View.OnClickListener() {

			// 保存
			@Override
			public void onClick(View v) {
				String editName = edit.getText().toString();
				if (MyTextUtils.isEmpty(editName)) {
					ToastUtil.showShort(context, "请输入圈名称");
				} else if (editName.equals(name)) {
					ToastUtil.showShort(context, "修改圈名称成功");
					finish();

				} else {
					// The 10-character limit is checked only here, against the untrimmed length;
					// no watcher trims input while typing.
					if (edit.length() > 10) {
						ToastUtil.showShort(context, "圈名称长度不能大于10位");
						return;
					}
					request025();
				}
			}
		}, "保存");

		edit.setText(name);
		edit.setSelection(edit.length());
	}

	@Override
	protected void initData() {

	}

	private void request025() {
		// A showing loading dialog means a request is already in flight, so repeated taps are
		// ignored.
		if (null != loadDialog && loadDialog.isShowing()) {
			return;
		}
		showLoadingDialog("修改中");
		Request025 quest = new Request025();
		quest.msgId = "APP081";
		// Trimmed before sending, so "ab " goes out as "ab".
		name = this.edit.getText().toString().trim();
		quest.id = groupid;
		quest.name = name;
		quest.userId = userId;

		String requestString = GsonUtils.toJson(quest);
		LogUtil.i(context, requestString);

		String server;
		if (isCompany) {
			server = Servers.server_network;
		} else {
			server = CommonServer.server_network;
		}

		post = MyHttpUtils.post(context, server, requestString, new MyHttpUtils.RequestCallback() {
			@Override
			public void success(String result) {
				if (result == null) {
					dismissLoadingDialog();
					return;
				}
				Response092 rc = GsonUtils.fromJson(result, Response092.class);
				if (rc != null) {
					if (rc.code == 0) {
						name = edit.getText().toString().trim();

						/** 更换群名称 */
						ToastUtil.showShort(context, "修改圈名称成功");

						// Builds a Chat record from the notice text, chat id and creation date in
						// resultMap, so the rename can be stored as a local message.
						Chat chat = new Chat();
						chat.sendState = 6;
						chat.content = rc.resultMap.noticemsg;
						chat.chatid = rc.resultMap.chatid;
						chat.createdate = rc.resultMap.createdate;
						chat.contenttype = 7;

						// groupid must parse as a long; Long.parseLong throws
						// NumberFormatException otherwise. The message is saved before the
						// broadcast, which carries m.getId().
						QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(chat, Long.parseLong(groupid));
						m.save();

						QuanZiGroup qzg = QuanZiController.getQuanZiGoup(Long.parseLong(groupid));
						// If the group is not found locally, only the message save and the
						// broadcast happen.
						if (qzg != null) {
							qzg.setCreateName(name);
							qzg.saveOrUpdateLastChatMessageInfo(chat);// 更新最近一条消息信息
						}

						// Sent through the app's LocalBroadcastManager, so only receivers
						// registered in this app for this action get noticeType, groupId and
						// dbChatId.
						Intent intent = new Intent("cn.com.peltevel.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_NOTICE");
						intent.putExtra("noticeType", 4);
						intent.putExtra("groupId", Long.parseLong(groupid));
						intent.putExtra("dbChatId", m.getId());
						MyApplication.getApplication().getLocalBroadcastManager().sendBroadcast(intent);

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
