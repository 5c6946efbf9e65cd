/*
 * Shows sign-in rankings as one swipeable page per group. It can be opened for a single group
 * (tabs hidden) or for all of the user's groups (fetched from the server, with tabs shown when
 * there is more than one). initViewpager builds one SigninRankFragment per group. A page-change
 * listener keeps groupName, groupId and index pointing at the current page. The top-right menu
 * then exports rankings for the chosen date and group, or shares the current page's rank.
 */
package cn.com.peltevel.fiberhome.moudle.signin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.view.widget.SlidingTabLayout;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.GET_SIGN_RANKINGS;
import cn.com.peltevel.fiberhome.http.response.GetSignRankingsResponse;
import cn.com.peltevel.fiberhome.im.redirect.RedirectHelper;
import cn.com.peltevel.fiberhome.moudle.knowledge.KnowledgeMoreMenuUI;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.opensource.view.StatusBarCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 签到排行榜列表
 */

public class SigninRankActivity extends BaseActivity {
	private SlidingTabLayout slidingTabLayout;
	private ViewPager viewpager;
	/**
	 * Group list, in page order; one entry per page and per fragment. It stays null until initData
	 * or the network response fills it.
	 */
	private List<GetSignRankingsResponse.GroupInfo> groupInfos;
	private List<SigninRankFragment> fragments = new ArrayList<>();
	private String groupName;
	private String groupId;
	private String createDate;
	/**
	 * Selected page position, which picks the fragment to share; it is 0 until the user switches
	 * pages.
	 */
	private int index;
	private KnowledgeMoreMenuUI moreMenuUI;

	public static void startActivity(Context context) {
		Intent intent = new Intent(context, SigninRankActivity.class);
		context.startActivity(intent);
	}

	/**
	 * When groupId is non-empty, initData skips the network request and shows only that group.
	 */
	public static void startActivity(Context context, String groupId) {
		Intent intent = new Intent(context, SigninRankActivity.class);
		intent.putExtra("groupId", groupId);
		context.startActivity(intent);
	}

	/**
	 * The date must be in "yyyy-MM-dd HH:mm:ss" form, because getDate parses it with that pattern.
	 */
	public static void start(Context context, String date) {
		Intent intent = new Intent(context, SigninRankActivity.class);
		intent.putExtra("createDate", date);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers with SignActivityManager here and unregisters in onDestroy, so the two calls
		// must stay paired.
		SignActivityManager.getInstance().onActivityCreated(SigninRankActivity.this);
		StatusBarCompat.setTitleStatus(this, titleView);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SignActivityManager.getInstance().onActivityDestroyed(SigninRankActivity.this);
	}

	@Override
	protected int setContentViewResId() {
		return R.layout.activity_signin_rank;
	}

	@Override
	protected void initView() {
		titleView.addRightDrawableMenu(SigninRankActivity.this, R.drawable.ic_menu_black, 20, 20, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMoreMenuUI();
			}
		});
		slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
	}

	public void initViewpager() {
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		// Keeps one page on each side alive, so neighbouring fragments are not rebuilt on every
		// swipe.
		viewpager.setOffscreenPageLimit(1);
		for (GetSignRankingsResponse.GroupInfo groupInfo : groupInfos) {
			fragments.add(SigninRankFragment.getInstance(groupInfo, createDate));
		}
		FragmentPagerAdapter adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
		viewpager.setAdapter(adapter);
		slidingTabLayout.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
		slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.accent));
		slidingTabLayout.setDistributeEvenly(false);
		slidingTabLayout.setViewPager(viewpager);
		// Starts with the first group, because onPageSelected does not fire for the initial page.
		groupName = groupInfos.get(0).name;
		groupId = groupInfos.get(0).groupid;
		slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

			@Override
			public int getIndicatorColor(int position) {
				return Color.RED;
			}
		});
		slidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// position is always below groupInfos.size() here, so the modulo returns position
				// unchanged; for example, page 2 of 3 gives 2 % 3 = 2.
				groupName = groupInfos.get(position % groupInfos.size()).name;
				groupId = groupInfos.get(position % groupInfos.size()).groupid;
				index = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	protected void initData() {
		groupId = getIntent().getStringExtra("groupId");
		createDate = getIntent().getStringExtra("createDate");
		// Both branches set groupInfos before calling initViewpager, and both use
		// slidingTabLayout, which initView sets.
		if (TextUtils.isEmpty(groupId)) {
			requestData();
		}else {
			slidingTabLayout.setVisibility(View.GONE);
			groupInfos = new ArrayList<GetSignRankingsResponse.GroupInfo>();
			// Builds a placeholder entry with an empty name and the given id, so the single page
			// has a blank title.
			groupInfos.add(new GetSignRankingsResponse.GroupInfo("", groupId));
			if (groupInfos != null && groupInfos.size() > 0) {
				initViewpager();
			}
		}

	}

	private void requestData() {

		showLoadingDialog();
		GET_SIGN_RANKINGS request = new GET_SIGN_RANKINGS();
		// Without a date, no createDate is put on the request.
		if (!TextUtils.isEmpty(createDate)) {
			request.createDate = createDate;
		}
		YQNetWork yqNetWork = new YQNetWork(SigninRankActivity.this, Servers.server_network_huanxin, false);
		yqNetWork.postRequest(true, true, request, new YQNetCallBack<GetSignRankingsResponse>() {
			@Override
			public void onSuccess(GetSignRankingsResponse response) {
				groupInfos = response.resultMap.groupInfo;
				// A null or empty list builds no pages; tabs become visible only when there are
				// two or more groups.
				if (groupInfos != null && groupInfos.size() > 0) {
					if (groupInfos.size() > 1) {
						slidingTabLayout.setVisibility(View.VISIBLE);
					}
					initViewpager();
				}

			}

			@Override
			public void onError(int code, String msg) {
				super.onError(code, msg);
			}

			@Override
			public void onFinish() {
				// Runs after success or error, so the loading dialog opened in requestData always
				// closes.
				dismissLoadingDialog();
			}

			@Override
			public GetSignRankingsResponse parse(String result) {
				return GsonUtils.fromJson(result, GetSignRankingsResponse.class);
			}
		});
	}

	class TabPageIndicatorAdapter extends FragmentPagerAdapter {

		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Also sets groupId to this position's group, so the export action uses whichever tab
			// title was requested last.
			groupId = groupInfos.get(position % groupInfos.size()).groupid;
			return groupInfos.get(position % groupInfos.size()).name;
		}

		@Override
		public int getCount() {
			return groupInfos.size();
		}

	}

	public void showMoreMenuUI() {
		// Creates the menu once and reuses it on later taps.
		if (null == moreMenuUI) {
			moreMenuUI = new KnowledgeMoreMenuUI(SigninRankActivity.this, false, mMoreMenuClickListener);
		}
		moreMenuUI.setShowExport(true);
		moreMenuUI.show();
	}

	private View.OnClickListener mMoreMenuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.lay_knowledge_menu_export) {
				// Export sends the chosen date, or today at midnight, along with the current
				// groupId.
				String creatDate = get_Date();
				SignShareManager.export(SigninRankActivity.this, creatDate, 1,groupId);
			} else if (index < fragments.size()) {
				String title = "签到排行榜";
				// The share text is built from the group name and the fragment's rank percentage,
				// which can be null if the fragment has not loaded it yet.
				String text = "我在" + groupName + "签到,超越了" + fragments.get(index).strRankPercent + "的人";
				SigninRankFragment.ShareRank shareRank = fragments.get(index).shareRank;
				if (shareRank != null){
					String headUrl = shareRank.headUrl;
					shareRank.groupName = groupName;
					shareRank.date = getDate();
					String content = GsonUtils.toJson(shareRank);
					SignShareManager.shareSign(v, SigninRankActivity.this, 6, headUrl, title, text, content);
				}

			}
			// moreMenuUI is never null here, because this listener is only attached to that menu.
			moreMenuUI.dismiss();
		}
	};


	private String getDate() {
		String date;
		if (TextUtils.isEmpty(createDate)) {
			// Calendar months are zero-based, hence the +1; the parts have no zero padding, so the
			// result looks like year.month.day.
			date = Calendar.getInstance().get(Calendar.YEAR) + "." + (Calendar.getInstance().get(Calendar.MONTH) + 1) + "." + Calendar.getInstance().get(Calendar.DATE);
		}else {
			date = createDate;
			// Converts the stored "yyyy-MM-dd HH:mm:ss" string into the same dotted display form
			// that today's date gets.
			Date m = DateUtil.stringToDate(date, "yyyy-MM-dd HH:mm:ss");
			Calendar c = Calendar.getInstance();
			c.setTime(m);
			date = c.get(Calendar.YEAR) + "." + (c.get(Calendar.MONTH) + 1) + "." + c.get(Calendar.DATE);
		}
		return date;
	}
	private String get_Date() {
		String date;
		if (TextUtils.isEmpty(createDate)) {
			// Builds an unpadded "year-month-day 00:00:00" string for today; a given createDate is
			// returned unchanged.
			date = Calendar.getInstance().get(Calendar.YEAR) + "-" + (Calendar.getInstance().get(Calendar.MONTH) + 1) + "-" + Calendar.getInstance().get(Calendar.DATE) + " " + "00:00:00";
		}else {
			date = createDate;
		}
		return date;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes every activity result on to RedirectHelper after the base class has handled it.
		RedirectHelper.handleRedirectResult(this, requestCode, resultCode, data);
	}
}
