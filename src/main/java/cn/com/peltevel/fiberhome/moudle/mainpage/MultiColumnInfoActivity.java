/*
 * Shows news categories as a horizontal strip of radio-button tabs above a ViewPager that has one
 * page per category. initView reads menuId and the title from the launching intent and sets up the
 * pager with an empty adapter. initData reads companyType and posts a Request155, and a successful
 * response fills the adapter and builds the tabs. Tabs and pages are linked by id: each tab's id
 * is _id plus its index, so checking a tab moves the pager and selecting a page clicks its tab.
 * The adapter caches page views by category id, passes on font-size changes and news refresh
 * events, and clears its cache when the activity is destroyed.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.common.Font.FontSizeManager;
import cn.com.peltevel.fiberhome.common.view.CustomTouchLinearLayout;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request155;
import cn.com.peltevel.fiberhome.http.response.Response155;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.party.PartyMemberWorldBaseView;
import cn.com.peltevel.fiberhome.moudle.party.PartyMemberWorldInformationView;
import cn.com.peltevel.fiberhome.moudle.subcompany.SubCompanyInfoListActivity;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiColumnInfoActivity extends BaseActivity {

    /**
     * Base id for the tab radio buttons: the tab at index 2 gets 2002, and subtracting _id turns a
     * checked id back into the page index.
     */
    private int _id = 2000;

    //新闻顶部滚动导航条+ViewPager
    private HorizontalScrollView mHorizontalScrollView;
    private ViewPager mViewPager;
    private PartyPagerAdapter myPagerAdapter;
    private RadioGroup myRadioGroup;
    private int mHorizontalPadding;//最前和最后颗rdo的左右边距
    private int mMinChildHorizontalSpacing;//子项最小自距，int
    private RadioButton oldRadioBtnButton;//保存上次点击的那项


    private long menuId;
    private boolean initedRadioGroupWidth = false;
    private String companyType;
    private CustomTouchLinearLayout rootLay;

    @Override
    protected int setContentViewResId() {
        // Event registration is turned on before the layout id is returned; onEventMainThread at
        // the bottom handles the incoming events.
        setRegisterEvent(true);
        return R.layout.activity_multi_column_info;
    }

    @Override
    protected void initView() {
        // The cast to int drops any fraction of the pixel size.
        mHorizontalPadding = (int) context.getResources().getDimension(R.dimen.info_multi_column_horizontal_padding);
        mMinChildHorizontalSpacing = (int) context.getResources().getDimension(R.dimen.info_multi_column_min_horizontal_spacing);
        rootLay = (CustomTouchLinearLayout) this.getViewById(R.id.root_lay);
        //1.设置滚动rdo
        mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
        //2.设置ViewPager
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
        addLeftReturnMenu();
        // getExtras() must be non-null, so the launching intent has to carry extras; a missing
        // menuId reads as 0.
        menuId = getIntent().getExtras().getLong("menuId");
        String title = getIntent().getStringExtra("titleName");
        if (!TextUtils.isEmpty(title)) {
            titleView.setTitle(title);
        }
        try {
            mHorizontalScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every touch event dispatched through the root layout is also handed to FontSizeManager.
        rootLay.addDispatchHook(new CustomTouchLinearLayout.IDispatchHook() {
            @Override
            public void dispatchHookCallback(MotionEvent ev) {
                FontSizeManager.getIns().changeEvent(ev);
            }
        });
        // The adapter starts with no channel list, so the pager shows zero pages until the request
        // succeeds.
        initViewPager();
    }

    @Override
    protected void initData() {
        // Sent in the request as-is, so a missing extra leaves companyType null.
        companyType = getIntent().getStringExtra("companyType");
        this.getPartyCategoryData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myPagerAdapter != null) {
            // Releases every cached page view, not only the ones currently attached.
            myPagerAdapter.clearViewerPager();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered while the screen is resumed and removed in onPause, so size callbacks arrive
        // only while it is resumed.
        FontSizeManager.getIns().registerCb(sizeChangeCb);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FontSizeManager.getIns().unRegisterCb(sizeChangeCb);
    }

    private FontSizeManager.SizeChangeCb sizeChangeCb = new FontSizeManager.SizeChangeCb() {
        @Override
        public void sizeChanged(int size) {
            if (myPagerAdapter != null) {
                // Refreshes every cached page's list before showing the hint; when the size did
                // not change, only the hint is shown.
                myPagerAdapter.refreshAllPage();
            }
            FontSizeManager.getIns().showPopHint(context, rootLay);
        }

        @Override
        public void sizeNotChanged() {
            FontSizeManager.getIns().showPopHint(context, rootLay);
        }
    };


    private void getPartyCategoryData() {
        Request155 req = new Request155();
        req.menuId = menuId;
        req.companyType = companyType;
        showLoadingDialog();
        MyHttpUtils.post(true, true, context, Servers.server_network_newsactivity, GsonUtils.toJson(req), new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                // The loading dialog is closed first, so it goes away whether or not the response
                // parses.
                MultiColumnInfoActivity.this.dismissLoadingDialog();
                if (result != null) {
                    Response155 resp = GsonUtils.fromJson(result, Response155.class);
                    if (resp != null) {
                        if (resp.code == 0) {
                            // The channel list reaches the adapter before the tabs are built from
                            // the same list, so tab indices match page positions.
                            myPagerAdapter.setChannelList(resp.resultMap.categoryList);
                            initTabColumn(resp.resultMap.categoryList);
                        } else {
                            // A non-zero code shows the server message through the application
                            // context; a null result or unparsable response does nothing beyond
                            // closing the dialog.
                            Toast.makeText(MyApplication.getApplication(), resp.message, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }

    private void initTabColumn(List<Response155.CategoryItem> userChannelList) {
        // The radio group is looked up only here, so the page listener set in initViewPager relies
        // on this method having run.
        myRadioGroup = (RadioGroup) findViewById(R.id.lay);

        LinearLayout.LayoutParams chilLayoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

        RadioButton radio;
        int i = 0;
        int radioCount = userChannelList.size();
        // Builds one tab per category in list order; an empty list adds no tabs.
        for (Response155.CategoryItem item : userChannelList) {
            radio = new RadioButton(context);
            radio.setButtonDrawable(android.R.color.transparent);//去掉单选按扭图标
            radio.setTextColor(getResources().getColorStateList(R.color.top_category_scroll_text_color_day));
            radio.setGravity(Gravity.CENTER_VERTICAL);
            radio.setId(_id + i);
            //设置rdo上的text
            radio.setText(item.name);
            // Unchecked tabs render at 14sp, and the checked one is scaled by 1.286, about 18sp on
            // screen.
            radio.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            setRadioButtonTextProperty(radio, i == 0);

            //第一个的左边距与末尾一个的右边距使用mHorizontalPadding
            if (i == 0) {
                //第一个rdo,默认选中
                radio.setChecked(true);
                oldRadioBtnButton = radio;
                // With a single category this branch wins, so that tab gets mHorizontalPadding
                // only on its left.
                radio.setPadding(mHorizontalPadding, 0, mMinChildHorizontalSpacing, 0);
                //缩放效果
                radio.setScaleX(1.286f);
                radio.setScaleY(1.286f);
            } else if (i == (radioCount - 1)) {
                //最后一个rdo
                radio.setPadding(mMinChildHorizontalSpacing, 0, mHorizontalPadding, 0);//单位:px
            } else {
                //均匀间距
                radio.setPadding(mMinChildHorizontalSpacing, 0, mMinChildHorizontalSpacing, 0);
            }
            radio.setLayoutParams(chilLayoutParam);
            myRadioGroup.addView(radio);
            i++;
        }

        myRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The tab just checked; the previous tab is reset below before oldRadioBtnButton
                // is replaced.
                RadioButton rb = (RadioButton) myRadioGroup.findViewById(checkedId);

                //将之前选中的Rdo变正常状态
                oldRadioBtnButton.setScaleX(1.0f);
                oldRadioBtnButton.setScaleY(1.0f);
                setRadioButtonTextProperty(oldRadioBtnButton, false);
                ///更新选中
                oldRadioBtnButton = rb;
                //更新viewpager
                int currentPos = checkedId - _id;
                // Resumes the cached view for that page, if there is one, before the pager moves.
                myPagerAdapter.setCurrentItem(currentPos);
                rb.setScaleX(1.286f);
                rb.setScaleY(1.286f);
                setRadioButtonTextProperty(rb, true);
                //中间位置没有完全被屏幕包括的rdo要做平滑移动处理
                int currentCheckedRadioLeft = rb.getLeft();
                // Scrolls so the checked tab's left edge lands rdo2 pixels from the strip's left
                // edge; HorizontalScrollView clamps the target at both ends.
                mHorizontalScrollView.smoothScrollTo(currentCheckedRadioLeft
                        - (int) getResources().getDimension(R.dimen.rdo2), 0);
                mViewPager.setCurrentItem(currentPos);

            }
        });
    }

    /**
     * Only the text color changes here; the callers set the scale separately.
     */
    private void setRadioButtonTextProperty(RadioButton radio, boolean isChecked) {
        if (isChecked) {
            radio.setTextColor(Color.parseColor("#D70000"));
        } else {
            radio.setTextColor(Color.parseColor("#333333"));
        }
    }


    private void initViewPager() {
        //设置监听器
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //页面切换时同步选中对应的rdo
                RadioButton radioButton = (RadioButton) myRadioGroup.findViewById(position + _id);
                // Clicking the tab runs the same path as a tap, so scale, color and scroll
                // position also follow swipes.
                radioButton.performClick();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Keeps one page attached on each side of the current one.
        mViewPager.setOffscreenPageLimit(1);//缓存1个页面
        myPagerAdapter = new PartyPagerAdapter(context);
        mViewPager.setAdapter(myPagerAdapter);
    }

    static class PartyPagerAdapter extends PagerAdapter {

        private List<Response155.CategoryItem> channelItemList;//所有频道数据
        /**
         * Keyed by "ci#" plus the category id; entries remain after their view leaves the pager,
         * so revisiting a page reuses its view.
         */
        private Map<String, PartyMemberWorldBaseView> viewCaches = new HashMap<String, PartyMemberWorldBaseView>();
        private Context mContext;

        public PartyPagerAdapter(Context ctx) {
            this.mContext = ctx;
        }

        @Override
        public int getCount() {
            // Zero until setChannelList supplies a list.
            return channelItemList != null ? channelItemList.size() : 0;
        }

        public Response155.CategoryItem getItem(int position) {
            return channelItemList != null ? channelItemList.get(position) : null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Reuses the cached view for this category or creates one, and initData runs on every
            // instantiation, whether the view is new or cached.
            Response155.CategoryItem ci = channelItemList.get(position);
            String tag = "ci#" + ci.id;
            PartyMemberWorldBaseView temp = viewCaches.get(tag);
            if (temp == null) {
                temp = new PartyMemberWorldInformationView(mContext, ci.id, ci.type);
                viewCaches.put(tag, temp);
            }
            temp.initData();
            View mView = temp.getContentView();
            // destroyItem finds this view again through this tag.
            mView.setTag("ci#" + ci.id);
            container.addView(mView);
            return mView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Skips positions beyond a list that was replaced by a shorter one; a removed view is
            // only detached and stays in viewCaches.
            if (position < channelItemList.size()) {
                Response155.CategoryItem ci = channelItemList.get(position);
                String tag = "ci#" + ci.id;
                View mView = container.findViewWithTag(tag);
                if (mView != null) {
                    container.removeView(mView);
                }
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as its key.
            return view == o;
        }

        /**
         * 切换到指定位置时恢复已缓存的对应页面
         *
         * @param currentSelectedPos 联动时的位置
         */
        private void setCurrentItem(int currentSelectedPos) {
            // Only resumes a page that already exists; a page not yet created gets its data from
            // instantiateItem instead.
            Response155.CategoryItem ci = channelItemList.get(currentSelectedPos);
            String tag = "ci#" + ci.id;
            PartyMemberWorldBaseView temp = viewCaches.get(tag);
            if (temp != null) {
                temp.onResume();
            }
        }

        /**
         * Clears each cached page's data, then empties the map so later instantiations create new
         * views.
         */
        public void clearViewerPager() {
            Collection<PartyMemberWorldBaseView> listview = viewCaches.values();
            for (PartyMemberWorldBaseView view : listview) {
                view.clearData();
            }
            viewCaches.clear();
        }

        /**
         * Passes the reading update to every cached page, attached or not.
         */
        public void updateReadingInformatinDetailEvent(int type, String infoId, int count) {
            Collection<PartyMemberWorldBaseView> list = viewCaches.values();
            for (PartyMemberWorldBaseView view : list) {
                view.updateReadingInformatinDetailEvent(type, infoId, count);
            }
        }

        public void setChannelList(List<Response155.CategoryItem> list) {
            // The list is kept by reference, and notifyDataSetChanged makes the pager query
            // getCount again.
            channelItemList = list;
            this.notifyDataSetChanged();
        }

        public void refreshAllPage() {
            Collection<PartyMemberWorldBaseView> list = viewCaches.values();
            for (PartyMemberWorldBaseView view : list) {
                // Every cache entry is created as this type in instantiateItem, so each one is
                // refreshed.
                if (view instanceof PartyMemberWorldInformationView) {
                    ((PartyMemberWorldInformationView) view).freshList();
                }
            }
        }

        public List<Response155.CategoryItem> getChannelList() {
            return channelItemList;
        }
    }

    /**
     * 资讯刷新事件，转发给所有已缓存的页面
     */
    public void onEventMainThread(Event.RefreshNewsInfoEvent event) {
        // Events that arrive while the adapter is null are ignored.
        if (null != myPagerAdapter) {
            myPagerAdapter.updateReadingInformatinDetailEvent(event.type, event.infoId, event.count);
        }
    }
}
