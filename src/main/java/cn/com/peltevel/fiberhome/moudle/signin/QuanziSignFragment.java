/*
 * Shows a group's sign-in statistics for one date: a list of members who signed in, overlaid by a
 * second scrollable list of those who did not. initData reads the arguments, labels the date and
 * posts one request, and the response fills the signed list (cut to showCount rows while
 * collapsed) and builds the overlay from marker rows plus the unsigned members. The overlay starts
 * with a transparent header as tall as the visible signed rows, so the signed list shows through
 * it. Scrolling the overlay shifts the signed list by a negative top margin to keep the two
 * aligned. A "more" row slides the overlay away to reveal every signed member, and the close bar
 * slides it back.
 */
package cn.com.peltevel.fiberhome.moudle.signin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseFragment;
import cn.com.peltevel.fiberhome.base.MyBaseAdapter;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.QuanziSignRequest;
import cn.com.peltevel.fiberhome.http.response.QuanziSignResponse;
import cn.com.peltevel.fiberhome.http.response.QuanziSignResponse.GroupInfo;
import cn.com.peltevel.fiberhome.http.response.QuanziSignResponse.Sign;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.DensityUtils;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.ScreenUtils;
import cn.com.peltevel.opensource.view.avatar.AvatarTextImageView;
import cn.com.peltevel.opensource.view.observablescrollview.ObservableListView;
import cn.com.peltevel.opensource.view.observablescrollview.ObservableScrollViewCallbacks;
import cn.com.peltevel.opensource.view.observablescrollview.ScrollState;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 圈子签到统计
 * 
 */
public class QuanziSignFragment extends BaseFragment {

	private String	groupId;
	private String	groupName;
	private String	createDate;
	private ListView list_data;
	private QuanziSignAdapter signAdapter;
	/**
	 * Every signed member from the last response; listSign always holds a prefix of it.
	 */
	private List<Sign> listSignTotal = new ArrayList<Sign>();
	/**
	 * Signed rows currently bound to list_data, so click positions index into it directly.
	 */
	private List<Sign> listSign = new ArrayList<Sign>();
	/**
	 * Overlay rows in order: an optional "more" marker (viewType 1), an optional unsigned heading
	 * (viewType 2), then either the unsigned members or one empty marker (viewType 3).
	 */
	private List<Sign> listUnSign = new ArrayList<Sign>();
	private boolean	isGroup, isShare;
	private QuanziSignAdapter	 unSignAdapter;
	/**
	 * After updateData it never exceeds listSignTotal.size(), which changeData and getPosition
	 * both rely on.
	 */
	private int	showCount	= 5;											// 显示条数
	private ObservableListView list__unsign_data;
	/**
	 * Summed pixel height of the collapsed signed rows plus dividers. It sets the overlay header's
	 * height, the label-switch threshold and the row height used by getPosition.
	 */
	private int	marginTop;
	/**
	 * Measured after layout, then tripled by updateData when a "more" row exists, which raises the
	 * scroll distance needed before the label switches.
	 */
	private int	tv_sign_height;
	private TextView tv_sign;
	/**
	 * The same params object as list_data's, so changing its margins and reassigning it moves the
	 * list; the cast needs list_data to sit in a RelativeLayout.
	 */
	private RelativeLayout.LayoutParams linelayoutparam;
	private TextView tv_date;
	private TextView tv_history_sign;
	private RelativeLayout ll_close;
	private TextView tv_close;
	private boolean	   isOpen;
	/**
	 * Written by every adapter bind, so it reflects the most recently bound row.
	 */
	private int	ll_more_height;
	private LinearLayout ll_progress;
	private ProgressBar progress_sign;
	private TextView tv_sign_count;
	private TextView tv_sign_total;
	private GroupInfo	groupInfo;

	/**
	 * 返回一个QuanziSignFragment的实例
	 * @param groupId
	 * @param groupName
	 * @param createDate
	 * @param isGroup
	 *            是否是群成员
	 * @param isShare
	 */
	public static QuanziSignFragment getInstance(String groupId, String groupName, String createDate, boolean isGroup, boolean isShare) {
		// groupId and groupName are stored with putSerializable but read back with getString,
		// which works because both are Strings.
		QuanziSignFragment fragment = new QuanziSignFragment();
		Bundle args = new Bundle();
		args.putSerializable("groupId", groupId);
		args.putSerializable("groupName", groupName);
		args.putString("createDate", createDate);
		args.putBoolean("isGroup", isGroup);
		args.putBoolean("isShare", isShare);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected int setContentViewResId() {
		return R.layout.fragment_quansign;
	}

	@Override
	protected void initView() {
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_history_sign = (TextView) findViewById(R.id.tv_history_sign);
		ll_progress = (LinearLayout) findViewById(R.id.ll_progress);
		progress_sign = (ProgressBar) findViewById(R.id.progress_sign);
		tv_sign_count = (TextView) findViewById(R.id.tv_sign_count);
		tv_sign_total = (TextView) findViewById(R.id.tv_sign_total);
		tv_sign = (TextView) findViewById(R.id.tv_sign);
		list_data = (ListView) findViewById(R.id.list_data);
		list__unsign_data = (ObservableListView) findViewById(R.id.list__unsign_data);
		ll_close = (RelativeLayout) findViewById(R.id.ll_close);
		tv_close = (TextView) findViewById(R.id.tv_close);
		list_data.setAdapter(signAdapter = new QuanziSignAdapter(getActivity()));
		list__unsign_data.setAdapter(unSignAdapter = new QuanziSignAdapter(getActivity()));
		ViewGroup.LayoutParams layoutParams = list_data.getLayoutParams();
		// Kept so onScrollChanged and openMore can adjust the top margin without allocating new
		// params.
		linelayoutparam = (LayoutParams) layoutParams;
		initListener();
	}

	private void initListener() {
		tv_history_sign.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), QuanziSignHistoryActivity.class);
				intent.putExtra("groupId", groupId);
				intent.putExtra("groupName", groupName);
				intent.putExtra("createDate", createDate);
				intent.putExtra("isGroup", isGroup);
				intent.putExtra("isShare", isShare);
				startActivity(intent);
			}
		});
		
		ll_close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeMore();
			}
		});

		list_data.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// While the overlay is visible it covers this list and taps arrive through the
				// overlay header instead, so only the expanded state is handled here.
				if (list__unsign_data.getVisibility() == View.GONE) {
					SignDialogManager.showSignAddressDialog(getActivity(), listSign.get(position));
				}
				
			}
		});

		list__unsign_data.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the transparent header maps to signed rows; its reported touch Y is turned
				// into a row index because the header is one view covering all collapsed rows.
				if (view instanceof MyHeadView) {
					MyHeadView myHeadView = (MyHeadView) view;
					int position2 = getPosition(myHeadView.getTouchY());
					SignDialogManager.showSignAddressDialog(getActivity(), listSign.get(position2));
				}
			}
		});

		list__unsign_data.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {

			@Override
			public void onUpOrCancelMotionEvent(ScrollState scrollState) {

			}

			@Override
			public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
				// A negative top margin equal to the overlay's scroll keeps the signed rows under
				// the header; for example scrollY 120 moves list_data up 120 px.
				linelayoutparam.setMargins(0, -scrollY, 0, 0);
				list_data.setLayoutParams(linelayoutparam);
				// Once the overlay has scrolled past the signed rows and the label's own height,
				// the visible section is the unsigned one.
				if (scrollY > marginTop + tv_sign_height) {
					tv_sign.setText("未签到人数");
				} else {
					tv_sign.setText("签到人数");
				}

				// With nothing signed there is no signed section, so the unsigned label always
				// wins.
				if (listSign.size() == 0) {
					tv_sign.setText("未签到人数");
				}
			}

			@Override
			public void onScrollBottomEvent(boolean isBottom) {

			}

			@Override
			public void onDownMotionEvent() {

			}
		});
	}

	@Override
	protected void initData() {
		// The measured height is still 0 before layout, so it is read in a posted runnable.
		tv_sign.post(new Runnable() {

			@Override
			public void run() {
				tv_sign_height = tv_sign.getMeasuredHeight();
			}
		});
		groupId = getArguments().getString("groupId");
		groupName = getArguments().getString("groupName");
		createDate = getArguments().getString("createDate");
		// A missing flag counts as a group member and as not shared.
		isGroup = getArguments().getBoolean("isGroup", true);
		isShare = getArguments().getBoolean("isShare", false);
		if (!isGroup) {
			ll_progress.setVisibility(View.GONE);
		}
		if (isShare) {
			tv_history_sign.setVisibility(View.INVISIBLE);
		}
		judgeDate();
		requestData();
	}

	private void judgeDate() {
		int currentYear = Calendar.getInstance().get(Calendar.YEAR);
		int currentDayofYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);

		// createDate must match this pattern; the calendar month is zero-based, hence the +1
		// below.
		Date date = DateUtil.stringToDate(createDate, "yyyy-MM-dd HH:mm:ss");
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int day_of_year = calendar.get(Calendar.DAY_OF_YEAR);
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		// Catches the year boundary: a date of Dec 31 viewed on Jan 1 has an earlier year yet is
		// still yesterday.
		if (year < currentYear && year == yesterday.get(Calendar.YEAR) && day_of_year == yesterday.get(Calendar.DAY_OF_YEAR)) {
			tv_date.setText("昨日统计（" + month + "月" + day + "日）");
		} else if (year < currentYear) {
			tv_date.setText("往日统计（" + month + "月" + day + "日）");
		} else {
			// Yesterday and today are told apart by day of year, only within the current year. Any
			// other day of an earlier year is labelled as a past day.
			if (day_of_year + 1 == currentDayofYear) {
				tv_date.setText("昨日统计（" + month + "月" + day + "日）");
			} else if (day_of_year == currentDayofYear) {
				tv_date.setText("今日统计（" + month + "月" + day + "日）");
			} else {
				tv_date.setText("往日统计（" + month + "月" + day + "日）");
			}
		}
	}

	private void requestData() {
		showLoadingDialog();
		QuanziSignRequest request = new QuanziSignRequest();
		request.groupId = groupId + "";
		request.createDate = createDate;
		YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_huanxin, false);
		yqNetWork.postRequest(true, true, request, new YQNetCallBack<QuanziSignResponse>() {

			@Override
			public void onSuccess(QuanziSignResponse response) {
				// A null resultMap leaves the screen empty; the loading dialog is still dismissed
				// in onFinish.
				if (response.resultMap != null) {
					listSignTotal = response.resultMap.signList;
					updateData(response.resultMap.unSignList);
					
					tv_sign_count.setText(listSignTotal.size() + "");
					tv_sign_total.setText("/" + response.resultMap.total);
					// The bar's maximum is the group total and its progress is the signed count,
					// for example 12 of 30.
					progress_sign.setMax(response.resultMap.total);
					progress_sign.setProgress(listSignTotal.size());
				}
			}

			@Override
			public void onError(int errorType, String errorMsg) {
				super.onError(errorType, errorMsg);
				dismissLoadingDialog();
			}
			
			@Override
			public void onFinish() {
				dismissLoadingDialog();
			}

			@Override
			public QuanziSignResponse parse(String jsonStr) {
				Log.i("TAG", "jsonStr = " + jsonStr);
				return GsonUtils.fromJson(jsonStr, QuanziSignResponse.class);
			}
		});
	}

	private void updateData(List<Sign> unSignList) {
		// With more signed members than showCount, a "more" marker leads the overlay; otherwise
		// every signed member fits and showCount shrinks to the total.
		if (listSignTotal.size() > showCount) {
			Sign sign = new Sign();
			sign.viewType = 1;
			listUnSign.add(sign);
			tv_sign_height = tv_sign_height * 3;
		} else {
			showCount = listSignTotal.size();
		}

		// Non-members, or a group with no unsigned members, see every signed row, since nothing
		// else would fill the overlay.
		if (!isGroup || unSignList == null || unSignList.size() == 0) {
			showCount = listSignTotal.size();
		}
		// The signed rows must be bound before setLineLayout's posted runnable measures them.
		changeData(showCount);
		setLineLayout();
		// The unsigned heading is added only when signed rows exist to separate it from.
		if (listSign.size() == 0) {
			tv_sign.setText("未签到人数");
		} else {
			Sign sign = new Sign();
			sign.viewType = 2;
			listUnSign.add(sign);
		}

		if (unSignList != null && unSignList.size() > 0) {
			listUnSign.addAll(unSignList);
			unSignAdapter.addAll(listUnSign);
		} else {
			// A member with nobody unsigned gets a single empty-state row without dividers; a
			// non-member gets no overlay at all.
			if (isGroup) {
				list__unsign_data.setDividerHeight(0);
				list__unsign_data.setDivider(null);
				Sign sign = new Sign();
				sign.viewType = 3;
				listUnSign.add(sign);
				unSignAdapter.addAll(listUnSign);
			} else {
				list__unsign_data.setVisibility(View.GONE);
			}
		}
		// From then on the history screen opened from this fragment receives isGroup false.
		if (unSignList == null) {
			isGroup = false;
		}
	}

	/**
	 * count must not exceed listSignTotal.size(); callers pass either showCount or the full size.
	 */
	private void changeData(int count) {
		listSign.clear();
		for (int i = 0; i < count; i++) {
			listSign.add(listSignTotal.get(i));
		}
		signAdapter.clearAll();
		signAdapter.addAll(listSign);
	}

	private void closeMore() {
		isOpen = false;
		// Overlay visibility and close-bar hiding happen at animation start, and trimming back to
		// showCount rows waits until the end so the rows stay visible while the overlay slides in.
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.bottom_in);
		list__unsign_data.startAnimation(animation);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				list_data.smoothScrollToPosition(0);
				list_data.setSelection(0);
				list__unsign_data.setVisibility(View.VISIBLE);
				ll_close.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				changeData(showCount);
			}
		});
	}
	
	private void openMore(final TextView tv_more, final ImageView iv_up) {
		isOpen = true;
		// All signed rows are bound first so they are already there as the overlay slides away.
		changeData(listSignTotal.size());
		//向下移动的动画
		Animation animation = new TranslateAnimation(0, 0, 0, ScreenUtils.getScreenHeight(getActivity()) - ll_more_height);
		animation.setDuration(500);
		list__unsign_data.startAnimation(animation);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				//向右移动的动画
				Animation animation1 = new TranslateAnimation(0, ScreenUtils.getScreenWidth(getActivity()) - 100, 0, 0);
				animation1.setFillAfter(false);
				animation1.setDuration(300);
				tv_more.startAnimation(animation1);
				//旋转图标
				Animation animation2 = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				animation2.setFillAfter(false);
				animation2.setDuration(200);
				animation2.setInterpolator(new AccelerateInterpolator());
				AnimationSet animationSet = new AnimationSet(true);
				animationSet.addAnimation(animation1);
				animationSet.addAnimation(animation2);
				iv_up.startAnimation(animationSet);
				ll_close.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Once hidden, the overlay no longer drives the margin, so it is reset to 0 to
				// undo any scroll offset.
				list__unsign_data.setVisibility(View.GONE);
				list_data.smoothScrollToPosition(0);
				list_data.setSelection(0);
				linelayoutparam.setMargins(0, 0, 0, 0);
				list_data.setLayoutParams(linelayoutparam);
			}
		});
	}

	private void setLineLayout() {
		// Posted so list_data has laid out its children before their heights are read.
		list_data.post(new Runnable() {

			@Override
			public void run() {
				int count = 0;
				if (listSignTotal.size() > showCount) {
					count = showCount;
				} else {
					count = listSignTotal.size();
				}
				
				// Children not yet laid out are null and add nothing; marginTop is added to rather
				// than reset, so it grows on every call.
				for (int i = 0; i < count; i++) {
					View view = list_data.getChildAt(i);
					if (view != null) {
						marginTop += view.getMeasuredHeight();
						marginTop += list_data.getDividerHeight();
					}
				}
				
				try {
					MyHeadView view = new MyHeadView(getActivity());
					view.setBackgroundResource(R.color.transparent);
					AbsListView.LayoutParams vLayoutParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					// One dp shorter than the rows, so the overlay's content starts slightly above
					// the last signed row's bottom edge.
					vLayoutParams.height = marginTop - DensityUtils.dip2px(getActivity(), 1);
					view.setLayoutParams(vLayoutParams);
					list__unsign_data.addHeaderView(view);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		});
	}

	class QuanziSignAdapter extends MyBaseAdapter<Sign> {

		public QuanziSignAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView_, ViewGroup parent) {
			ViewHolder holder;
			if (convertView_ == null) {
				holder = new ViewHolder();
				convertView_ = View.inflate(context, R.layout.item_quanzi_sign_statics, null);
				holder.ll_sign = (LinearLayout) convertView_.findViewById(R.id.ll_sign);
				holder.tv_rank = (TextView) convertView_.findViewById(R.id.tv_rank);
				holder.iv_head = (AvatarTextImageView) convertView_.findViewById(R.id.iv_head);
				holder.tv_name = (TextView) convertView_.findViewById(R.id.tv_name);
				holder.tv_myrank = (TextView) convertView_.findViewById(R.id.tv_myrank);
				holder.tv_time = (TextView) convertView_.findViewById(R.id.tv_time);
				holder.ll_more = (RelativeLayout) convertView_.findViewById(R.id.ll_more);
				holder.tv_more = (TextView) convertView_.findViewById(R.id.tv_more);
				holder.iv_up = (ImageView) convertView_.findViewById(R.id.iv_up);
				holder.tv_more_right = (TextView) convertView_.findViewById(R.id.tv_more_right);
				holder.tv_unsign = (TextView) convertView_.findViewById(R.id.tv_unsign);
				holder.view_empty = (RelativeLayout) convertView_.findViewById(R.id.view_empty);
				convertView_.setTag(holder);
			} else {
				holder = (ViewHolder) convertView_.getTag();
			}

			Sign sign = list.get(position);
			holder.tv_name.setText(sign.name);
			// Entries without a sign-in time, such as the marker rows, get no rank; the rest are
			// ranked by adapter position starting at 1.
			if (TextUtils.isEmpty(sign.createdate)) {
				holder.tv_rank.setText("");
			} else {
				holder.tv_rank.setText(position + 1 + "");
			}
			holder.tv_time.setText(sign.createdate);
			holder.showView(sign.viewType);
			holder.iv_head.setImage(context, ResServer.getUserHeadThumbnail(sign.txpic), R.drawable.ic_default_avatar, 4, sign.name, 12);
			final ViewHolder holder1 = holder;
			// The listener is reset on every bind so it always animates the views of the row
			// currently shown in this recycled view.
			holder.ll_more.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openMore(holder1.tv_more, holder1.iv_up);
				}
			});
			
			// A visible "more" row is measured after layout; any other row resets the height to 0,
			// and a pending post from an earlier "more" row may still overwrite it.
			if (holder.ll_more.getVisibility() == View.VISIBLE) {
				holder.ll_more.post(new Runnable() {
					
					@Override
					public void run() {
						ll_more_height = holder1.ll_more.getMeasuredHeight();
						Log.i("TAG", "ll_more_height1111 = " + ll_more_height);
					}
				});
			} else {
				ll_more_height = 0;
			}
			return convertView_;
		}

		class ViewHolder {
			private TextView tv_name;
			private LinearLayout ll_sign;
			private TextView tv_rank;
			private RelativeLayout ll_more;
			private TextView tv_unsign;
			private RelativeLayout view_empty;
			private TextView tv_myrank;
			private TextView tv_time;
			private AvatarTextImageView iv_head;
			private ImageView iv_up;
			private TextView tv_more;
			private TextView tv_more_right;
			
			/**
			 * Shows exactly one of the four sections: types 1, 2 and 3 are the marker rows, and
			 * any other value is a normal member row.
			 */
			private void showView(int viewType) {
				if(viewType == 1) {
					ll_sign.setVisibility(View.GONE);
					ll_more.setVisibility(View.VISIBLE);
					tv_unsign.setVisibility(View.GONE);
					view_empty.setVisibility(View.GONE);
				} else if (viewType == 2) {
					ll_sign.setVisibility(View.GONE);
					ll_more.setVisibility(View.GONE);
					tv_unsign.setVisibility(View.VISIBLE);
					view_empty.setVisibility(View.GONE);
				} else if (viewType == 3) {
					ll_sign.setVisibility(View.GONE);
					ll_more.setVisibility(View.GONE);
					tv_unsign.setVisibility(View.GONE);
					view_empty.setVisibility(View.VISIBLE);
				} else {
					ll_sign.setVisibility(View.VISIBLE);
					ll_more.setVisibility(View.GONE);
					tv_unsign.setVisibility(View.GONE);
					view_empty.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * 获取点击position
	 * 
	 * @param valueY
	 * @return
	 */
	private int getPosition(float valueY) {
		int positon = 0;
		// Assumes equally tall rows. The division is integer before becoming float: marginTop 600
		// over showCount 5 gives 120, so a touch at Y 250 returns row 2.
		float itemHeight = marginTop / showCount;
		for (int i = 0; i < showCount; i++) {
			// A touch outside every row leaves the result at 0.
			if (valueY >= i * itemHeight && valueY < (i + 1) * itemHeight) {
				positon = i;
			}
		}
		return positon;
	}
}
