/*
 * Shows sign-in statistics as one tab per group, each tab a QuanziSignFragment built for the same
 * createDate and mode. With a groupId extra a single tab is built at once; without one, the group
 * list is fetched first and the tabs are built from the response. groupName and groupId start at
 * the first group and follow page selection, though getPageTitle also overwrites groupId. The
 * title-bar menu's export and share act on those fields and on createDate. Like the history
 * screen, it registers with SignActivityManager and forwards activity results to RedirectHelper.
 */
package cn.com.peltevel.fiberhome.moudle.signin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.view.widget.SlidingTabLayout;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.QuanziSignRequest;
import cn.com.peltevel.fiberhome.http.response.QuanziSignResponse;
import cn.com.peltevel.fiberhome.im.redirect.RedirectHelper;
import cn.com.peltevel.fiberhome.moudle.knowledge.KnowledgeMoreMenuUI;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.opensource.view.StatusBarCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class QuanziSignStatisticsActivity extends BaseActivity {

    private SlidingTabLayout slidingTabLayout;
    private ViewPager viewpager;
    /**
     * Groups shown as tabs; requestData replaces the whole list with the server's list or with a
     * one-entry fallback.
     */
    private List<QuanziSignResponse.GroupInfo> listGroupInfo = new ArrayList<>();
    /**
     * One fragment per listGroupInfo entry in the same order, which getItem relies on when
     * indexing by tab position.
     */
    private List<QuanziSignFragment> fragments = new ArrayList<>();
    private boolean isGroup = true; // 是否群 如果为true为群签到，如果是false为个人签到
    private KnowledgeMoreMenuUI moreMenuUI;
    private String groupName, groupId;
    private String createDate;
    private boolean isShare;
    private boolean isHideTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SignActivityManager.getInstance().onActivityCreated(this);
        StatusBarCompat.setTitleStatus(this, titleView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SignActivityManager.getInstance().onActivityDestroyed(this);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_quanzi_signin_statistics;
    }

    @Override
    protected void initView() {
        slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
    }

    @Override
    protected void initData() {
        groupId = getIntent().getStringExtra("groupId");
        groupName = getIntent().getStringExtra("groupName");
        createDate = getIntent().getStringExtra("createDate");
        isGroup = getIntent().getBooleanExtra("isGroup", true);
        isShare = getIntent().getBooleanExtra("isShare", false);
        isHideTab = getIntent().getBooleanExtra("isHideTab", false);
        // Only null is replaced by the current time in "yyyy-MM-dd HH:mm:ss" form; an empty extra
        // is kept as is.
        if (createDate == null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            createDate = sdf.format(new Date());
        }
        // Only group screens opened normally get the menu; personal or shared screens have none.
        if (isGroup && !isShare) {
            titleView.addRightDrawableMenu(this, R.drawable.ic_menu_black, 20, 20,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showMoreMenuUI();
                        }
                    });
        }
        // Without a group id the group list must come from the server; with one, that group alone
        // becomes the single tab.
        if (TextUtils.isEmpty(groupId)) {
            requestData();
        } else {
            listGroupInfo.add(new QuanziSignResponse.GroupInfo(groupName, groupId));
            if (listGroupInfo != null && listGroupInfo.size() > 0) {
                initViewpager();
            }
        }
    }

    /**
     * Asks the server for the groups of createDate; tabs are built only in onSuccess, after the
     * response arrives.
     */
    private void requestData() {
        QuanziSignRequest request = new QuanziSignRequest();
        if (!TextUtils.isEmpty(groupId)) {
            request.groupId = "" + groupId;
        }
        request.createDate = createDate;
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_huanxin, false);
        yqNetWork.postRequest(true, true, request, new YQNetCallBack<QuanziSignResponse>() {
            @Override
            public void onSuccess(QuanziSignResponse response) {
                // A null resultMap builds no tabs, so the pager stays without an adapter.
                if (response.resultMap != null) {
                    listGroupInfo = response.resultMap.groupInfo;
                    if (listGroupInfo != null && listGroupInfo.size() > 0) {
                        // The tab strip is made visible only when the server supplied at least one
                        // group.
                        slidingTabLayout.setVisibility(View.VISIBLE);
                        initViewpager();
                    } else {
                        // An empty or missing server list falls back to one tab built from the
                        // intent's groupName and groupId.
                        listGroupInfo = new ArrayList<>();
                        listGroupInfo.add(new QuanziSignResponse.GroupInfo(groupName, groupId));
                        initViewpager();
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                // Errors get only the base handling; no tabs are built.
                super.onError(code, message);
            }

            @Override
            public void onFinish() {
                // Closes the loading dialog after both success and error.
                dismissLoadingDialog();
            }

            @Override
            public QuanziSignResponse parse(String jsonStr) {
                Log.i("TAG", "jsonStr = " + jsonStr);
                return GsonUtils.fromJson(jsonStr, QuanziSignResponse.class);
            }
        });
    }

    /**
     * 初始化viewpager
     */
    public void initViewpager() {
        // Each call appends one fragment per group to fragments, which the adapter indexes by
        // position.
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        // Keeps one page on each side of the current one alive.
        viewpager.setOffscreenPageLimit(1);
        for (QuanziSignResponse.GroupInfo info : listGroupInfo) {
            fragments.add(QuanziSignFragment.getInstance(info.id, info.name, createDate, isGroup, isShare));
        }
        FragmentPagerAdapter pagerAdapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
        viewpager.setAdapter(pagerAdapter);
        slidingTabLayout.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
        slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.accent));
        slidingTabLayout.setDistributeEvenly(false);
        slidingTabLayout.setViewPager(viewpager);
        // Export and share start out targeting the first tab's group until a page is selected.
        this.groupName = listGroupInfo.get(0).name;
        this.groupId = listGroupInfo.get(0).id;
        slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                // Every tab gets the same opaque red ARGB indicator, whatever its position.
                return 0xFFFF0000;
            }
        });
        slidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the menu's target group in step with the visible tab; since getCount is
                // the list size, position is below it and the modulo leaves it unchanged.
                groupName = listGroupInfo.get(position % listGroupInfo.size()).name;
                groupId = listGroupInfo.get(position % listGroupInfo.size()).id;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 显示更多菜单项
     */
    public void showMoreMenuUI() {
        // The menu is built once and reused; export is switched on again before every show.
        if (moreMenuUI == null)
            moreMenuUI = new KnowledgeMoreMenuUI(this, false, mMoreMenuClickListener);
        moreMenuUI.setShowExport(true);
        moreMenuUI.show();
    }

    private View.OnClickListener mMoreMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.lay_knowledge_menu_export) {
                // Appending "" turns groupId into a string for the export call.
                SignShareManager.export(QuanziSignStatisticsActivity.this, createDate, 4, groupId + "");
            } else {
                String title = "圈签到统计";
                // Calendar months start at 0, so a createDate in March gives MONTH 2 and the text
                // shows 3.
                String content = groupName + "圈" + (getCalendar().get(Calendar.MONTH) + 1) + "月" + getCalendar().get(Calendar.DAY_OF_MONTH) + "日签到统计,快来看看哦";
                ShareQuanSignInfo info = new ShareQuanSignInfo();
                // Unlike the history screen, this payload also carries groupName.
                info.createDate = createDate;
                info.groupName = groupName;
                info.groupId = groupId;
                String json = GsonUtils.toJson(info);
                String imgUrl = MyApplication.getApplication().getUserInfo().getTxpic();
                SignShareManager.shareSign(view, QuanziSignStatisticsActivity.this, 7, imgUrl, title, content, json);
            }
            // The menu closes after either action.
            moreMenuUI.dismiss();
        }
    };

    /**
     * Maps pager positions to the prebuilt fragments and the group names shown as tab titles.
     */
    class TabPageIndicatorAdapter extends FragmentPagerAdapter {

        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the fragment made for this position in initViewpager, so fragments and
            // listGroupInfo must stay the same length.
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Besides giving the title, this stores the titled tab's id in groupId, which export
            // and share then read.
            groupId = listGroupInfo.get(position % listGroupInfo.size()).id;
            return listGroupInfo.get(position % listGroupInfo.size()).name;
        }

        @Override
        public int getCount() {
            // One tab per group.
            return listGroupInfo.size();
        }
    }

    /**
     * Parses createDate with the same pattern it was built from; if parsing fails, the stack trace
     * is printed and the calendar keeps the current time.
     */
    private Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = sdf.parse(createDate);
            calendar.setTime(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return calendar;
    }

    /**
     * Share payload that Gson turns into JSON; the history screen fills only createDate and
     * groupId.
     */
    public static class ShareQuanSignInfo {
        public String createDate;
        public String groupId;
        public String groupName;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the base class first, then to RedirectHelper.
        RedirectHelper.handleRedirectResult(this, requestCode, resultCode, data);
    }
}
