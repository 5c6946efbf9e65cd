/*
 * Shows the people who were @-mentioned in one chat message and lets the user act on each one.
 * intoAtRemind starts the screen with the chat and group ids and the message text. initData reads
 * them back, and initChatAtRemindMember fills dataList from the stored message's remark JSON for
 * the adapter to render. Each row has three tap targets, each with one shared listener: the phone
 * icon looks up the number and calls, the chat icon asks the server for a one-to-one chat, saves
 * it locally and opens it with the message text, and the avatar opens the person's detail screen.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.database.QuanZiChatMessage;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request096;
import cn.com.peltevel.fiberhome.http.request.Request099;
import cn.com.peltevel.fiberhome.http.response.Response096;
import cn.com.peltevel.fiberhome.http.response.Response099;
import cn.com.peltevel.fiberhome.moudle.quanzi.FhAtSpanEditView.AtUser;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.ChatActivity;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.MyHttpUtils.RequestCallback;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.glide.GlideCircleTransform;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.request.RequestCall;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ChatAtRemindActivity extends BaseActivity {

	/**
	 * Comes from the launching intent and is 0 when absent; together with groupId it selects the
	 * stored message whose remark lists the mentioned users.
	 */
	private long chatId;
	private long groupId;
	/**
	 * Plain text of the mention message, passed on to the new single chat; null when intoAtRemind
	 * could not parse the JSON it was given.
	 */
	private String atContent;
	private ListView listView;
	/**
	 * Kept only so onDestroy can cancel a chat-creation request that is still pending.
	 */
	private RequestCall postMakeGroup;

	@Override
	public void finish() {
		super.finish();
		// The exit animation mirrors the slide-in set in intoAtRemind, so the screen drops out the
		// way it rose.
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
		// The adapter reads dataList directly, so later loads need only call notifyDataSetChanged.
		listView.setAdapter(adapter);
	}

	@Override
	protected void initData() {
		chatId = getIntent().getLongExtra("chatId", 0);
		groupId = getIntent().getLongExtra("groupId", 0);
		atContent = getIntent().getStringExtra("atContent");
		initChatAtRemindMember();
	}

	public static void intoAtRemind(Activity context, long chatId, long groupId, String atContent) {
		Intent intent = new Intent(context, ChatAtRemindActivity.class);
		intent.putExtra("chatId", chatId);
		intent.putExtra("groupId", groupId);
		// Only the text field of the JSON payload goes into the intent; if parsing yields null the
		// extra is left out and the screen reads null.
		Chat.TextMessageExt atMsg = GsonUtils.fromJson(atContent, Chat.TextMessageExt.class);
		if (atMsg != null) {
			intent.putExtra("atContent", atMsg.text);
		}
		context.startActivity(intent);
		context.overridePendingTransition(R.anim.slide_bottom_in, R.anim.fade_out);
	}

	private final List<AtUser> dataList = new ArrayList<>();

	private void initChatAtRemindMember() {
		// 在群消息中找出@ 我的消息
		QuanZiChatMessage qzcm = QuanZiController.getQuanZiMessage(chatId, groupId);
		// The remark holds a JSON array of AtUser. A null remark or unparsable JSON leaves the
		// list as it was, while a parsed list replaces it completely.
		String remark = qzcm.getRemark();
		if (remark != null) {
			Type listType = new TypeToken<List<AtUser>>() {
			}.getType();
			List<AtUser> atList = GsonUtils.fromJson(remark, listType);
			if (atList != null) {
				dataList.clear();
				dataList.addAll(atList);
				adapter.notifyDataSetChanged();
			}
		}
	}

	private final BaseAdapter adapter = new BaseAdapter() {

		// Each listener is shared by every row. getView puts the row's AtUser in each clickable
		// view's tag, so a click resolves to the right person even after the row is recycled.
		private final OnClickListener onTelephoneClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				AtUser au = (FhAtSpanEditView.AtUser) v.getTag();
				if (au != null) {
					requestUserPhone(au.userId);
				}
			}
		};

		private final OnClickListener onTochatClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				AtUser au = (FhAtSpanEditView.AtUser) v.getTag();
				if (au != null) {
					requestMakeChatGroup(au);
				}
			}
		};

		private final OnClickListener onHeadClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				AtUser au = (FhAtSpanEditView.AtUser) v.getTag();
				if (au != null) {
					Bundle bundle = new Bundle();
					// The detail screen receives the user id as a string under the key "id".
					bundle.putString("id", String.valueOf(au.userId));
					IntentUtil.goToActivity(v.getContext(), QuanZiInfoDetailActivity.class, bundle);
				}
			}
		};

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AtUser q = (AtUser) getItem(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				// Listeners are attached only when a row is inflated; recycled rows keep them and
				// only get new tags below.
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_content_chat_member_at_remind, parent, false);
				viewHolder = new ViewHolder();
				convertView.setTag(viewHolder);
				// The avatar ImageView sits inside the img_userhead container, hence the nested
				// lookup.
				viewHolder.imgUserhead = (ImageView) convertView.findViewById(R.id.img_userhead).findViewById(R.id.item_avatar);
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
			// The picture path is turned into an absolute URL and cropped into a circle, with the
			// default head shown while it loads.
			Glide.with(parent.getContext()).load(ResServer.getAbsCommResUrl(q.txpic)).crossFade().centerCrop().placeholder(R.drawable.default_touxiang)
					.bitmapTransform(new GlideCircleTransform(ChatAtRemindActivity.this)).into(viewHolder.imgUserhead);
			viewHolder.txNick.setText(q.name);
			// Tags must be reset on every bind, or a recycled row would act on the person it
			// showed before.
			viewHolder.imgTelephone.setTag(q);
			viewHolder.imgTochat.setTag(q);
			viewHolder.layUserhead.setTag(q);
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		class ViewHolder {

			ImageView imgUserhead;

			TextView txNick;

			View imgTelephone;

			View imgTochat;

			View layUserhead;

		}
	};

	/**
	 * 根据成员id 查询成员联系电话
	 * 
	 * @param userId
	 */
	private void requestUserPhone(long userId) {
		// On code 0 this dials at once with ACTION_CALL when the CALL_PHONE permission is granted,
		// else it opens the dialer with the number (ACTION_DIAL).
		// Other codes show the server message. A null or unparsable result only closes the dialog.
		Request099 req = new Request099();
		req.userId = userId;
		showLoadingDialog("电话查询中..");
		MyHttpUtils.post(true, Servers.server_network, req, new RequestCallback() {

			@Override
			public void success(String result) {
				dismissLoadingDialog();
				if (result != null) {
					Response099 resp = GsonUtils.fromJson(result, Response099.class);
					if (resp != null) {
						if (resp.code == 0) {
							String userPhone = resp.resultMap.phone;
							Intent intentCall = IntentUtil.callIntent(ChatAtRemindActivity.this, userPhone);
							startActivity(intentCall);
						} else {
							showToast(resp.message);
						}
					}
				}
			}
		});
	}

	/** 请求网络建立 单聊 群聊 **/
	private void requestMakeChatGroup(AtUser atUser) {
		// The request carries two ids, the inherited userId string and the tapped person's id; the
		// reply holds the new group id and its creation date.
		Request096 req = new Request096();
		req.ids = new String[] { userId, String.valueOf(atUser.userId) };
		String requestString = GsonUtils.toJson(req);
		showLoadingDialog("\u5708\u5b50\u521b\u5efa\u4e2d..");
		postMakeGroup = MyHttpUtils.post(false, this, CommonServer.server_network, requestString, new RequestCallback() {

			@Override
			public void success(String result) {
				dismissLoadingDialog();
				if (result != null) {
					Response096 response = GsonUtils.fromJson(result, Response096.class);
					if (response != null) {
						if (response.code == 0) {
							// On success the group is saved locally first, named and pictured
							// after the tapped person; then the chat opens with the mention text
							// and this screen closes.
							makeSingleChatGroup(response.resultMap.groupId, response.resultMap.createdate, atUser.name, atUser.txpic);
							ChatActivity.intoSingleChat(ChatAtRemindActivity.this, Long.parseLong(response.resultMap.groupId), atContent);
							finish();
						} else {
							ToastUtil.showShort(getApplicationContext(), response.message);
						}
					}
				}
			}
		});
	}

	/**
	 * An empty groupId does nothing. An existing local group with that id is updated in place,
	 * otherwise a new one is made; either way it is set to single type, owned by userId, has no
	 * company, and is saved.
	 */
	private void makeSingleChatGroup(String groupId, String createdate, String groupName, String groupPic) {
		if (!TextUtils.isEmpty(groupId)) {
			QuanZiGroup qzg = QuanZiController.getQuanZiGoup(Long.parseLong(groupId));
			if (qzg == null) {
				qzg = new QuanZiGroup(Long.parseLong(groupId));
			}
			qzg.setOwnerId(Long.parseLong(userId));
			qzg.setJoinDate(createdate);
			qzg.setType(QuanZiGroup.TYPE_SINGLE);
			qzg.setCompanyId(null);
			qzg.setCreateName(groupName);
			qzg.setUsersPic(groupPic);
			qzg.saveOrUpdate();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling keeps the chat-creation callback from opening a chat or finishing a screen
		// that is already destroyed.
		if (postMakeGroup != null) {
			postMakeGroup.cancel();
		}
	}

}
