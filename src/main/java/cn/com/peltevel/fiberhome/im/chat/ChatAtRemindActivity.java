/*
 * Shows the users mentioned in a chat message. A JSON array of user ids arrives as the "remark"
 * extra, is resolved into user records through EmUserHelper, and each record becomes a list row.
 * Launch it with intoAtRemind, which sets a slide-in and fade-out pair, and finish applies the
 * reverse pair. initView attaches the adapter before initData parses and loads, and the async
 * callback then refills dataList and notifies the adapter. Each row's phone, chat and avatar
 * controls carry the row's AtUser as their tag, so the shared listeners know which user was
 * tapped.
 */
package cn.com.peltevel.fiberhome.im.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request099;
import cn.com.peltevel.fiberhome.http.response.Response099;
import cn.com.peltevel.fiberhome.im.bean.EmUser;
import cn.com.peltevel.fiberhome.im.module.EmUserHelper;
import cn.com.peltevel.fiberhome.im.view.FhAtSpanEditView;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.view.avatar.AvatarTextImageView;

import com.hyphenate.EMValueCallBack;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.ArrayList;
import java.util.List;

public class ChatAtRemindActivity extends BaseActivity {

	private ListView listView;
	private RequestCall postMakeGroup;
	private String remark;

	@Override
	public void finish() {
		super.finish();
		// Applied after super.finish so the exit fades in and slides out to the bottom, mirroring
		// the entry animations set in intoAtRemind.
		overridePendingTransition(R.anim.fade_in, R.anim.slide_bottom_out);
	}

	@Override
	protected int setContentViewResId() {
		return R.layout.activity_chat_remind;
	}

	@Override
	protected void initView() {
		addLeftReturnMenu();
		listView = (ListView) findViewById(R.id.listView);

		// The adapter is a field created at construction, so it already exists here; rows stay
		// empty until initChatAtRemindMember fills dataList.
		listView.setAdapter(adapter);
	}

	@Override
	protected void initData() {
		// May be null when the activity is started without the extra; initChatAtRemindMember then
		// does nothing and the list stays empty.
		remark = getIntent().getStringExtra("remark");
		initChatAtRemindMember();

	}

	/**
	 * Callers pass the JSON string of mentioned user ids; the transition override must follow
	 * startActivity to apply to this launch.
	 */
	public static void intoAtRemind(Activity context, String remark) {
		Intent intent = new Intent(context, ChatAtRemindActivity.class);
		intent.putExtra("remark", remark);
		context.startActivity(intent);
		context.overridePendingTransition(R.anim.slide_bottom_in, R.anim.fade_out);
	}

	/**
	 * The adapter reads this list directly, so it may only change together with a call to
	 * notifyDataSetChanged, as in the lookup's success path.
	 */
	private final List<FhAtSpanEditView.AtUser> dataList = new ArrayList<>();

	private final BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FhAtSpanEditView.AtUser mInfo = (FhAtSpanEditView.AtUser) getItem(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				// Listeners are attached only when a row is inflated. They are shared across rows
				// and read the user from the clicked view's tag rather than from a position.
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_content_chat_member_at_remind, parent, false);
				viewHolder = new ViewHolder();
				convertView.setTag(viewHolder);
				viewHolder.imgUserhead = (AvatarTextImageView) convertView.findViewById(R.id.img_userhead);
				viewHolder.txNick = (TextView) convertView.findViewById(R.id.tx_nick);
				viewHolder.imgTelephone = convertView.findViewById(R.id.img_telephone);
				viewHolder.imgTochat = convertView.findViewById(R.id.img_tochat);
				viewHolder.layUserhead = convertView.findViewById(R.id.lay_userhead);

				viewHolder.imgTelephone.setOnClickListener(onTelephoneClickListener);
				viewHolder.imgTochat.setOnClickListener(onTochatClickListener);
				viewHolder.layUserhead.setOnClickListener(onHeadClickListener);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.imgUserhead.setImage(context, ResServer.getAbsCommResUrl(mInfo.txpic), R.drawable.ic_default_avatar, 6,
					mInfo.name, 16);

			viewHolder.txNick.setText(mInfo.name);
			// Tags are rewritten on every bind so that a recycled row's controls point at the user
			// it now shows, not the one it showed before.
			viewHolder.imgTelephone.setTag(mInfo);
			viewHolder.imgTochat.setTag(mInfo);
			viewHolder.layUserhead.setTag(mInfo);
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int i) {
			return ChatAtRemindActivity.this.dataList.get(i);
		}

		@Override
		public int getCount() {
			return ChatAtRemindActivity.this.dataList.size();
		}

		private final View.OnClickListener onTelephoneClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FhAtSpanEditView.AtUser mInfo = (FhAtSpanEditView.AtUser) v.getTag();
				if (mInfo != null) {
					// userId is held as a string, and parseLong requires it to be a decimal
					// number.
					requestUserPhone(Long.parseLong(mInfo.userId));
				}
			}
		};

		class ViewHolder {
			AvatarTextImageView imgUserhead;
			TextView txNick;
			View imgTelephone;
			View imgTochat;
			View layUserhead;
		}

		private final View.OnClickListener onTochatClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FhAtSpanEditView.AtUser mInfo = (FhAtSpanEditView.AtUser) v.getTag();
				if (mInfo != null) {
					NewChatActivity.startAct(ChatAtRemindActivity.this, 1, mInfo.userId);
				}
			}
		};

		private final View.OnClickListener onHeadClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FhAtSpanEditView.AtUser mInfo = (FhAtSpanEditView.AtUser) v.getTag();
				if (mInfo != null) {
					Bundle bundle = new Bundle();
					bundle.putString("id", mInfo.userId);
					IntentUtil.goToActivity(v.getContext(), QuanZiInfoDetailActivity.class, bundle);
				}
			}
		};
	};

	private void initChatAtRemindMember() {
		if (remark != null) {
			final List<FhAtSpanEditView.AtUser> userList = new ArrayList<>();
			List<String> atList = GsonUtils.fromJsonList(remark, String.class);
			// If the remark does not parse to a list, no loading dialog is shown and nothing is
			// requested.
			if (atList != null) {
				showLoadingDialog();
				// Both callback paths dismiss the loading dialog first. A null or empty result
				// returns early and leaves the current rows untouched.
				EmUserHelper.getInstance().getUsersByIds(this, atList, new EMValueCallBack<List<EmUser>>() {
					@Override
					public void onSuccess(List<EmUser> value) {
						dismissLoadingDialog();
						if (value == null || value.size() == 0) {
							return;
						}
						for (EmUser user : value) {
							FhAtSpanEditView.AtUser atUser = new FhAtSpanEditView.AtUser(user.getUserName(), user.getUserId(),
									user.getUserPic(), true);
							userList.add(atUser);
						}
						// Clearing and then adding replaces the rows in one step, so a repeated
						// load does not duplicate users.
						dataList.clear();
						dataList.addAll(userList);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onError(int error, String errorMsg) {
						dismissLoadingDialog();
						ToastUtil.showShort(errorMsg);
					}
				});
			}
		}
	}

	/**
	 * Looks up the user's phone number and dials it directly with ACTION_CALL when the call
	 * permission is granted, else opens the dialer with the number (ACTION_DIAL).
	 */
	private void requestUserPhone(long userId) {
		Request099 req = new Request099();
		req.userId = userId;
		showLoadingDialog("电话查询中..");
		// A call intent is started only for a non-null result that parses with code 0. A non-zero
		// code shows the server's message, and an unparsable or null reply does nothing beyond
		// closing the dialog.
		MyHttpUtils.post(true, Servers.server_network, req, new MyHttpUtils.RequestCallback() {
			@Override
			public void success(String result) {
				dismissLoadingDialog();
				if (null != result) {
					Response099 resp = GsonUtils.fromJson(result, Response099.class);
					if (null != resp) {
						if (resp.code == 0) {
							String userPhone = resp.resultMap.phone;
							Intent intentCall = IntentUtil.callIntent(ChatAtRemindActivity.this, userPhone);
							startActivity(intentCall);

						} else {
							ChatAtRemindActivity.this.showToast(resp.message);
						}
					}
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (postMakeGroup != null) {
			postMakeGroup.cancel();
		}
	}
}
