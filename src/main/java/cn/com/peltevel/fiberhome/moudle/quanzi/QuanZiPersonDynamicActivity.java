/*
 * Shows a paged list of activities for one user and lets the viewer filter it through a drop-down
 * menu in the title bar. initView takes the user id from the "id" extra, or falls back to the
 * current user, then wires up the refresh list and the menu. initData, pull-to-refresh, the filter
 * taps and MyActivityEvent all reset index and list, then call requestData. Its callback passes
 * successful pages to fillData, which appends them and moves index to the new list size so
 * load-more continues from there. The adapter reads list and the server time in currDate to label
 * each row and open a detail screen.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request008;
import cn.com.peltevel.fiberhome.http.response.Response020;
import cn.com.peltevel.fiberhome.http.response.ResponseCommon;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.activity.detail.ActivityDetailInfoActivity;
import cn.com.peltevel.fiberhome.moudle.order.OrderDetailInfoActivity;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.FormatUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.glide.GlideRoundTransform;
import cn.com.peltevel.opensource.view.actionview.ActionView;
import cn.com.peltevel.opensource.view.actionview.action.Action;
import cn.com.peltevel.opensource.view.actionview.action.CloseAction;
import cn.com.peltevel.opensource.view.actionview.action.DrawerAction;
import cn.com.peltevel.opensource.view.refresh.RefreshListView;

import com.bumptech.glide.Glide;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class QuanZiPersonDynamicActivity extends BaseActivity implements
		RefreshListView.OnRefreshListener, RefreshListView.OnLoadMoreListener {

	private RefreshListView mListView;
	private ActionView viewAction;
	private PopupWindow popRightMenu;

	@Override
	protected int setContentViewResId() {
		setRegisterEvent(true);
		return R.layout.activity_quan_person_dynamic;
	}

	/**
	 * Backing data for mAdapter; every reload clears it before requesting from index 0, and
	 * fillData appends each page, so its size is also the paging offset.
	 */
	private final List<Response020.ActivityInfo> list = new ArrayList<Response020.ActivityInfo>();
	private BaseAdapter mAdapter = new BaseAdapter() {

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHodler viewHolder;
			// A recycled row already carries its ViewHodler as tag; only a fresh inflation looks
			// up the child views.
			if (convertView != null) {
				viewHolder = (ViewHodler) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(QuanZiPersonDynamicActivity.this).inflate(R.layout.fragment_myactivity_item3, null);
				viewHolder = new ViewHodler();
				convertView.setTag(viewHolder);

				viewHolder.imgCover = (ImageView) convertView.findViewById(R.id.img_cover);
				viewHolder.imgState = (ImageView) convertView.findViewById(R.id.img_state);
				viewHolder.txJoinCount = (TextView) convertView.findViewById(R.id.tx_join_count);
				viewHolder.txTimeRemaining = (TextView) convertView.findViewById(R.id.tx_time_remaining);
				viewHolder.txActName = (TextView) convertView.findViewById(R.id.tx_title);
				viewHolder.txTimestamp = (TextView) convertView.findViewById(R.id.tx_timestamp);
				viewHolder.lay_citem = convertView.findViewById(R.id.lay_citem);

			}

			// The view_first view is hidden on the first row only and shown on every later row.
			convertView.findViewById(R.id.view_first).setVisibility((position == 0) ? View.GONE : View.VISIBLE);

			final Response020.ActivityInfo activityInfo = list.get(position);

			// joinDate arrives as "yyyy-MM-dd HH:mm:ss" and is shown as month/day only.
			String timeStamp = FormatUtil.formatDate(activityInfo.joinDate, "yyyy-MM-dd HH:mm:ss", "MM/dd");
			viewHolder.txTimestamp.setText(timeStamp);
			viewHolder.txJoinCount.setText(activityInfo.participant + "人参加");

			viewHolder.txActName.setText(activityInfo.title);

			// Measured from the server time in currDate to endTime; the 3600 and 86400 thresholds
			// treat it as seconds, so 7300 gives "仅剩2小时" and 90000 gives "还有1天结束".
			long remainTime = FormatUtil.timeSpcaingL(activityInfo.endTime, currDate, "yyyy-MM-dd HH:mm:ss");
			String remainInfo;
			if (remainTime < 0) {
				remainInfo = "已结束";
			} else {
				if (remainTime < 3600) {
					remainInfo = "不足一小时";
				} else if (remainTime < 86400) {
					int hour = (int) (remainTime / 3600);
					remainInfo = "仅剩" + hour + "小时";
				} else {
					int day = (int) (remainTime / 86400);
					remainInfo = "还有" + day + "天结束";
				}

			}
			viewHolder.txTimeRemaining.setText(remainInfo);

			// The badge is computed from the same endTime and currDate, so the badge and the
			// remaining-time text agree on whether the activity has ended.
			setLevel(activityInfo.createDate, activityInfo.endTime, currDate, activityInfo.participant,
					viewHolder.imgState);

			// Only the first title image is used; its relative path is made absolute and
			// Servers.activitytag is appended before Glide crops it and rounds the corners by 5.
			if (activityInfo.titleImage != null && activityInfo.titleImage.size() > 0) {
				Glide.with(QuanZiPersonDynamicActivity.this)
						.load(ResServer.getAbsResUrl(activityInfo.titleImage.get(0)) + Servers.activitytag)
						.centerCrop()
						.placeholder(R.drawable.default_banner_middle)
						.transform(new GlideRoundTransform(QuanZiPersonDynamicActivity.this, 5))
						.crossFade()
						.into(viewHolder.imgCover);

			}

			FormatUtil.timeSpcaing(activityInfo.endTime, currDate, "yyyy-MM-dd HH:mm:ss");

			viewHolder.lay_citem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v2) {

					// 跳转到活动详情
					Bundle bundle = new Bundle();
					// The detail screen receives the activity id, the numeric type as a string and
					// the row position.
					bundle.putString("activityId", activityInfo.id);
					bundle.putString("typeid", String.valueOf(activityInfo.type));
					bundle.putInt("position", position);

					Intent intent;
					// Type 7 opens the order detail screen; every other type opens the activity
					// detail screen.
					if (activityInfo.type == 7)
						intent = new Intent(QuanZiPersonDynamicActivity.this, OrderDetailInfoActivity.class);
					else
						intent = new Intent(QuanZiPersonDynamicActivity.this, ActivityDetailInfoActivity.class);

					intent.putExtras(bundle);
					startActivity(intent);
				}
			});

			return convertView;
		}

		// Holds the row's child views so getView skips findViewById on recycled rows.
		class ViewHodler {
			ImageView imgCover;
			ImageView imgState;
			TextView txJoinCount;
			TextView txTimeRemaining;
			TextView txActName;
			TextView txTimestamp;
			View lay_citem;
		}

		// Badge precedence: an ended activity gets the grey tip; a running one with more than 50
		// participants gets the red tip (exactly 50 does not qualify); otherwise the "new" tip
		// shows only when creation and current date differ by zero at day precision, and the badge
		// is hidden in all remaining cases.
		public void setLevel(String createdate, String enddate, String currdate, int participant, ImageView imgState1) {

			long timeSpcainglong = FormatUtil.timeSpcaingL(enddate, currdate, "yyyy-MM-dd HH:mm:ss");
			if (timeSpcainglong < 0) {

				imgState1.setVisibility(View.VISIBLE);
				imgState1.setImageResource(R.drawable.tip_grey);

			} else {

				if (participant > 50) {
					imgState1.setVisibility(View.VISIBLE);
					imgState1.setImageResource(R.drawable.tip_red);


				} else {
					if (FormatUtil.timeSpcaing(currdate, createdate, "yyyy-MM-dd") == 0) {
						imgState1.setVisibility(View.VISIBLE);
						imgState1.setImageResource(R.drawable.tip_activity_new);
					} else {
						imgState1.setVisibility(View.GONE);
					}

				}
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}

	};

	/**
	 * Offset sent as request.index; 0 asks for the first page and fillData sets it to list.size()
	 * after each non-empty page.
	 */
	public int index = 0;
	/**
	 * Filter last chosen from the menu ("0", "1" or "2"); load-more and refresh reuse it through
	 * requestData(boolean).
	 */
	private String condition = "0";
	/**
	 * User whose activities are listed; it is also sent as userId when deleting.
	 */
	private String ids;

	private Dialog dlgDelete =null;

	@Override
	protected void initView() {
		mListView = (RefreshListView) findViewById(R.id.mlistview);
		// If the intent has no extras, the exception is caught and the screen falls back to the
		// current user's id and the "我的动态" title.
		try {
			ids = this.getIntent().getExtras().getString("id");
		} catch (Exception e) {
			ids = userId;
			titleView.setTitle("我的动态");
		}

		if (ids.equals(MyApplication.getApplication().getUserId_2()))
            titleView.setTitle("我的动态");
		addLeftReturnMenu();

		initType6MultiAction(); // 初始化右上角菜单

		// Existing right-side title views are cleared so only the menu ActionView remains there.
		titleView.getLayRight().removeAllViewsInLayout();
		titleView.addRightMenu(viewAction);
		mListView.setOnRefreshListener(this); // 设置监听器
		mListView.setOnLoadListener(this);
		mListView.setCanLoadMore(true);
		mListView.setAdapter(mAdapter);

	}

	/**
	 * 删除活动
	 */
	private void deleteActivity(final String id, final int position) {
		// On code 0 the entry at position - 1 is removed, so callers pass a position one past the
		// list index.
		showLoadingDialog("删除中");
		Request008 request = new Request008();
		request.msgId = "APP021";
		request.userId = ids;
		request.activityId = id;
		String requestString = GsonUtils.toJson(request);
		MyHttpUtils.post(context, Servers.server_network, requestString, new MyHttpUtils.RequestCallback() {
					@Override
					public void success(String result) {
						dismissLoadingDialog();
						if (result == null) {
							return;
						}
						ResponseCommon response = GsonUtils.fromJson(result, ResponseCommon.class);
						if (response == null) {
							return;
						}
						switch (response.code) {
							case 0:
								ToastUtil.showShort(context, "删除成功");
								list.remove(position - 1);
								mAdapter.notifyDataSetChanged();
								// Other EventBus subscribers are told of the deletion with
								// MainEvent(5).
								EventBus.getDefault().post(new Event.MainEvent(5));
								break;
							default:
								ToastUtil.showShort(context, response.message);//响应的提示信息
								break;
						}
					}

				}
		);

	}

	/**
	 * Delivered on the main thread by EventBus; reloads from the first page with the current
	 * filter.
	 */
	public void onEventMainThread(Event.MyActivityEvent event) {
		index = 0;
		list.clear();
		requestData(false);
	}

	/**
	 * Spinners are stopped first. An empty page only disables load-more and leaves list, index and
	 * currDate unchanged. A page of 20 keeps load-more on with index 20; a following page of 7
	 * makes index 27 and turns load-more off.
	 */
	protected void fillData(Response020 response) {
		dismissLoadingView();
		mListView.onRefreshComplete();
		mListView.onLoadMoreComplete();
		if (response.resultMap.objectList.size() == 0) {
			mListView.setCanLoadMore(false);

		} else {
			// currDate is only updated from non-empty pages, which are the only pages that add
			// rows using it.
			currDate = response.resultMap.currentDate;
			ArrayList<Response020.ActivityInfo> tempList = response.resultMap.objectList; // 取回的集合
			list.addAll(tempList);

			mAdapter.notifyDataSetChanged();
			if (list.size() < 1) {
				mListView.setEmptyView(emptyView);
			}

			mListView.setCanLoadMore(true);

			index = list.size();

			if (tempList.size() < 20) // 客户端一次取数量 设置为20 如果返回的 小于20
			{
				mListView.setCanLoadMore(false);
			}
		}

	}

	/**
	 * Always passes false for caching, together with the stored condition, to the two-argument
	 * overload.
	 */
	public void requestData(boolean useCache) {
		requestData(false, condition);
	}

	/**
	 * Server time from the last non-empty page; rows compare against it instead of the device
	 * clock.
	 */
	private String currDate; // 服务器当前时间

	/**
	 * Sends an APP020 request with the current index and filter; paging state is not reset here,
	 * so callers clear list and index first when they want a fresh list.
	 */
	public void requestData(boolean useCache, String condition) {
		Request008 request = new Request008();
		request.msgId = "APP020";
		request.index = index + "";
		request.userId = ids;
		request.condition = condition;
		String requestString = GsonUtils.toJson(request);
		LogUtil.i(context, "我的活动-请求：\n" + requestString);
		MyHttpUtils.post(useCache, context, Servers.server_network_new_activity, requestString,

				new MyHttpUtils.RequestCallback() {
					@Override
					public void success(String result) {
						LogUtil.i(context, "我的活动-响应：\n" + result);
						// Loading view and refresh/load-more indicators are ended before the null
						// checks, so they stop even when the result is missing or fails to parse.
						dismissLoadingView();
						mListView.onRefreshComplete();
						mListView.onLoadMoreComplete();
						mListView.setEmptyView(emptyView);
						if (result == null) {
							return;
						}
						Response020 response = GsonUtils.fromJson(result, Response020.class);
						if (response == null) {
							return;
						}
						switch (response.code) {
							case 0:
								fillData(response);
								break;
							default:
								// A non-zero code shows the server's message and leaves the list
								// untouched.
								ToastUtil.showShort(context, response.message);//响应的提示信息
								break;
						}
					}

				}

		);

	}

	@Override
	public void initData() {

		requestData(true);
	}

	@Override
	public void onLoadMore() {
		requestData(false);

	}

	// 执行刷新
	@Override
	public void onRefresh() {
		// Refresh restarts from offset 0 with the current filter, discarding loaded rows.
		index = 0;
		list.clear();
		requestData(false);

	}

	/**
	 * Each of the three menu entries resets paging, stores its condition so later load-more pages
	 * keep that filter, requests the first page and closes the popup.
	 */
	private void initType6MultiAction() {
		final LayoutInflater inflater = LayoutInflater.from(this);
		View menus = inflater.inflate(R.layout.pop_my_activity_menu, null);
		menus.findViewById(R.id.tx_pop_menu_1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				index = 0;
				list.clear();
				condition = "0";
				requestData(false, "0");
				popRightMenu.dismiss();
			}
		});
		menus.findViewById(R.id.tx_pop_menu_2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				index = 0;
				list.clear();
				condition = "1";
				requestData(false, "1");
				popRightMenu.dismiss();
			}
		});
		menus.findViewById(R.id.tx_pop_menu_3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				index = 0;
				list.clear();
				condition = "2";
				requestData(false, "2");
				popRightMenu.dismiss();
			}
		});

		// Creates viewAction and popRightMenu, which initView adds to the title bar right after
		// this call returns.
		initMenuForMultiAction(menus);

	}

	/**
	 * The ActionView shows the drawer icon while the menu is closed and the close icon while it is
	 * open.
	 */
	private final Action drawerAction = new DrawerAction();
	private final Action closeAction = new CloseAction();

	/**
	 * 初始化带有MultiAction的actionView
	 */
	private void initMenuForMultiAction(View popContent) {

		viewAction = new ActionView(this);

		// A 42dp square with 8dp padding, vertically centred at the left of its slot.
		int size = BaseUtils.dip(this, 42);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
		lp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;

		viewAction.setLayoutParams(lp);
		int padding = BaseUtils.dip(this, 8);
		viewAction.setPadding(padding, padding, padding, padding);
		viewAction.setColor(Color.WHITE);

		viewAction.setAction(drawerAction);

		viewAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opening swaps to the close icon, drops the popup below the button and dims the
				// window to alpha 0.7.
				viewAction.setAction(closeAction, 1);
				popRightMenu.showAsDropDown(viewAction);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.alpha = 0.7F;
				getWindow().setAttributes(params);
			}
		});

		popRightMenu = new PopupWindow(popContent, RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// A background drawable is set together with outside-touchable so touches outside the
		// popup dismiss it.
		popRightMenu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popRightMenu.setOutsideTouchable(true);
		popRightMenu.setAnimationStyle(R.style.Animation_PopupWindow_RightTopMenu);

		//提供一个popRightMenu的关闭回调，打开操作界面时，设置点透明度。
		popRightMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				//在这里做关闭popupWindow要执行的操作
				viewAction.setAction(drawerAction, 1);
				// For 200 ms after dismissal the button ignores clicks; the delayed runnable then
				// makes it clickable again and restores full window alpha.
				viewAction.setClickable(false);
				viewAction.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (viewAction != null)
							viewAction.setClickable(true);
						WindowManager.LayoutParams params = getWindow().getAttributes();
						params.alpha = 1f;
						getWindow().setAttributes(params);
					}
				}, 200);
			}
		});
	}
}
