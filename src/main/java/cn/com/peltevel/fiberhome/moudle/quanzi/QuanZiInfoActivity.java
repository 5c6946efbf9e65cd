/*
 * Shows and edits the settings of one chat group, named by the "groupid" extra. initView loads the
 * group's local record, finishes if there is none, and wires the click handlers. initData
 * registers a local broadcast receiver and calls requestData, whose response fills the labels, the
 * per-type section visibility, the top switch and the member grid. Each server call picks a
 * company or common endpoint from the group's isCompany flag, and most calls are kept in lists so
 * onDestroy can cancel them. Later event-bus events, local broadcasts and activity results change
 * the state this screen holds: mType, isGroup, isComfirm, the member lists and the local group
 * record.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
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
import cn.com.peltevel.fiberhome.http.request.Request007;
import cn.com.peltevel.fiberhome.http.request.Request025;
import cn.com.peltevel.fiberhome.http.request.Request079;
import cn.com.peltevel.fiberhome.http.request.Request095;
import cn.com.peltevel.fiberhome.http.request.Request109;
import cn.com.peltevel.fiberhome.http.response.QuanziSignResponse;
import cn.com.peltevel.fiberhome.http.response.Response079;
import cn.com.peltevel.fiberhome.http.response.Response096;
import cn.com.peltevel.fiberhome.http.response.ResponseCommon;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.ChatActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.create.ContactDataInfo;
import cn.com.peltevel.fiberhome.moudle.quanzi.create.QuanziMemManager;
import cn.com.peltevel.fiberhome.moudle.quanzi.create.SelectQuanMemberActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.create.SelectQuanTypeActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.searchChats.SearchChatsActivity;
import cn.com.peltevel.fiberhome.moudle.signin.QuanziSignStatisticsActivity;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.MyTextUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.glide.GlideCircleTransform;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements CompoundButton.OnCheckedChangeListener so that both switches report to
 * onCheckedChanged, which tells them apart by view id.
 */
public class QuanZiInfoActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
	private ScrollView scrollview;
	TypeAdapter adapter;
	private Switch quan_toggle_zhiding;
	private Switch quan_toggle_msg;
	private TextView quan_member;
	private TextView quan_intro;
	/**
	 * Filled from the server response; the QR screen gets it in place of groupid when mType is 1,
	 * and selectPath passes it on, so it is null until the first response arrives.
	 */
	private String shuttleId;
	/**
	 * Comes from the server response and is used only when building the other participant's
	 * ContactDataInfo in addMemberAction.
	 */
	private String email;
	private TextView quan_name;
	private Button quaninfo_delete_btn;
	private View quan_intro_view;
	private View quan_name_view;
	private View quan_erweima_view, view_qr;
	private View quan_manager_view;
	private View quan_search_chats_view;
	private View view_line2;
	private View view_bus;
	private View quan_member_view;
	private QuanZiGroup quanZiGroup;
	private String groupid;
	private boolean isGroup;
	/**
	 * Set from the server response, from the manager screen's result and from notice type 11
	 * broadcasts; it is passed to the manager and invite screens.
	 */
	private boolean isComfirm;
	private int height;
	private GridView mGridView;
	/**
	 * Group type reported by the server. Values 1, 3 and 4 make the name and intro read-only, 4
	 * picks a different quit request and hides several sections, and 1 shows the bus section.
	 */
	private int mType;
	private boolean isFriend;
	private boolean isCompany;
	Dialog show = null;

	@Override
	protected int setContentViewResId() {
		setRegisterEvent(true);
		return R.layout.activity_quan_info;
	}

	@Override
	@SuppressLint("NewApi")
	protected void initView() {
		addLeftReturnMenu();

		// Long.parseLong throws if the extra is missing or not numeric. The group must already
		// exist in local storage for the screen to stay open.
		groupid = getIntent().getStringExtra("groupid");
		quanZiGroup = QuanZiController.getQuanZiGoup(Long.parseLong(groupid));
		// With no local record the activity finishes. initData checks for the same null, so no
		// receiver is registered and no request is sent.
		if (quanZiGroup == null) {

			finish();

		} else {

			scrollview = (ScrollView) findViewById(R.id.scrollview);
			mGridView = (GridView) findViewById(R.id.mGridView);
			// Stops the grid from taking focus, so it does not pull the enclosing scroll view
			// toward itself when its items load.
			mGridView.setFocusable(false);

			quan_member = (TextView) findViewById(R.id.quan_member);
			quan_member_view = findViewById(R.id.quan_member_view);
			quan_member_view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Opens member search in browse mode (last argument false). The "del" grid
					// cell opens the same screen with true.
					MemberSearchActivity.startActivity(context, groupid, quanZiGroup.isCompany(), false);
				}
			});
			quan_toggle_msg = (Switch) findViewById(R.id.quan_toggle_msg);
			quan_toggle_zhiding = (Switch) findViewById(R.id.quan_toggle_zhiding);
			quaninfo_delete_btn = (Button) findViewById(R.id.quaninfo_delete_btn);

			view_qr = findViewById(R.id.view_qr);

			// The listeners are attached before setChecked, so if the state changes here it
			// reaches onCheckedChanged, which writes the same do-not-disturb value back and
			// refreshes the list.
			quan_toggle_msg.setOnCheckedChangeListener(this);
			quan_toggle_zhiding.setOnCheckedChangeListener(this);

			quan_toggle_msg.setChecked(quanZiGroup.isDonotDisturb());

			view_line2 = findViewById(R.id.view_line2);
			view_bus = findViewById(R.id.view_bus);

			quan_name = (TextView) findViewById(R.id.quan_name);
			quan_intro = (TextView) findViewById(R.id.quan_intro);

			quan_intro_view = findViewById(R.id.quan_intro_view);
			quan_erweima_view = findViewById(R.id.quan_erweima_view);
			quan_manager_view = findViewById(R.id.quan_manager_view);
			quan_manager_view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Started for a result with QUANZI_MANAGER_REQUEST. onActivityResult reads
					// isComfirm back only when the result code equals that same constant.
					Intent intent = new Intent(context, QuanZiManagerActivity.class);
					intent.putExtra("groupid", groupid);
					intent.putExtra("isCompany", quanZiGroup.isCompany());
					intent.putExtra("isComfirm", isComfirm);
					startActivityForResult(intent, QUANZI_MANAGER_REQUEST);
				}
			});

			quan_intro_view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// For types 1, 3 and 4 the click does nothing, which keeps the intro
					// read-only; the name view below uses the same rule.
					if (mType == 1 || mType == 3 || mType == 4) {

					} else {
						String temp = quan_intro.getText().toString();
						Bundle data = new Bundle();
						data.putString("name", temp);
						data.putString("groupid", groupid);
						data.putBoolean("isCompany", quanZiGroup.isCompany());
						IntentUtil.goToActivity(context, QuanZiEditIntroActivity.class, data);
					}

				}
			});

			quan_name_view = findViewById(R.id.quan_name_view);
			quan_name_view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mType == 1 || mType == 3 || mType == 4) {
					} else {
						String temp = quan_name.getText().toString();
						Bundle data = new Bundle();
						data.putString("groupid", groupid);
						data.putString("name", temp);
						data.putBoolean("isCompany", quanZiGroup.isCompany());
						IntentUtil.goToActivity(context, QuanZiEditNameActivity.class, data);
					}

				}
			});

			findViewById(R.id.quan_erweima_view).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The avatar URLs come from the grid adapter, so they cover at most the first
					// 50 members. When the grid has no adapter yet, "urls" is left out.
					Bundle data = new Bundle();
					if (mGridView.getAdapter() != null) {
						data.putSerializable("urls", (Serializable) ((TypeAdapter) mGridView.getAdapter()).getImages());
					}
					if (mType == 1) {
						data.putString("groupid", shuttleId);
					} else {
						data.putString("groupid", groupid);
					}
					data.putInt("type", mType);
					data.putString("group_name", quan_name.getText().toString());
					IntentUtil.goToActivity(context, QuanZiQRcodeActivity.class, data);
				}
			});
			findViewById(R.id.quan_stat).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// isRequesting blocks a second statistics request while one is pending;
					// onFinish of that request clears it.
					if (!isRequesting) {
						requestQuanSign();
					}
				}
			});
			findViewById(R.id.search_chats).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SearchChatsActivity.startActivity(context, groupid);
				}
			});
			findViewById(R.id.quan_clear).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String hintStr;
					// For a single chat the prompt names the other party using the group's create
					// name; every other type gets a generic prompt.
					if (quanZiGroup.getType() == QuanZiGroup.TYPE_SINGLE) {
						StringBuffer buffer = new StringBuffer("确认清空和");
						buffer.append(quanZiGroup.getCreateName());
						buffer.append("的聊天记录吗？");
						hintStr = buffer.toString();
					} else {
						hintStr = "确认清空此圈中的聊天记录吗？";
					}

					final CommonDialog hint = new CommonDialog(QuanZiInfoActivity.this);
					hint.setContentText(hintStr).setComfirmText("清空").setComfirmClick(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The dialog closes before the request starts, so the loading dialog
							// shown by requestClearData is not covered by it.
							hint.dismiss();
							requestClearData();
						}
					}).setCancelText("取消").show();
				}
			});
			// measure(0, 0) passes UNSPECIFIED specs, so the item reports its natural height; the
			// grid's vertical spacing is added to give one row's height.
			View view = View.inflate(this, R.layout.layout_quan_info_item, null);
			view.measure(0, 0);
			height = view.getMeasuredHeight() + getGridVerticalSpacing(mGridView);
		}
	}

	/**
	 * Sends APP095 for this user and group. When the server returns code 0, the returned creation
	 * date is stored as the local join date, the group's local messages are deleted and the group
	 * list is refreshed. A null body shows a failure toast, and an unparsable body does nothing.
	 */
	private void requestClearData() {
		Request095 request = new Request095();
		request.msgId = "APP095";
		request.userId = userId;
		request.groupId = groupid;
		String requestString = GsonUtils.toJson(request);
		showLoadingDialog("删除中");
		String url = Servers.server_network;
		if (!quanZiGroup.isCompany()) {
			url = CommonServer.server_network;
		}

		RequestCall post = MyHttpUtils.post(false, QuanZiInfoActivity.this, url, requestString, new MyHttpUtils.RequestCallback() {

			@Override
			public void success(String result) {
				dismissLoadingDialog();
				if (result == null) {
					showToast("删除失败");
				} else {
					Response096 resp = GsonUtils.fromJson(result, Response096.class);
					if (resp != null) {
						if (resp.code == 0) {
							// The record is updated before the messages are cleared, so the stored
							// join date already reflects the server's answer when the list
							// refreshes.
							quanZiGroup.setJoinDate(resp.resultMap.createdate);
							quanZiGroup.update(quanZiGroup.getId());
							QuanZiController.clearQuanZiMessageByGroupId(Long.parseLong(groupid));
							showToast("记录删除成功");
							QuanziListHelper.refreshQuanziList(quanZiGroup.getGroupId());
						} else {
							showToast(resp.message);
						}
					}
				}
			}
		});
		// Kept so that onDestroy can cancel the call if the screen closes while it is pending.
		lists.add(post);
	}


	/**
	 * Takes a View so it can serve as a click handler. It asks for confirmation, then quits
	 * through requestQuitQuanzi.
	 */
	public void exit(View v) {
		final Dialog dialog = DialogUtil.getMenuDialog((QuanZiInfoActivity) context,
				LayoutInflater.from(context).inflate(R.layout.dialog_confirm_style_blue_update, null), Gravity.CENTER);
		TextView titleView = (TextView) dialog.findViewById(R.id.tx_title);
		TextView msgView = (TextView) dialog.findViewById(R.id.tx_msg);
		Button deleteBtn = (Button) dialog.findViewById(R.id.btn_confirm);
		deleteBtn.setText("确定");
		Button cancelBtn = (Button) dialog.findViewById(R.id.btn_cancel);

		titleView.setText("提示");
		msgView.setText("删除并退出后，将不再接收此群聊信息");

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
				// The grid only gets an adapter after a successful requestData, which is also what
				// sets mType, and mType decides which quit request is sent. Before that,
				// confirming does nothing.
				if(mGridView.getAdapter() != null){
					requestQuitQuanzi(MyApplication.getApplication().getUserId_2());
				}
			}
		});
		dialog.show();
	}

	@Override
	protected void initData() {
		// quanZiGroup is null only when initView has already called finish. In that case the
		// receiver stays unregistered and nothing is fetched.
		if (quanZiGroup != null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("cn.com.peltevel.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_NOTICE");
	        MyApplication.getApplication().getLocalBroadcastManager().registerReceiver(mMessageReceiver, filter);
			requestData();
		}
	}

	private boolean isFirst1 = false;
	private boolean isFirst3 = true;

	/**
	 * Type 2 carries the new intro text and is shown directly without a fetch. An owner transfer
	 * reloads all group details through requestData.
	 */
	public void onEventMainThread(Event.QuanEvent event) {
		if (event.type == 2) {
			quan_intro.setText(event.value);
		} else if (event.type == Event.QuanEvent.TYPE_QUAN_EVENT_TRANSFER_OWNER) {
			requestData();
		}
	}

	private static final int QUANZI_MANAGER_REQUEST = 100;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both codes must equal 100 before data is read, so results from other requests or codes
		// are ignored.
		if (requestCode == QUANZI_MANAGER_REQUEST && resultCode == QUANZI_MANAGER_REQUEST) {
			isComfirm = data.getBooleanExtra("isComfirm", false);
			Log.i("TAG", "isComfirm="+isComfirm);
		}
	}

	/**
	 * Holds the pending calls that onDestroy cancels. The type-4 quit call below is not added to
	 * it.
	 */
	private List<RequestCall> lists = new ArrayList<RequestCall>();

	/**
	 * Type 4 sends Request109 to the group endpoint and checks a ResponseCommon. Every other type
	 * sends Request007 with msgId APP080 and a one-element ids list holding the quitting user.
	 * Both paths call quitQuanziSuccess only when the code is 0.
	 */
	private void requestQuitQuanzi(String userid) {
		if (mType == 4) {
			Request109 request109 = new Request109();
			request109.groupId = groupid;
			request109.userId = userid;
			showLoadingDialog("退出中");
			MyHttpUtils.post(this, CommonServer.server_network_group, GsonUtils.toJson(request109), new MyHttpUtils.RequestCallback() {
				@Override
				public void success(String result) {
					dismissLoadingDialog();
					if (result == null) {
						ToastUtil.showShort("退出失败");
					}
					else {
						ResponseCommon response = GsonUtils.fromJson(result, ResponseCommon.class);
						if (response == null) {
							ToastUtil.showShort("退出失败");
						}
						else if (response.code != 0) {
							ToastUtil.showShort(response.message);
						}
						else {
							quitQuanziSuccess();
						}
					}
				}
			});
		}
		else {
			Request007 request007 = new Request007();
			request007.msgId = "APP080";
			request007.id = groupid;
			request007.userId = userid;
			showLoadingDialog("退出中");

			List<String> temp = new ArrayList<String>();
			temp.add(userid);
			request007.ids = temp;
			String url;
			if (quanZiGroup.isCompany()) {
				url = Servers.server_network;
			} else {
				url = CommonServer.server_network;
			}
			RequestCall post = MyHttpUtils.post(false, url, request007, new MyHttpUtils.RequestCallback() {

				@Override
				public void success(String result) {
					dismissLoadingDialog();
					// The non-short-circuit | still yields true when either operand is true, so
					// the body is skipped when the result is null or the activity is already
					// destroyed. The loading dialog is dismissed before this check in either case.
					if (!(result == null | isActDestroyed)) {
						Response079 resp = GsonUtils.fromJson(result, Response079.class);
						if (resp != null) {
							if (resp.code == 0) {
								quitQuanziSuccess();
							} else {
								ToastUtil.showShort(resp.message);
							}
						}
					}
				}
			});
			lists.add(post);
		}
	}

	/**
	 * The local messages are cleared and the group is marked as exited before any open
	 * ChatActivity and this screen finish. The list refresh comes last, using the id still held in
	 * quanZiGroup.
	 */
	private void quitQuanziSuccess() {
		ToastUtil.showShort("成功退出");
		QuanZiController.clearQuanZiMessageByGroupId(Long.parseLong(groupid));
		QuanZiController.exitQuanZiGroupId(Long.parseLong(groupid));
		ActivityCollector.finishActivity(ChatActivity.class);
		finish();
		QuanziListHelper.refreshQuanziList(quanZiGroup.getGroupId());
	}

	private boolean isFirstRequest = true;

	/**
	 * Fetches group details for this user with Request079. Only the first call shows the full
	 * loading view; later refreshes from events and broadcasts run without it.
	 */
	private void requestData() {
		Request079 request007 = new Request079();
		request007.id = groupid;
		List<String> temp = new ArrayList<String>();
		temp.add(userId);
		request007.ids = temp;

		String requestString = GsonUtils.toJson(request007);
		String url;
		if (quanZiGroup.isCompany()) {
			url = Servers.server_network_group;
		} else {
			url = CommonServer.server_network_group;
		}
		if (isFirstRequest) {
			showLoadingView();
			isFirstRequest = false;
		}

		RequestCall post = MyHttpUtils.post(true, true, this, url, requestString, new MyHttpUtils.RequestCallback() {
			@SuppressLint("NewApi")
			@Override
			public void success(String result) {
				dismissLoadingView();
				if(result != null){
					Response079 response = GsonUtils.fromJson(result, Response079.class);
					if (response != null) {
						if (response.code == 0) {
							// Returns before touching any view when the activity is gone or the
							// payload lacks its result map or member list, which leaves the
							// previous display unchanged.
							if (isActDestroyed || response.resultMap == null || response.resultMap.objList == null) {
								return;
							}
							updateQuanziMemberCountDisplay(response.resultMap.groupcount);
							updateQuanziNameDisplay(response.resultMap.name);
							quan_intro.setText(response.resultMap.intro);
							// mMemberList keeps every returned member for the invite screen and
							// for broadcast deletions, while objList keeps only the first 50 for
							// the grid.
							mMemberList.clear();
							mMemberList.addAll(response.resultMap.objList);
							List<Response079.QuanInfo> objList = new ArrayList<Response079.QuanInfo>();
							int count = 0;
							// Example: with 80 members returned, the grid gets members 0 to 49,
							// while the count label still shows the server's groupcount.
							for (Response079.QuanInfo obj : response.resultMap.objList) {
								if (count >= SHOW_QUANZI_MEMBER_COUNT_LIMIT) {
									break;
								}
								objList.add(obj);
								count++;
							}
							isGroup = response.resultMap.isGroup;
							isComfirm = response.resultMap.isConfirm;
							mType = response.resultMap.type;
							// Removes the current user from the grid by building a QuanInfo from
							// the user's name and id. The removal relies on QuanInfo equality
							// matching the server's entry.
							if (mType == 4) {
								objList.remove(new Response079.QuanInfo(MyApplication.getApplication().getUserInfo().getName(),
										MyApplication.getApplication().getUserInfo().getId()));
								titleView.setTitle("信息");
							}
							// The manager entry's visibility is set only for types 5 and 2, and
							// only group chats show it. Other types keep whatever visibility the
							// layout gives it.
							if (mType == 5 || mType == 2) {
								if (isGroup) {
									quan_manager_view.setVisibility(View.VISIBLE);
								} else {
									quan_manager_view.setVisibility(View.GONE);
								}

							}
							shuttleId = response.resultMap.shuttleId;
							email = response.resultMap.email;
							isFriend = response.resultMap.isFriend;
							isCompany = response.resultMap.isCompany;
							if (response.resultMap.type == 1) {
								view_bus.setVisibility(View.VISIBLE);
								view_line2.setVisibility(View.GONE);
							} else {
								view_bus.setVisibility(View.GONE);
								view_line2.setVisibility(View.VISIBLE);
								if (response.resultMap.type == 4) {
									quan_member_view.setVisibility(View.GONE);
									view_qr.setVisibility(View.GONE);
									quan_name_view.setVisibility(View.GONE);
									quan_intro_view.setVisibility(View.GONE);
								} else if (response.resultMap.type == 3) {
									view_qr.setVisibility(View.GONE);
									quaninfo_delete_btn.setVisibility(View.GONE);
								}
							}

							// When isTop is true and the switch is off, setChecked(true) raises one
							// change event, and isFirst1 swallows it so no top request is sent. When false, no event
							// is expected, so the flag is cleared here so the user's next toggle
							// is not swallowed.
							if (response.resultMap.isTop) {
								isFirst1 = !quan_toggle_zhiding.isChecked();
								quan_toggle_zhiding.setChecked(true);
							} else {
								isFirst1 = false;
								quan_toggle_zhiding.setChecked(false);
							}

							if (!response.resultMap.isNick) {
								isFirst3 = false;
							}

							// An empty member list shows a toast and returns, which leaves any
							// earlier adapter on the grid.
							if (objList != null && objList.size() > 0) {
								System.out.println("objList:" + objList.size());

								// placeholder items for the add / remove member buttons
								if (mType != 1 && mType != 3) {
									objList.add(new Response079.QuanInfo("add"));
									if (isGroup && !(mType == 4)) {
										objList.add(new Response079.QuanInfo("del"));
									}
								}
								// A new adapter is built for each response rather than refilling
								// the old one, so the holders and their click listeners are
								// created again.
								adapter = new TypeAdapter(getApplicationContext(), objList);

								mGridView.setAdapter(adapter);
							} else {
								ToastUtil.showShort("没有数据");
								return;
							}
						} else {
							ToastUtil.showShort(response.message);
						}
						dismissLoadingView();
					}
				}
			}
		});
		lists.add(post);
	}

	private static final int SHOW_QUANZI_MEMBER_COUNT_LIMIT = 50;
	private ArrayList<Response079.QuanInfo> mMemberList = new ArrayList<Response079.QuanInfo>();
	/**
	 * Last member count shown. The receiver uses it to choose between deleting members locally and
	 * fetching again.
	 */
	private int mLastMemberCount = 0;

	private void updateQuanziNameDisplay(String quanziName){
		quan_name.setText(quanziName);
	}

	/**
	 * The label shows the given count in brackets; the same method serves both server responses
	 * and broadcast updates.
	 */
	private void updateQuanziMemberCountDisplay(int memCount){
		mLastMemberCount = memCount;
		String memberCount = "全部圈成员(" + mLastMemberCount + ")";
		quan_member.setText(memberCount);
	}

	/**
	 * Works only after a grid adapter exists. For a single chat the first grid entry is taken as
	 * the other participant: if isFriend and isCompany are both true a type-choice screen opens,
	 * otherwise member selection opens with a work or life type depending on isCompany. For
	 * groups, the full member list is handed to the QuanziMemManager singleton before the invite
	 * screen starts.
	 */
	private void addMemberAction() {
		if (adapter != null) {
			if (quanZiGroup.getType() == QuanZiGroup.TYPE_SINGLE) {
				Response079.QuanInfo info = adapter.getList().get(0);
				ContactDataInfo otherUser = new ContactDataInfo(info.id, info.name, info.txpic, email);
				if (isFriend && isCompany) {
					SelectQuanTypeActivity.startActivity(context, groupid, otherUser);
				} else {
					if (isCompany) {
						SelectQuanMemberActivity.startActivityFromSingleGroup(context, groupid, QuanZiGroup.TYPE_WORK, otherUser);
					} else {
						SelectQuanMemberActivity.startActivityFromSingleGroup(context, groupid, QuanZiGroup.TYPE_LIFE, otherUser);
					}
				}
			}
			else {
				QuanziMemManager.getInstance().setQuanMembersSet(mMemberList);
				SelectQuanMemberActivity.startActivityToInviteMember(context, groupid, isGroup, isComfirm, quanZiGroup.getType());
			}
		}
	}

	/**
	 * Removes each entry whose id is non-null and listed in deleteIds. Entries with a null id are
	 * always kept. The iterator's remove avoids a ConcurrentModificationException while looping.
	 */
	private static void deleteMembersInList(List<Response079.QuanInfo> members, ArrayList<String> deleteIds) {
		Iterator<Response079.QuanInfo> iterator = members.iterator();
		while (iterator.hasNext()) {
			Response079.QuanInfo info = iterator.next();
			if ((null != info.id) && deleteIds.contains(info.id)) {
				iterator.remove();
			}
		}
	}

	/**
	 * Grid adapter with three cell kinds: a member avatar, the "add" placeholder and the "del"
	 * placeholder, told apart by the item name.
	 */
	class TypeAdapter extends MyBaseAdapter<Response079.QuanInfo> {

		public TypeAdapter(Context context, List<Response079.QuanInfo> list) {
			super(context, list, R.layout.layout_quan_info_item);
		}

		@Override
		public void onInitView(View view, int position) {

		}

		public String getMyId(){
			String id = null;
			for (Response079.QuanInfo info : getList()) {
				if (info.name.equals(MyApplication.getApplication().getUserInfo().getName())) {
					id = info.id;
					break;

				}
			}
			return id;
		}

		/**
		 * Collects the avatar fields of the grid entries in order, skipping null entries and empty
		 * avatar values.
		 */
		private List<String> getImages() {
			List<String> urls = new ArrayList<String>();
			for (Response079.QuanInfo temp : getList()) {
				if (temp != null) {
					if (!MyTextUtils.isEmpty(temp.txpic)) {
						urls.add(temp.txpic);
					}
				}
			}
			return urls;
		}

		public String getId(int position){
			return getItem(position).id;
		}

		private void deletePerson(int position) {
			delete(position);
		}

		private void deletePerson(Response079.QuanInfo info) {
			getList().remove(info);
			notifyDataSetChanged();
		}

		/**
		 * Edits the adapter's own list in place and then redraws; the caller handles mMemberList
		 * separately.
		 */
		private void deleteMembers(ArrayList<String> ids) {
			deleteMembersInList(getList(), ids);
			notifyDataSetChanged();
		}

		@SuppressLint("NewApi")
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();

		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			Response079.QuanInfo item = getItem(position);
			// Matches the names given to the placeholders in requestData: "add" gives 1, "del"
			// gives 2 and anything else gives 0.
			return ("add".equals(item.name) ? 1 : ("del".equals(item.name) ? 2 : 0));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Response079.QuanInfo item = getItem(position);
			int type = getItemViewType(position);
			UserHolder holder;
			// A holder's kind is fixed when it is created. Reuse still works because
			// getViewTypeCount reports three kinds, and the grid then only hands back a recycled
			// view of the same kind.
			if (convertView == null) {
				convertView = inflate(R.layout.layout_quan_info_item);
				holder = new UserHolder(convertView, type);
				convertView.setTag(holder);
			} else {
				holder = (UserHolder) convertView.getTag();
			}
			holder.setData(item,position);
			return convertView;
		}

	}

	/**
	 * Sets up its click listener once, in the constructor, based on viewType. The member listener
	 * reads the data field, which setData replaces whenever the view is reused.
	 */
	class UserHolder {
		TextView name;
		ImageView icon;
		ImageView type;

		ImageView icon2;

		RelativeLayout quan_view;

		FrameLayout type_view;

		Response079.QuanInfo data;
		int viewType;
		int position;

		public UserHolder(View view, int viewType) {

			name = (TextView) view.findViewById(R.id.info_name);
			// The avatar image sits inside the included info_icon view, so it is looked up through
			// that view.
			icon = (ImageView) view.findViewById(R.id.info_icon).findViewById(R.id.item_avatar);
			icon2 = (ImageView) view.findViewById(R.id.info_icon2);
			type = (ImageView) view.findViewById(R.id.info_type);
			quan_view = (RelativeLayout) view.findViewById(R.id.quan_view);
			type_view = (FrameLayout) view.findViewById(R.id.info_type_view);

			this.viewType = viewType;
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
					MemberSearchActivity.startActivity(context, groupid, quanZiGroup.isCompany(), true);
				}
			});
		}

		public void setDataListener() {
			icon2.setVisibility(View.GONE);
			icon.setVisibility(View.VISIBLE);
			quan_view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// data is null until setData runs at least once.
					if (data != null) {
						Bundle bundle = new Bundle();
						bundle.putString("id", data.id);
						IntentUtil.goToActivity(QuanZiInfoActivity.this, QuanZiInfoDetailActivity.class, bundle);
					}
				}
			});
		}

		/**
		 * Only member cells (viewType 0) bind data. Placeholder cells keep the fixed look set in
		 * their constructor.
		 */
		public void setData(Response079.QuanInfo data,int position) {
			this.data = data;
			this.position = position;
			if (viewType == 0) {
				// Loads the avatar thumbnail cropped into a circle, with a default picture while
				// loading. DiskCacheStrategy.SOURCE caches the original download.
				Glide.with(QuanZiInfoActivity.this).load(ResServer.getUserHeadThumbnail(data.txpic)).centerCrop()
						.placeholder(R.drawable.default_touxiang).bitmapTransform(new GlideCircleTransform(QuanZiInfoActivity.this))
						.crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(icon);

				name.setVisibility(View.VISIBLE);
				name.setText(data.name);
				type_view.setVisibility(View.VISIBLE);
				// Job status 3 shows the vacation badge and takes priority over the sign badge.
				// INVISIBLE rather than GONE keeps the badge's space, so names stay aligned.
				if (data.jobstatus == 3) {
					// 请假
					type.setVisibility(View.VISIBLE);
					type.setBackgroundResource(R.drawable.tip_vacation);
				} else {
					if (data.sign) {
						// 签到
						type.setVisibility(View.VISIBLE);
						type.setBackgroundResource(R.drawable.sign);
					} else {
						type.setVisibility(View.INVISIBLE);
					}
				}
				type.setClickable(false);

			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// A top-switch event raised by setting the switch in code is consumed by isFirst1; see requestData.
		// Later changes send request025 and update the local group only after the server accepts.
		if (buttonView.getId() == R.id.quan_toggle_zhiding) {
			if (isFirst1) {
				isFirst1 = false;
			} else {
				if (isChecked) {
					request025(true);
				} else {
					request025(false);
				}
			}
		} else if (buttonView.getId() == R.id.quan_toggle_msg) {
			// Do-not-disturb is only stored locally; unlike the top switch, no server request is
			// sent.
			quanZiGroup.setDonotDisturb(isChecked);
			quanZiGroup.update(quanZiGroup.getId());
			QuanziListHelper.refreshQuanziList(quanZiGroup.getGroupId());
		}
	}

	/**
	 * Sends APP088 to set this user's pin state for the group. On code 0 it updates the switch,
	 * the local record and the list. On an error code, a null body or an unparsable body it puts
	 * the switch back with restoreTopSwitch.
	 */
	private void request025(final boolean b) {
		showLoadingDialog("操作中");
		Request025 quest = new Request025();
		quest.msgId = "APP088";
		quest.id = groupid;
		quest.userId = userId;
		quest.isTop = b;
		String requestString = GsonUtils.toJson(quest);
		String url = Servers.server_network;
		if (!quanZiGroup.isCompany()) {
			url = CommonServer.server_network;
		}

		RequestCall post = MyHttpUtils.post(context, url, requestString, new MyHttpUtils.RequestCallback() {

			@Override
			public void success(String result) {
				dismissLoadingDialog();
				if(result != null){
					ResponseCommon rc = GsonUtils.fromJson(result, ResponseCommon.class);
					if (rc != null) {
						if (rc.code == 0) {
							// After a user toggle the switch already shows b, so this call
							// normally changes nothing and raises no event.
							quan_toggle_zhiding.setChecked(b);
							quanZiGroup.setPlacedTop(b);
							quanZiGroup.update(quanZiGroup.getId());
							QuanziListHelper.refreshQuanziList(quanZiGroup.getGroupId());
						} else {
							ToastUtil.showShort(context, rc.message);
							restoreTopSwitch(b);
						}
					} else {
						restoreTopSwitch(b);
					}
				} else {
					restoreTopSwitch(b);
				}
			}
		});
		lists.add(post);
	}

	/**
	 * If the switch still shows b, flipping it raises an event, so isFirst1 is set to swallow that
	 * event; otherwise the flag is cleared. Example: the user turns the switch on and the request
	 * fails, so isFirst1 becomes true and setChecked(false) is consumed without sending another
	 * request.
	 */
	private void restoreTopSwitch(boolean b) {
		isFirst1 = quan_toggle_zhiding.isChecked() == b;
		quan_toggle_zhiding.setChecked(!b);
	}

	/**
	 * Sends APP081 with the isNick flag and no user id. On success it only refreshes the group
	 * list and changes no local state.
	 */
	private void requestIsNick(final boolean b) {
		showLoadingDialog("操作中");
		Request025 quest = new Request025();
		quest.msgId = "APP081";
		quest.id = groupid;
		quest.isNick = b;
		String requestString = GsonUtils.toJson(quest);
		String url = Servers.server_network;
		if (!quanZiGroup.isCompany()) {
			url = CommonServer.server_network;
		}

		RequestCall post = MyHttpUtils.post(context, url, requestString, new MyHttpUtils.RequestCallback() {


			@Override
			public void success(String result) {
				dismissLoadingDialog();
				if(result != null){
					ResponseCommon rc = GsonUtils.fromJson(result, ResponseCommon.class);
					if (rc != null) {
						if (rc.code == 0) {
							QuanziListHelper.refreshQuanziList(quanZiGroup.getGroupId());
						} else {
							ToastUtil.showShort(context, rc.message);
						}
					}
				}
			}
		});
		lists.add(post);
	}

	/**
	 * Cancels every tracked call so no callback touches views after destruction, then unregisters
	 * the receiver added in initData.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (RequestCall handler : lists) {
			if (handler != null) {
				handler.cancel();
			}
		}
		 MyApplication.getApplication().getLocalBroadcastManager().unregisterReceiver(mMessageReceiver); 
	}

	/**
	 * Takes a View so it can serve as a click handler; it opens the shuttle-bus list using the
	 * application context.
	 */
	public void selectBus(View v) {
		IntentUtil.goToActivity(MyApplication.getApplication(), QuanZiAddShuttlebusListActivity.class);
	}

	/**
	 * Passes the shuttleId from the latest server response, which is null if no response has
	 * arrived yet.
	 */
	public void selectPath(View v) {
		Bundle bundle = new Bundle();
		bundle.putString("shuttleId", shuttleId);
		IntentUtil.goToActivity(MyApplication.getApplication(), QuanZiAddShuttlebusDetailActivity.class, bundle);
	}

	/**
	 * GridView.getVerticalSpacing exists only from API 16, so older devices, or a missing grid,
	 * count the spacing as 0.
	 */
	private int getGridVerticalSpacing(GridView v) {
		return (v == null || Build.VERSION.SDK_INT < 16) ? 0 : v.getVerticalSpacing();
	}

	/**
	 * Handles notices only for this group. Types 5, 1 and 4 reload the local record first: type 4
	 * updates the name label, type 5 removes deleted members or fetches again, and type 1 fetches
	 * again. Types 5 and 1 then show the member count from the local record, while type 11 only
	 * updates isComfirm.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("cn.com.peltevel.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_NOTICE".equals(action)) {
            	int noticetype = intent.getIntExtra("noticeType", 0);
                // A missing groupId extra reads as 0.
                long updateGroupId = intent.getLongExtra("groupId", 0);

                if (Long.parseLong(groupid) == updateGroupId) {
					if (noticetype == 5 || noticetype == 1 || noticetype == 4) {
						quanZiGroup = QuanZiController.getQuanZiGoup(Long.parseLong(groupid));
						if (quanZiGroup != null) {
							if (noticetype == 4) {
								updateQuanziNameDisplay(quanZiGroup.getCreateName());
							}
							else {
								if (noticetype == 5) {
									ArrayList<String> ids = intent.getStringArrayListExtra("deletedIds");
									// Local removal is used only when the last count was at most
									// 50, meaning the grid held every member. Example: with 50
									// members the ids are removed in place, but with 51 the grid
									// holds only a prefix, so a fresh fetch refills it.
									if (null != ids && mLastMemberCount <= SHOW_QUANZI_MEMBER_COUNT_LIMIT) {
										if (mGridView.getAdapter() != null) {
											((TypeAdapter) mGridView.getAdapter()).deleteMembers(ids);
										}
										deleteMembersInList(mMemberList, ids);
									} else {
										requestData();
									}
								} else if (noticetype == 1) {
									requestData();
								}
								updateQuanziMemberCountDisplay(quanZiGroup.getGroupCount());
							}
						}
					}
					else if (noticetype == 11) {
						boolean confirm = intent.getBooleanExtra("isConfirm", false);
						isComfirm = confirm;
					}
                }
            }
        }
	};

	private boolean isRequesting;

	/**
	 * Asks the sign endpoint whether this group has any sign records. If there are some, the
	 * statistics screen opens with the group's id, name and isGroup flag; otherwise a toast
	 * appears. onFinish clears isRequesting in either case.
	 */
	private void requestQuanSign() {

		isRequesting = true;
		QuanziSignRequest request = new QuanziSignRequest();
		request.groupId = groupid;
		final YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_huanxin, false);
		yqNetWork.postRequest(true, true, request, new YQNetCallBack<QuanziSignResponse>() {
			@Override
			public void onSuccess(QuanziSignResponse response) {

				if (response.resultMap.signList != null && response.resultMap.signList.size() > 0) {
					Intent intent = new Intent(context, QuanziSignStatisticsActivity.class);
					intent.putExtra("groupId", groupid);
					intent.putExtra("groupName", quan_name.getText().toString());
					intent.putExtra("isHideTab", true);
					intent.putExtra("isGroup", isGroup);
					context.startActivity(intent);
				} else {
					ToastUtil.showShort("暂无签到信息");
				}
			}

			@Override
			public void onError(int code, String message) {
				// Leaves error reporting to the base callback; onFinish still clears the flag.
				super.onError(code, message);
			}

			@Override
			public void onFinish() {
				isRequesting = false;
			}

			@Override
			public QuanziSignResponse parse(String jsonStr) {
				// Parses the raw JSON with Gson into the typed response that onSuccess receives.
				return GsonUtils.fromJson(jsonStr, QuanziSignResponse.class);
			}
		});
	}

}
