/*
 * Shows and edits the settings of one chat, in one of two modes picked from the launch extras: a
 * group chat (the "groupId" extra) or a one-to-one chat (the "userId" extra). initView first loads
 * the user, the group, the conversation and the group's extension JSON through getIntentData, then
 * binds the views. initData then hides rows for the mode and fills the member grid through
 * requestData. The pin and no-disturb/block switches, the exit dialog and the clear-history dialog
 * act through GroupHelper and post EventBus events so the conversation lists refresh. Results from
 * child screens, onNewIntent and QuanEvent events keep the shared fields current: isGroupOwner,
 * isComfirm, dataList and emGroupExt.
 */
package cn.com.peltevel.fiberhome.im.QuanZiInfo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.adapter.MyBaseAdapter;
import cn.com.peltevel.fiberhome.base.ActivityCollector;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.view.CommonDialog;
import cn.com.peltevel.fiberhome.common.view.Switch;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.QuanziSignRequest;
import cn.com.peltevel.fiberhome.http.request.Request093;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.http.response.CheckIsConfirmResponse;
import cn.com.peltevel.fiberhome.http.response.QuanziSignResponse;
import cn.com.peltevel.fiberhome.http.response.Response079;
import cn.com.peltevel.fiberhome.http.response.Response094;
import cn.com.peltevel.fiberhome.http.response.UserInfo;
import cn.com.peltevel.fiberhome.im.bean.EmConversationExt;
import cn.com.peltevel.fiberhome.im.bean.EmGroupExt;
import cn.com.peltevel.fiberhome.im.bean.EmUser;
import cn.com.peltevel.fiberhome.im.chat.ChatHelper;
import cn.com.peltevel.fiberhome.im.chat.NewChatActivity;
import cn.com.peltevel.fiberhome.im.history.ChatHistoryActivity;
import cn.com.peltevel.fiberhome.im.module.EaseConversationHelper;
import cn.com.peltevel.fiberhome.im.module.EmUserHelper;
import cn.com.peltevel.fiberhome.im.search.SearchChatsActivity;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.companys.CompanyHelper;
import cn.com.peltevel.fiberhome.moudle.me.ScanImageActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiAddShuttlebusDetailActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiAddShuttlebusListActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiQRcodeActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.create.ContactDataInfo;
import cn.com.peltevel.fiberhome.moudle.quanzi.create.QuanziMemManager;
import cn.com.peltevel.fiberhome.moudle.quanzi.create.ResponseCommonCallBack;
import cn.com.peltevel.fiberhome.moudle.quanzi.create.SelectQuanTypeActivity;
import cn.com.peltevel.fiberhome.moudle.signin.QuanziSignStatisticsActivity;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.MyTextUtils;
import cn.com.peltevel.fiberhome.util.OSSAndroidUpload;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.view.avatar.AvatarTextImageView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;
import com.zhy.http.okhttp.request.RequestCall;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 圈子信息界面
 * 
 */
public class GroupInfoActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
	/**
	 * Member grid; its TypeAdapter mixes real members with sentinel items named "add" and "del"
	 * that render as the invite and remove tiles.
	 */
	private GridView mGridView;
	/**
	 * Rebuilt on each successful requestData; addMemberAction does nothing while this is still
	 * null.
	 */
	TypeAdapter adapter;
	private ScrollView scrollview;
	private TextView quan_name, quan_intro;
	/**
	 * isComfirm says whether joining needs the owner's confirmation; it is set by
	 * requestCheckGroupConfirm and by the manager screen's result. isRequesting keeps a second
	 * sign-statistics request from starting while one is in flight.
	 */
	private boolean isCompany, isFriend, isComfirm, isRequesting;
	private String email, shuttleId;
	/**
	 * In group mode quan_toggle_msg is "do not disturb"; in single mode it blocks the peer
	 * (initView sets the label to match). quan_toggle_zhiding pins the conversation to the top.
	 */
	private Switch quan_toggle_msg, quan_toggle_zhiding;// 开启/关闭免打扰
	private TextView quan_member;
	private View quan_member_view, quan_icon_view, quan_name_view, quan_erweima_view, quan_intro_view, quan_manager_view, quan_bus, quan_qiandao, quan_search_chats_view;
	/**
	 * Height of one grid cell plus the grid's vertical spacing, measured at the end of initView.
	 */
	private int height;
	private boolean isFirstRequest = true;
	private String mChatUserId; // 点对点聊天的对方用户id
	private String mGroupId;
	private EMConversation mConversation;
	private Button quaninfo_delete_btn;// 删除按钮
	/**
	 * Decides the manager row, the "del" tile and whether exit dissolves or quits the group;
	 * onNewIntent clears it after an ownership transfer.
	 */
	private boolean isGroupOwner;
	/**
	 * Full member list, rebuilt by each requestData call. addMemberAction hands it to
	 * QuanziMemManager. In single mode it holds the peer followed by an "add" sentinel.
	 */
	private ArrayList<Response079.QuanInfo> memberList;
	private final int SHOW_QUANZI_MEMBER_COUNT_LIMIT = 50;
	private int mLastMemberCount = 0;
	/**
	 * Used both as the request code and as the result code expected back, so the manager screen
	 * must return 100 rather than RESULT_OK.
	 */
	private final int QUANZI_MANAGER_REQUEST = 100; // 群管理界面数据

	private View view_qr, view_bus, view_line2;
	/**
	 * Null in single mode and whenever the group was not loaded, so every group-mode branch checks
	 * it before use.
	 */
	private EMGroup mEmGroup;
	private EMConversation.EMConversationType mConversationType;
	/**
	 * Parsed from the group's extension JSON; carries the group type and avatar, and onNewIntent
	 * rewrites its avatar and writes it back to the server.
	 */
	private EmGroupExt emGroupExt;
	private EmConversationExt emConversationExt;
	/**
	 * Only set from the extension, so it stays 0 when the group has none; bus, inherent and single
	 * types make the name and intro rows ignore taps.
	 */
	private int mGroupType;
	private EmUser userSelf;
	/**
	 * True only when a group id arrived without a user id; almost every branch in this class
	 * splits on it.
	 */
	private boolean isGroupChat;

	/**
	 * Opens the screen in group mode; getIntentData reads the "groupId" extra.
	 */
	public static void startAct(Context context, String groupid) {
		Intent intent = new Intent(context, GroupInfoActivity.class);
		intent.putExtra("groupId", groupid);
		context.startActivity(intent);
	}

	/**
	 * Opens the screen in single mode; if both extras are present, getIntentData lets "userId"
	 * win.
	 */
	public static void startSingleAct(Context context, String userId) {
		Intent intent = new Intent(context, GroupInfoActivity.class);
		intent.putExtra("userId", userId);
		context.startActivity(intent);
	}

	@Override
	protected int setContentViewResId() {
		setRegisterEvent(true);
		return R.layout.activity_quan_info;
	}

	/**
	 * Picks the mode and loads the group state; userSelf must already be set (initView does that
	 * first) because the owner check reads it. Launched with neither extra, the activity finishes.
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		mChatUserId = intent.getStringExtra("userId");
		mGroupId = intent.getStringExtra("groupId");
		isGroupChat = false;
		if (TextUtils.isEmpty(mChatUserId) && !TextUtils.isEmpty(mGroupId)) {
			titleView.setTitle("圈信息");
			isGroupChat = true;
			GroupHelper.getGroup(mGroupId, new GroupHelper.CallBack<EMGroup>() {

				@Override
				public void onFail(Exception e) {
					ToastUtil.showFails(context, e.getMessage());
				}

				@Override
				public void onSuccess(EMGroup value) {
					// The block below reads mEmGroup, so it runs only if the group has been stored
					// by the time control returns here.
					mEmGroup = value;
				}
			});
			isGroupOwner = false;
			if (mEmGroup != null) {
				// Ownership is decided by comparing the group owner's id with the signed-in user's
				// id.
				isGroupOwner = mEmGroup.getOwner().equals(userSelf.getUserId());
				mConversationType = EMConversation.EMConversationType.GroupChat;
				mConversation = GroupHelper.getConversation(mConversationType, mGroupId);
				String extension = mEmGroup.getExtension();
				if (!TextUtils.isEmpty(extension)) {
					// The extension is optional JSON; without it emGroupExt stays null and
					// mGroupType keeps its default.
					emGroupExt = GsonUtils.fromJson(extension, EmGroupExt.class);
					mGroupType = emGroupExt.getType();
				}
				// The group's local record, which the notices of the manager and invite screens update.
				ChatHelper.updateGroupInfoToDb(mGroupId, mGroupType, CompanyHelper.getCompanyIdWithType(mGroupType), null, mEmGroup.getGroupName(), mEmGroup.getMemberCount(),
						emGroupExt == null || TextUtils.isEmpty(emGroupExt.getAvatar()) ? new String[0] : new String[]{emGroupExt.getAvatar()}, null, false);
				// Whether invites need the owner's confirmation, which the manager and invite screens are handed.
				AddGroupMemberBaseActivity.requestCheckGroupConfirm(mGroupId, mGroupType, new ResponseCommonCallBack() {
					@Override
					public void onSuccess(BaseResponse response) {
						// The callback hands back a BaseResponse, which is cast to the
						// confirm-check response to read the flag.
						isComfirm = ((CheckIsConfirmResponse) response).resultMap.isConfirm;
					}
				});
			}
		} else if (!TextUtils.isEmpty(mChatUserId)) {
			titleView.setTitle("信息");
			isGroupChat = false;
			mConversationType = EMConversation.EMConversationType.Chat;
			mConversation = GroupHelper.getConversation(mConversationType, mChatUserId);
		} else {
			// Neither a user id nor a group id was supplied, so there is nothing to show.
			finish();
		}
	}

	/**
	 * Order matters: userSelf is loaded before getIntentData, which needs it, and every view is
	 * looked up before initData's hideItems changes visibilities.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void initView() {
		addLeftReturnMenu();
		userSelf = EmUserHelper.getInstance().getUserSelf();

		getIntentData();
		scrollview = findViewById(R.id.scrollview);
		mGridView = findViewById(R.id.mGridView);
		mGridView.setFocusable(false);
		quan_member = findViewById(R.id.quan_member);
		quan_member_view = findViewById(R.id.quan_member_view);
		quan_member_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The whole member row opens the member search screen for this group.
				GroupMemberSearchActivity.startActivity(context, mGroupId, null, true, false);
			}
		});

		quan_toggle_msg = (Switch) findViewById(R.id.quan_toggle_msg);
		TextView noDisturb = findViewById(R.id.qianming);
		// One switch serves both modes, so only its label changes.
		noDisturb.setText(isGroupChat ? "消息免打扰" : "屏蔽此人");
		quan_toggle_zhiding = (Switch) findViewById(R.id.quan_toggle_zhiding);
		quaninfo_delete_btn = findViewById(R.id.quaninfo_delete_btn);
		view_qr = findViewById(R.id.view_qr);

		// Checked states are restored before the listener is attached at the end of this block, so
		// restoring them does not reach onCheckedChanged and resend the setting.
		if (mConversation != null) {
			emConversationExt = EmConversationExt.get(mConversation.getExtField());
			// In single mode the saved no-disturb flag is not applied here; the block state comes
			// from the blacklist check in initData instead.
			if (emConversationExt.isDontDisturb() && isGroupChat) {
				quan_toggle_msg.setChecked(emConversationExt.isDontDisturb());
			}

			if (emConversationExt.isTop()) {
				quan_toggle_zhiding.setChecked(emConversationExt.isTop());
			}
		}

		quan_toggle_msg.setOnCheckedChangeListener(this);
		quan_toggle_zhiding.setOnCheckedChangeListener(this);
		view_line2 = findViewById(R.id.view_line2);
		view_bus = findViewById(R.id.view_bus);
		quan_name = findViewById(R.id.quan_name);
		quan_intro = findViewById(R.id.quan_intro);
		quan_intro_view = findViewById(R.id.quan_intro_view);
		quan_erweima_view = findViewById(R.id.quan_erweima_view);
		quan_manager_view = findViewById(R.id.quan_manager_view);
		quan_bus = findViewById(R.id.view_bus);
		quan_qiandao = findViewById(R.id.quan_stat);
		quan_manager_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						GroupManagerActivity.class);
				intent.putExtra("groupid", mGroupId);
				intent.putExtra("isCompany", true);
				intent.putExtra("isComfirm", isComfirm);
				// The confirm flag may be changed on that screen; onActivityResult case 100 reads
				// it back.
				startActivityForResult(intent,QUANZI_MANAGER_REQUEST);
			}
		});
		// Shows the manager row to the owner; hideItems applies the same rule again later from
		// isGroupOwner.
		if(mEmGroup !=null && userSelf.getUserId().equals(mEmGroup.getOwner())){
			quan_manager_view.setVisibility(View.VISIBLE);
		}
		quan_intro_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Bus, inherent and single-type groups have a fixed intro, so taps are ignored.
				if (mGroupType == QuanZiGroup.TYPE_BUS || mGroupType == QuanZiGroup.TYPE_INHERENT || mGroupType == QuanZiGroup.TYPE_SINGLE) {
					return;
				}

				String temp = quan_intro.getText().toString();
				Bundle data = new Bundle();
				data.putString("name", temp);
				data.putString("groupid", mGroupId);
				data.putBoolean("isCompany", true);
				data.putBoolean("isGroupOwner", isGroupOwner);
				IntentUtil.goToActivity(context, GroupEditIntroActivity.class, data);
			}
		});

		quan_name_view = findViewById(R.id.quan_name_view);
		quan_name_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mGroupType == QuanZiGroup.TYPE_BUS || mGroupType == QuanZiGroup.TYPE_INHERENT || mGroupType == QuanZiGroup.TYPE_SINGLE) {
					return;
				}
				
				String temp = quan_name.getText().toString();
				Intent intent = new Intent(GroupInfoActivity.this, GroupEditNameActivity.class);
				intent.putExtra("name", temp);
				intent.putExtra("groupid", mGroupId);
				intent.putExtra("isCompany", true);
				intent.putExtra("isGroupOwner", isGroupOwner);
				// Request code 1 is handled in onActivityResult, which shows the new name.
				startActivityForResult(intent, 1);
			}
		});

		quan_icon_view = findViewById(R.id.quan_icon_view);
		quan_icon_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An absent or empty avatar is passed on as an empty string rather than null.
				String avatar = "";
				if (emGroupExt != null) {
					avatar = emGroupExt.getAvatar();
				}

				if (avatar == null || TextUtils.isEmpty(avatar)) {
					avatar = "";
				}

				ScanImageActivity.startActivityFromGroup(context, avatar, 1, isGroupOwner);
			}
		});

		findViewById(R.id.quan_erweima_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle data = new Bundle();
				// The avatar URLs come from the grid's current items; in group mode that is at
				// most the first 18 members.
				if (mGridView.getAdapter() != null) {
					data.putSerializable("urls", (Serializable) ((TypeAdapter) mGridView.getAdapter()).getImages());
				}

				data.putString("groupid", mGroupId);
				data.putInt("type", mGroupType);
				data.putString("group_name", quan_name.getText().toString());
				IntentUtil.goToActivity(context, QuanZiQRcodeActivity.class, data);
			}
		});


		quan_qiandao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Drops taps while a sign request is still running; onFinish clears the flag.
				if (!isRequesting) {
					requestQuanSign();
				}
			}
		});
		findViewById(R.id.search_chats).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchChatsActivity.startActivity(context, isGroupChat ? mGroupId : mChatUserId);
			}
		});
		
		findViewById(R.id.search_server_chats).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The history screen takes 2 for a group chat and 1 for a one-to-one chat, with
				// the matching id.
				int chatType = isGroupChat ? 2 : 1;
				String s = isGroupChat ? mGroupId : mChatUserId;
				ChatHistoryActivity.startAct(context, chatType, s);
			}
		});
		findViewById(R.id.quan_clear).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				StringBuffer buffer = new StringBuffer();
				buffer.append("确认清空和");
				// In single mode the dialog names the peer from EmUserHelper's lookup rather than
				// from a view.
				buffer.append(isGroupChat ? quan_name.getText() : EmUserHelper.getInstance().getUserById(mChatUserId).getUserName());
				buffer.append("的聊天记录吗？");
				String hintStr = buffer.toString();
				CommonDialog hint = new CommonDialog(GroupInfoActivity.this);
				hint.setContentText(hintStr).setComfirmText("清空").setComfirmClick(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						hint.dismiss();
						// History is cleared only after the user confirms in the dialog.
						requestClearData();
					}
				}).setCancelText("取消").show();
			}
		});

		// 获取到adapter到itemview，进而获取到itemview的height
		View view = View.inflate(this, R.layout.layout_quan_info_item, null);
		// measure(0, 0) passes UNSPECIFIED specs, so the cell reports its natural height from the
		// layout.
		view.measure(0, 0);
		height = view.getMeasuredHeight() + getGridVerticalSpacing(mGridView);
	}
	
	/**
	 * Hides rows for the mode first, then loads members; in single mode it also asks whether the
	 * peer is blacklisted so the block switch starts correct.
	 */
	@Override
	protected void initData() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.com.peltevel.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_NOTICE");

		hideItems(); // 先根据入口隐藏一些view
		requestData();
		if (!isGroupChat) {
			GroupHelper.isInBlackList(mChatUserId, new GroupHelper.CallBack<Boolean>() {
				@Override
				public void onFail(Exception e) {
				}

				@Override
				public void onSuccess(Boolean value) {
					// Only a positive answer changes anything; the listener is detached around
					// setChecked so showing the state does not call addToBlock again.
					if (value){
						if (emConversationExt != null) {
							emConversationExt.setDontDisturb(value);
						}
						quan_toggle_msg.setOnCheckedChangeListener(null);
						quan_toggle_msg.setChecked(value);
						quan_toggle_msg.setOnCheckedChangeListener(GroupInfoActivity.this);
					}
				}
			});
		}
	}

	/**
	 * Applies the per-mode and per-role visibility. onNewIntent calls it again after the user
	 * stops being owner, so every role branch sets its views explicitly.
	 */
	protected void hideItems() {
		if(isGroupChat) {
			if (mEmGroup != null) {
				quan_name.setText(mEmGroup.getGroupName());
				quan_intro.setText(mEmGroup.getDescription());
			}

			// The QR code row is hidden for groups that are not public.
			if (mEmGroup != null && !mEmGroup.isPublic()) {
				quan_erweima_view.setVisibility(View.GONE);
			}

			if (isGroupOwner) {
				quan_manager_view.setVisibility(View.VISIBLE);
				quaninfo_delete_btn.setText("解散圈子");
			} else {
				quan_manager_view.setVisibility(View.GONE);
				quaninfo_delete_btn.setText("删除并退出");
				// Non-owners cannot edit the name or intro; the name arrow goes transparent and
				// the intro arrow is hidden.
				quan_name_view.setClickable(false);
				quan_intro_view.setClickable(false);
				ImageView nameArrow = findViewById(R.id.img1);
				nameArrow.setImageAlpha(0);
				findViewById(R.id.img2).setVisibility(View.GONE);
			}

			// The bus row is hidden by default and shown only for bus groups, which also lose the
			// sign row, as life groups do; work groups keep it.
			view_bus.setVisibility(View.GONE);
			String extension = mEmGroup != null ? mEmGroup.getExtension() : null;
			if (extension != null) {
				EmGroupExt emGroupExt = GsonUtils.fromJson(extension, EmGroupExt.class);
				if (emGroupExt != null) {
					if (emGroupExt.getType() == QuanZiGroup.TYPE_BUS) { // 班车
						view_bus.setVisibility(View.VISIBLE);
						quan_qiandao.setVisibility(View.GONE);
					} else if (emGroupExt.getType() == QuanZiGroup.TYPE_LIFE) {
						quan_qiandao.setVisibility(View.GONE);
					} else if (emGroupExt.getType() == QuanZiGroup.TYPE_WORK) {
					}
				}
			}
		} else {
			// Single mode keeps only the switches, search, clear and delete; every group-only row
			// is hidden.
			quaninfo_delete_btn.setText("删除");
			quan_manager_view.setVisibility(View.GONE);
			quan_name_view.setVisibility(View.GONE);
			quan_intro_view.setVisibility(View.GONE);
			quan_erweima_view.setVisibility(View.GONE);
			quan_member_view.setVisibility(View.GONE);
			quan_bus.setVisibility(View.GONE);
			quan_qiandao.setVisibility(View.GONE);
			quan_icon_view.setVisibility(View.GONE);
		}
	}

	/**
	 * Clears local history for the current mode's conversation, refreshes that list entry and
	 * posts UpdateMessageListEvent so message lists reload.
	 */
	private void requestClearData() {
		if (isGroupChat) {
			GroupHelper.clearGroupHistory(EMConversation.EMConversationType.GroupChat, mGroupId);
			EaseConversationHelper.refreshQuanziList(mGroupId);
		} else {
			GroupHelper.clearGroupHistory(EMConversation.EMConversationType.Chat, mChatUserId);
			EaseConversationHelper.refreshQuanziList(mChatUserId);
		}
		EventBus.getDefault().post(new Event.UpdateMessageListEvent());
		ToastUtil.showShort("清除聊天记录成功");
	}

	/**
	 * Confirmation dialog whose text depends on mode and role: delete the chat, dissolve the group
	 * (owner) or quit it (member).
	 */
	public void exit(View v) {
		final Dialog dialog = DialogUtil.getMenuDialog((GroupInfoActivity) context, LayoutInflater.from(context).inflate(R.layout.dialog_confirm_style_blue_update, null), Gravity.CENTER);
		TextView titleView = (TextView) dialog.findViewById(R.id.tx_title);
		TextView msgView = (TextView) dialog.findViewById(R.id.tx_msg);
		Button deleteBtn = (Button) dialog.findViewById(R.id.btn_confirm);
		deleteBtn.setText("确定");
		Button cancelBtn = (Button) dialog.findViewById(R.id.btn_cancel);
		titleView.setText("提示");
		String tips = "删除此聊天,聊天信息将一并删除";
		if (isGroupChat) {
			if (isGroupOwner) {
				tips = "解散圈子后，将不再接收此群聊信息";
			} else {
				tips = "删除并退出后，将不再接收此群聊信息";
			}
		}
		msgView.setText(tips);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				// Proceeds only once the grid has an adapter, that is after requestData has
				// succeeded at least once.
				if (mGridView.getAdapter() != null) {
					requestQuitQuanzi(MyApplication.getApplication().getUserId_2());
				}
			}
		});
		dialog.show();
	}

	/**
	 * Type 2 carries a new intro text; an ownership transfer reloads members so the add and del
	 * tiles match the new role.
	 */
	public void onEventMainThread(Event.QuanEvent event) {
		if (event.type == 2) {
			quan_intro.setText(event.value);
		} else if(event.type == Event.QuanEvent.TYPE_QUAN_EVENT_TRANSFER_OWNER) { // 群主变更后需要刷新数据
			requestData();
		}
	} 

	/**
	 * Grid adapter over QuanInfo items; the item name alone chooses the cell type, so the sentinel
	 * entries need no extra field.
	 */
	class TypeAdapter extends MyBaseAdapter<Response079.QuanInfo> {
		public TypeAdapter(Context context, List<Response079.QuanInfo> list) {
			super(context, list, R.layout.layout_quan_info_item);
		}

		/**
		 * Finds the current user by display name, returns the first match's id, and returns null
		 * when no name matches.
		 */
		public String getMyId() {
			String id = null;
			for (Response079.QuanInfo temp : getList()) {
				if (temp.name.equals(MyApplication.getApplication().getUserInfo().getName())) {
					id = temp.id;
					break;
				}
			}
			return id;
		}

		/**
		 * Collects member avatar URLs in grid order, skipping null items and items with no
		 * picture.
		 */
		private List<String> getImages() {
			List<String> urls = new ArrayList<>();
			for (Response079.QuanInfo temp : getList()) {
				if (temp != null && !MyTextUtils.isEmpty(temp.txpic)) {
					urls.add(temp.txpic);
				}
			}
			return urls;
		}
		
		public String getId(int position) {
			return getItem(position).id;
		}

		/**
		 * Removes by position through the base adapter's delete.
		 */
		private void deletePerson(int position) {
			delete(position);
		}
		 /**
		  * Removes the given item and redraws the grid.
		  */
		 private void deletePerson(Response079.QuanInfo info){
			 getList().remove(info);
			 notifyDataSetChanged();
		 }

		/**
		 * Removes every member whose id is in ids, then redraws.
		 */
		private void deleteMembers(ArrayList<String> ids) {
		    GroupInfoActivity.deleteMembersInList(getList(), ids);
		    notifyDataSetChanged();
        }

		@SuppressLint("NewApi")
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		/**
		 * Three cell types: 0 member, 1 add tile, 2 remove tile.
		 */
		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			Response079.QuanInfo item = getItem(position);
			if ("add".equals(item.name)) {
				return 1;
			} else if ("del".equals(item.name)) {
				return 2;
			} else {
				return 0;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Response079.QuanInfo item = getItem(position);
			int type = getItemViewType(position);
			UserHolder holder = null;
			// A holder is built only for a new cell and keeps the type it was built with. The grid
			// recycles cells per view type, so a reused cell already matches the item's type.
			if (convertView == null) {
				convertView = inflate(R.layout.layout_quan_info_item);
				holder = new UserHolder(convertView, type);
				convertView.setTag(holder);
			} else {
				holder = (UserHolder) convertView.getTag();
			}

			holder.setData(item, position);
			return convertView;
		}

		@Override
		public void onInitView(View view, int position) {
		}
	}

	/**
	 * Binds one grid cell. The click behaviour is fixed by viewType in the constructor; setData
	 * swaps in the item on each bind.
	 */
	class UserHolder {
		TextView name;
		AvatarTextImageView icon;
		ImageView icon2;
		ImageView type;
		int viewType;
		RelativeLayout quan_view;
		FrameLayout type_view;
		int position;
		Response079.QuanInfo data;

		public UserHolder(View view, int viewType) {
			name = view.findViewById(R.id.info_name);
			icon = view.findViewById(R.id.info_icon);
			icon2 = view.findViewById(R.id.info_icon2);
			type = view.findViewById(R.id.info_type);
			quan_view = view.findViewById(R.id.quan_view);
			type_view = view.findViewById(R.id.info_type_view);
			this.viewType = viewType;

			// Picks the click behaviour once per cell, because the type never changes for a
			// recycled cell.
			if (viewType == 1) {
				setAddListener();
			} else if (viewType == 2) {
				setDelListener();
			} else {
				setDataListener();
			}
		}

		public void setAddListener() {
			icon2.setVisibility(View.VISIBLE);
			icon.setVisibility(View.GONE);
			icon2.setBackgroundResource(R.drawable.ic_add);
			type_view.setVisibility(View.GONE);
			// INVISIBLE rather than GONE keeps the tile the same size as member cells.
			name.setVisibility(View.INVISIBLE);
			quan_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addMemberAction();
				}
			});
		}

		public void setDelListener() {
			icon2.setVisibility(View.VISIBLE);
			icon.setVisibility(View.GONE);
			icon2.setBackgroundResource(R.drawable.ic_reduce);
			type_view.setVisibility(View.GONE);
			name.setVisibility(View.INVISIBLE);
			quan_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens member search in removal mode for this group, passing the group type.
					GroupMemberSearchActivity.startActivityForResult(GroupInfoActivity.this,
                            mGroupId, null, true, true, mGroupType);
				}
			});
		}

		public void setDataListener() {
			icon2.setVisibility(View.GONE);
			icon.setVisibility(View.VISIBLE);
			quan_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// data is null until the first setData, so an early tap does nothing.
					if (data != null) {
						Bundle bundle = new Bundle();
						bundle.putString("id", data.id);
						IntentUtil.goToActivity(GroupInfoActivity.this, QuanZiInfoDetailActivity.class, bundle);
					}
				}
			});
		}

		public void setData(Response079.QuanInfo data, int position) {
			this.data = data;
			this.position = position;
			// Only member cells bind data; add and del tiles keep the look set in the constructor.
			if (viewType == 0) {
				icon.setImage(GroupInfoActivity.this, ResServer.getUserHeadThumbnail(data.txpic), R.drawable.ic_default_avatar, 4, data.name, 14);
				name.setVisibility(View.VISIBLE);
				name.setText(data.name);
				type_view.setVisibility(View.VISIBLE);
				name.setText(data.name);
				// Status badges appear only in work groups: jobstatus 3 shows the vacation badge,
				// and otherwise sign (set in requestData when jobstatus is 1) shows the sign
				// badge. For example jobstatus 1 shows "sign", and 2 shows nothing.
				if (mGroupType != QuanZiGroup.TYPE_WORK) { // 非通讯录
					type.setVisibility(View.INVISIBLE);
				} else if (data.jobstatus == 3) { // 通讯录圈子 判断
					type.setVisibility(View.VISIBLE);
					type.setBackgroundResource(R.drawable.tip_vacation);
				} else if (data.sign) { // 通讯录圈子
					type.setVisibility(View.VISIBLE);
					type.setBackgroundResource(R.drawable.sign);
				} else {
					type.setVisibility(View.INVISIBLE);
				}

				type.setClickable(false);
			}
		}
	}

	/**
	 * Starts an invite. Single mode turns the one-to-one chat into a new group with the peer;
	 * group mode opens the invite screen.
	 */
	private void addMemberAction() {
		if (adapter != null) {
			if (!isGroupChat) {
				// In single mode requestData puts the peer at index 0, ahead of the "add" tile.
				Response079.QuanInfo info = adapter.getList().get(0);
				final ContactDataInfo otherUser = new ContactDataInfo(info.id, info.name, info.txpic, email);
				List<Response079.QuanInfo> list = new ArrayList<>();
				list.add(info);
				QuanziMemManager.getInstance().setQuanMembersSet(list);
				showLoadingDialog();
				Request093 request = new Request093();
				request.msgId = "APP093";
				request.userId = info.id;
				List<String> ids = new ArrayList<>();
				// The APP093 request lists both the current user and the peer.
				ids.add(userId);
				ids.add(info.id);
				request.ids = ids;
				String requestString = GsonUtils.toJson(request);
				MyHttpUtils.post(true, true, this, CommonServer.server_network, requestString, new MyHttpUtils.RequestCallback() {
					@Override
					public void success(String result) {
						dismissLoadingDialog();
						if (result != null) {
							Response094 response = GsonUtils.fromJson(result, Response094.class);
							if (response != null) {
								if (response.code == 0) {
									UserInfo user = response.resultMap.user;
									UserInfo self = MyApplication.getInstance().getUserInfo();
									if (user != null && self != null) {
										// The server's user record for the peer and the local
										// record decide the path: both isfiberhome flags true
										// leads to group-type selection, anything else creates a
										// life group.
										if (self.isfiberhome && user.isfiberhome) {
											SelectQuanTypeActivity.startActivity(context, mGroupId, otherUser);
										} else {
											CreateGroupStep1Activity.startActivityFromSingleGroup(context, mGroupId, QuanZiGroup.TYPE_LIFE, otherUser);
										}
									}
								} else {
									ToastUtil.showShort(context, response.message);
								}
							}
						}
					}
				});
			} else {
				// Passes the full member list, not the 18-item grid slice. The type defaults to 2
				// when the group or its extension is missing.
				QuanziMemManager.getInstance().setQuanMembersSet(memberList);
				int type = 2; // 圈子
				if (mEmGroup != null) {
					EmGroupExt emGroupExt = GsonUtils.fromJson(mEmGroup.getExtension(), EmGroupExt.class);
					if (emGroupExt != null) {
						type = emGroupExt.getType();
					}
				}
				AddGroupMemberActivity.startActivityToInviteMemberForResult(GroupInfoActivity.this, mGroupId, isGroupOwner, isComfirm, type);
			}
		}
	}

	/**
	 * Handles both switches, told apart by view id. Pinning is applied directly; no-disturb and
	 * block go through a callback that undoes the switch on failure.
	 */
	@Override
	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		if (buttonView.getId() == R.id.quan_toggle_zhiding) {
			// 置顶
			if (isGroupChat) {
				GroupHelper.setConversationTop(EMConversation.EMConversationType.GroupChat, mGroupId, isChecked);
			} else {
				GroupHelper.setConversationTop(EMConversation.EMConversationType.Chat, mChatUserId, isChecked);
			}
		} else if (buttonView.getId() == R.id.quan_toggle_msg) {
			if (isGroupChat) {
				GroupHelper.setOfflinePush(mGroupId, isChecked, new GroupHelper.CallBack<String>() {
					@Override
					public void onFail(Exception e) {
						ToastUtil.showFails(context, e.getMessage());
						// toggle() flips the switch back to its state before the failed change.
						buttonView.toggle();
					}

					@Override
					public void onSuccess(String value) {
						// The local no-disturb record is updated only after the server accepted
						// the push setting.
						NoDisturbHelper.updateDisturb(mGroupId, isChecked);
					}
				});
			} else {
				GroupHelper.addToBlock(mChatUserId, isChecked, new GroupHelper.CallBack<String>() {
					@Override
					public void onFail(Exception e) {
						ToastUtil.showFails(context, e.getMessage());
						buttonView.toggle();
					}

					@Override
					public void onSuccess(String value) {
					}
				});
			}
		}
	}

	/**
	 * Opens the shuttle bus list.
	 */
	public void selectBus(View v) {
		IntentUtil.goToActivity(MyApplication.getApplication(), QuanZiAddShuttlebusListActivity.class);
	}

	public void selectPath(View v) {
		Bundle bundle = new Bundle();
		// The group id is passed on as the shuttle id.
		bundle.putString("shuttleId", mGroupId);
		IntentUtil.goToActivity(MyApplication.getApplication(), QuanZiAddShuttlebusDetailActivity.class, bundle);
	}

	/**
	 * Calls cancelled in onDestroy.
	 */
	private List<RequestCall> lists = new ArrayList<>();
	Dialog show = null;
	/**
	 * What the grid shows in group mode: at most 18 members plus the add and del tiles.
	 * onNewIntent edits it in place.
	 */
	private List<Response079.QuanInfo> dataList = new ArrayList<>();

	/**
	 *
	 * @param members
	 * @param deleteIds 圈子成员id数组
	 */
	private static void deleteMembersInList(List<Response079.QuanInfo> members, ArrayList<String> deleteIds) {
		// Uses the iterator's remove, since removing from the list inside a for-each would throw
		// ConcurrentModificationException; entries with a null id are always kept.
		Iterator<Response079.QuanInfo> iterator = members.iterator();
		while (iterator.hasNext()) {
			Response079.QuanInfo info = iterator.next();
			if (info.id != null && deleteIds.contains(info.id)) {
				iterator.remove();
			}
		}
	}

	/**
	 * Single mode deletes the conversation and its messages locally, closes the chat screen and
	 * finishes. Group mode dissolves the group for the owner or quits it for a member, showing a
	 * loading dialog meanwhile.
	 */
	private void requestQuitQuanzi(String userid) {
		if (!isGroupChat) {
			EMClient.getInstance().chatManager().deleteConversation(mChatUserId, true);
			EaseConversationHelper.refreshQuanziList();
			ActivityCollector.finishActivity(NewChatActivity.class);
			finish();
		} else {
			showLoadingDialog(isGroupOwner ? "解散中" : "退出中");
			if (isGroupOwner) {
				GroupHelper.destroyGroup(mGroupId, new GroupHelper.CallBack<String>() {
					@Override
					public void onSuccess(String value) {
						dismissLoadingDialog();
						quitQuanziSuccess();
					}

					@Override
					public void onFail(Exception e) {
						dismissLoadingDialog();
						ToastUtil.showShort(e.getMessage());
					}
				});
			} else {
				// Quitting sends the current user's name along with the group id.
				GroupHelper.quitGroup(mGroupId, EmUserHelper.getInstance().getUserSelf().getUserName(), new GroupHelper.CallBack<String>() {
					@Override
					public void onSuccess(String value) {
						dismissLoadingDialog();
						ToastUtil.showShort("成功退出");
						quitQuanziSuccess();
					}

					@Override
					public void onFail(Exception e) {
						dismissLoadingDialog();
						ToastUtil.showFails(GroupInfoActivity.this, e.getMessage());
					}
				});
			}
		}
	}

	/**
	 * Refreshes the list entry, posts GroupChangeEvent type 2 for this group, then closes both the
	 * chat screen and this one.
	 */
	private void quitQuanziSuccess() {
		EaseConversationHelper.refreshQuanziList(mGroupId);
		EventBus.getDefault().post(new Event.GroupChangeEvent(2, mGroupId));
		ActivityCollector.finishActivity(NewChatActivity.class);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (RequestCall handler : lists) {
			if (handler != null) {
				handler.cancel();
			}
		}
	}

	/**
	 * Each call starts a new memberList, and group mode clears dataList before refilling it, so
	 * repeated calls do not stack duplicate members.
	 */
	private void requestData() {
		memberList = new ArrayList<Response079.QuanInfo>();
		if (!isGroupChat) {
			EmUserHelper.getInstance().asyncGetUserById(mChatUserId, new EMValueCallBack<EmUser>() {
				@Override
				public void onSuccess(EmUser emUser) {
					Response079.QuanInfo info = new Response079.QuanInfo(emUser.getUserName(), emUser.getUserId());
					info.jobstatus = emUser.getJobStatus();
					info.txpic = emUser.getUserPic();
					info.sign = (emUser.getJobStatus() == 1);
					memberList.add(info);
					// Single mode shows the peer and an add tile, and never a del tile.
					memberList.add(new Response079.QuanInfo("add"));
					adapter = new TypeAdapter(getApplicationContext(), memberList);
					mGridView.setAdapter(adapter);
				}

				@Override
				public void onError(int i, String s) {

				}
			});
		} else {
			showLoadingDialog();
			GroupHelper.getGroupMembers(context, mGroupId, null, null, new EMValueCallBack<List<EmUser>>() {
				@Override
				public void onSuccess(List<EmUser> value) {
					for (EmUser emUser : value) {
						Response079.QuanInfo info = new Response079.QuanInfo(emUser.getUserName(), emUser.getUserId());
						info.jobstatus = emUser.getJobStatus();
						info.txpic = emUser.getUserPic();
						info.sign = (emUser.getJobStatus() == 1);
						memberList.add(info);
					}
					dataList.clear();
					// Only the first 18 members are shown. For example, with 25 members and the
					// user as owner of a group that allows invites, the grid gets 18 members, an
					// add tile and a del tile, 20 cells in all.
					if (memberList.size() > 18) {
						dataList.addAll(memberList.subList(0, 18));
					} else {
						dataList.addAll(memberList);
					}
					// The add tile needs a loaded group with fewer than 2000 members, and either
					// member invites allowed or the user being owner.
					if (mEmGroup != null && mEmGroup.getMemberCount() < 2000) {
						if (mEmGroup.isMemberAllowToInvite()) { // 允许成员加人
							dataList.add(new Response079.QuanInfo("add"));
						} else if (isGroupOwner) { // 不允许成员加人，只允许群主加人
							dataList.add(new Response079.QuanInfo("add"));
						}
					}

					if (isGroupOwner) {
						dataList.add(new Response079.QuanInfo("del"));
					}
					adapter = new TypeAdapter(getApplicationContext(), dataList);
					mGridView.setAdapter(adapter);
					// Passes the member count the server returned.
					updateQuanziMemberCountDisplay(value.size());
					dismissLoadingDialog();
				}

				@Override
				public void onError(int error, String errorMsg) {
					dismissLoadingDialog();
				}
			});
		}
	}

	/**
	 * getVerticalSpacing exists only from API 16; older devices and a null grid count as zero
	 * spacing.
	 */
	private int getGridVerticalSpacing(GridView v) {
		if (v != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				return v.getVerticalSpacing();
			}
			return 0;
		} else {
			return 0;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Case 1 is the name editor and case 100 the manager screen; 151 and 152 reload members
		// when their screens return RESULT_OK.
		switch (requestCode) {
		case 1:
			// 修改圈名称
			if (resultCode == RESULT_OK) {
				// Reads the edited name from the result intent, which is expected to be present on
				// RESULT_OK.
				String name = data.getStringExtra("name");
				updateQuanziNameDisplay(name);
			}

			break;
		case 100:
			// 群管理界面数据
			if (resultCode == QUANZI_MANAGER_REQUEST) {
				// The manager screen reports the possibly changed confirm-to-join setting.
				isComfirm = data.getBooleanExtra("isComfirm", false);// 进群方式确定
				Log.i("TAG", "isComfirm=" + isComfirm);
			}
			break;
		case 151:
			if (resultCode == RESULT_OK) {
				requestData();
			}
			break;
		case 152:
			if(resultCode == RESULT_OK){
				 requestData();
			}
			break;
		}
	}

	/**
	 * 更新群名称
	 *
	 * @param quanziName
	 */
	private void updateQuanziNameDisplay(final String quanziName) {
		// Only the label changes here; the screen itself received the new name in its result.
		quan_name.setText(quanziName);
	}

	/**
	 * Remembers the count in group mode only.
	 */
	private void updateQuanziMemberCountDisplay(final int memCount) {
		if(isGroupChat) {
			mLastMemberCount = memCount;
			String s = "全部圈成员(" + (mEmGroup != null ? mEmGroup.getMemberCount() : memCount) + ")";
		}
	}

	/**
	 * Asks for the group's sign records and opens the statistics screen only when at least one
	 * exists; otherwise a toast says there is none. onFinish clears isRequesting.
	 */
	private void requestQuanSign() {
		isRequesting = true;
		QuanziSignRequest request = new QuanziSignRequest();
		request.groupId = mGroupId; // groupid
		YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_huanxin, false);
		yqNetWork.postRequest(true, true, request, new YQNetCallBack<QuanziSignResponse>() {
			@Override
			public void onSuccess(QuanziSignResponse response) {
				if (response.resultMap.signList != null && response.resultMap.signList.size() > 0) {
					Intent intent = new Intent(context, QuanziSignStatisticsActivity.class);
					intent.putExtra("groupId", mGroupId);
					intent.putExtra("groupName", quan_name.getText().toString());
					intent.putExtra("isHideTab", true);
					// The owner flag is passed under the "isGroup" key.
					intent.putExtra("isGroup", isGroupOwner);
					context.startActivity(intent);
				} else {
					ToastUtil.showShort("暂无签到信息");
				}
			}

			@Override
			public void onError(int code, String message) {
				super.onError(code, message);
			}

			@Override
			public void onFinish() {
				isRequesting = false;
			}

			@Override
			public QuanziSignResponse parse(String jsonStr) {
				return GsonUtils.fromJson(jsonStr, QuanziSignResponse.class);
			}
		});
	}

	/**
	 * Type 7 brings a picked picture to upload as the group avatar. Any other intent is checked
	 * for an ownership-transfer notice that demotes this user.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent.getIntExtra("type",-1) == 7) {
			showLoadingDialog();
			final String localUrl = intent.getStringExtra("picPath");
			// Keeps the file suffix from the last dot, so "/sdcard/a.jpg" gives ".jpg" and the
			// upload path is "group/logo/" plus a get20SeqNum sequence plus ".jpg".
			String picType = localUrl.substring(localUrl.lastIndexOf("."), localUrl.length());
			final String ossPath = "group/logo/" + AddGroupMemberBaseActivity.get20SeqNum() + picType;
			OSSAndroidUpload.upload(CommonServer.ossBucket, ossPath, localUrl, null,
					new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
				@Override
				public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
					// UI work below goes through runOnUiThread because the upload callback may run
					// off the main thread.
					String remoteUrl = ResServer.getAbsCommResUrl(ossPath);
					// emGroupExt is the one parsed in getIntentData; when the group had no
					// extension, an empty one is created here.
					if (emGroupExt == null) {
						// The group had no extension, so an empty one is created to hold the
						// avatar.
						emGroupExt = GsonUtils.fromJson("{}", EmGroupExt.class);
					}
					emGroupExt.setAvatar(remoteUrl);
					try {

						// Writes the avatar into the group's extension JSON with a blocking call
						// that reports failure by throwing HyphenateException.
						EMClient.getInstance().groupManager().updateGroupExtension(mGroupId, GsonUtils.toJson(emGroupExt));
					} catch (HyphenateException e) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dismissLoadingDialog();
								ToastUtil.showShort("上传头像失败");
							}
						});
						// Returns so that a failure is not followed by the success toast.
						return;
					}

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissLoadingDialog();
							ToastUtil.showShort("上传头像成功");
						}
					});
				}

				@Override
				public void onFailure(PutObjectRequest putObjectRequest, ClientException e, ServiceException e1) {
					// A failure is reported only when either exception is present.
					if (e != null || e1 != null) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtil.showShort("上传头像失败");
								dismissLoadingDialog();
							}
						});
					}
				}
			});
		} else {
			// An ownership transfer arrives as a "success" extra; the user loses ownership, so the
			// grid loses its owner-only tiles.
			String changeOwner = intent.getStringExtra("success");
			if ("success".equals(changeOwner)) {
				isGroupOwner = false;
				// Removes a trailing del tile. If the group is not public or members may not
				// invite, it also removes a trailing add tile, while more than one item remains.
				// For example [m1, m2, add, del] becomes [m1, m2, add], then [m1, m2].
				if (dataList.size() > 0) {
					Response079.QuanInfo info =  dataList.get(dataList.size()-1);
					if ("del".equals(info.name)){
						dataList.remove(dataList.size() - 1);
					}

					if (!mEmGroup.isPublic() || !mEmGroup.isMemberAllowToInvite()) {
						if (dataList.size() > 1) {
							info = dataList.get(dataList.size() - 1);
							if ("add".equals(info.name)){
								dataList.remove(dataList.size()-1);
							}
						}
					}
				}

				// Redraws the grid and re-runs hideItems so the rows match the non-owner role.
				adapter.notifyDataSetChanged();
				hideItems();
			}
		}
	}
}
