/*
 * Builds the party member world screen: a horizontal strip of radio-button tabs over a ViewPager
 * of category pages. initView creates the pager and its adapter first. initData reads the intent
 * extras and posts the category request. On success, that request stores the party id and send
 * permission in static fields, starts the post and user-right requests, gives the categories to
 * the adapter and builds one tab per category. Tab and page stay in step both ways: checking a tab
 * sets the pager item, and selecting a page clicks the tab whose id is _id plus the position. A
 * font-size callback is registered only between onResume and onPause.
 */
package cn.com.peltevel.fiberhome.moudle.party;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.Font.FontSizeManager;
import cn.com.peltevel.fiberhome.common.view.CustomRadioButton;
import cn.com.peltevel.fiberhome.common.view.CustomTouchLinearLayout;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.GET_USER_RIGHT;
import cn.com.peltevel.fiberhome.http.request.Request155;
import cn.com.peltevel.fiberhome.http.request.RequestGetUserLevel;
import cn.com.peltevel.fiberhome.http.response.GetUserLevelResp;
import cn.com.peltevel.fiberhome.http.response.GetUserRightResponse;
import cn.com.peltevel.fiberhome.http.response.Response155;
import cn.com.peltevel.fiberhome.moudle.party.partyroom.bean.UserLevel;
import cn.com.peltevel.fiberhome.moudle.party.partystat.MyPartyActivity;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @function 党员世界
 */
public class PartyMemberWorldActivity extends BaseActivity {
    private int mHorizontalPadding;
    /**
     * Applied as the left and right padding of every tab button built in initTabColumn.
     */
    private int mMinChildHorizontalSpacing;
    private HorizontalScrollView mHorizontalScrollView;
    private ViewPager mViewPager;
    private PartyWorldFragmentAdapter mPagerAdapter;
    private CustomTouchLinearLayout rootLay;
    /**
     * Static, so it holds the party id from the latest category response for as long as the class
     * stays loaded.
     */
    public static String mPartyId;

    private RadioGroup myRadioGroup;
    private RadioButton oldRadioBtnButton;
    /**
     * Base id for tab buttons: button i gets _id + i, so the third category (i = 2) gets 2002, and
     * the checked-change listener turns 2002 back into page 2.
     */
    private int _id = 2000;

    /**
     * Static and reset in initData; the value read when 我的 is clicked is the one passed on, so
     * later responses are reflected.
     */
    public static boolean isCansend = false;

    /**
     * Holds the tab buttons in category order so the checked-change listener can restyle all of
     * them.
     */
    private ArrayList<CustomRadioButton> radioButtonList = new ArrayList<>();
    /**
     * Stays null until getPostList receives a non-empty post list; it then holds the first post.
     */
    public UserLevel userLevel;
    private LinearLayout layout;
    private String companyType;
    private long menuId;

    /**
     * Receives font-size results from FontSizeManager; the task list and party structure pages are
     * left alone, while any other current page gets its pagers refreshed on a change, and a hint
     * on both outcomes.
     */
    private FontSizeManager.SizeChangeCb sizeChangeCb = new FontSizeManager.SizeChangeCb() {
        @Override
        public void sizeChanged(int size) {
            // The current page's fragment is taken from the adapter by the pager's current index.
            Fragment currentFragment = mPagerAdapter.getItem(mViewPager.getCurrentItem());
            if (!(currentFragment instanceof TaskListFragment) && !(currentFragment instanceof PartyStructureFragment)) {
                if (mPagerAdapter != null) {
                    mPagerAdapter.freshAllPagers();
                }
                FontSizeManager.getIns().showPopHint(PartyMemberWorldActivity.this, rootLay);
            }
        }

        @Override
        public void sizeNotChanged() {
            Fragment currentFragment = mPagerAdapter.getItem(mViewPager.getCurrentItem());
            if (!(currentFragment instanceof TaskListFragment) && !(currentFragment instanceof PartyStructureFragment)) {
                FontSizeManager.getIns().showPopHint(PartyMemberWorldActivity.this, rootLay);
            }
        }
    };

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_party_member_world;
    }

    @Override
    protected void initView() {

        // Dimensions are converted to pixels and truncated to int.
        mHorizontalPadding = (int) context.getResources().getDimension(R.dimen.info_multi_column_horizontal_padding);
        mMinChildHorizontalSpacing = (int) context.getResources().getDimension(R.dimen.info_multi_column_min_horizontal_spacing);
        rootLay = (CustomTouchLinearLayout) getViewById(R.id.root_lay);

        mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);

        addLeftReturnMenu();

        try {
            //可以去除不能滑动边缘的荧光效果
            mHorizontalScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every touch event seen by the root layout is handed to FontSizeManager.changeEvent.
        rootLay.addDispatchHook(new CustomTouchLinearLayout.IDispatchHook() {
            @Override
            public void dispatchHookCallback(MotionEvent ev) {
                FontSizeManager.getIns().changeEvent(ev);
            }
        });
        // The adapter must exist before the category response arrives, because the success
        // callback writes the category list straight into mPagerAdapter.
        initViewPager();
    }

    @Override
    protected void initData() {
        companyType = getIntent().getStringExtra("companyType");
        // menuId is sent in the category request to choose the columns shown.
        menuId = getIntent().getExtras().getLong("menuId");
        String title = getIntent().getStringExtra("titleName");
        // A non-empty titleName from the intent replaces the title; otherwise the existing one
        // stays.
        if (!TextUtils.isEmpty(title)){
            titleView.setTitle(title);
        }
        // Reset because the static value may still hold what an earlier instance received.
        isCansend = false;
        getPartyCategoryData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while in the foreground; the callback touches this activity's pager and
        // root layout.
        FontSizeManager.getIns().registerCb(sizeChangeCb);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FontSizeManager.getIns().unRegisterCb(sizeChangeCb);
    }

    public void setPost(UserLevel post){
        this.userLevel = post;
        // post must not be null here, because its full name is read for the log line.
        Log.e("userLevel",userLevel.getFullname());
    }

    /**
     * 获取党员世界栏目
     */
    private void getPartyCategoryData() {
        Request155 req = new Request155();
        req.menuId = menuId;
        req.userId = userId;
        req.companyType = companyType;
        // The dialog is dismissed as soon as a response string arrives, before it is parsed.
        showLoadingDialog();
        MyHttpUtils.post(true, true, context, Servers.server_network_newsactivity, GsonUtils.toJson(req), new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                if (result != null) {
                    Response155 resp = GsonUtils.fromJson(result, Response155.class);
                    if (resp != null) {
                        // Only code 0 fills the screen; any other code shows the server message as
                        // a toast.
                        if (resp.code == 0) {
                            mPartyId = resp.resultMap.partyId;
                            isCansend = resp.resultMap.isCanSend;
                            // 请求获取党员身份
                            getPostList();
                            getUserRight();
                            // The adapter gets the list before the tabs are built, so tab i and
                            // page i refer to the same category item.
                            mPagerAdapter.setCategoryItems(resp.resultMap.categoryList);
                            initTabColumn(resp.resultMap.categoryList);
                        } else {
                            Toast.makeText(MyApplication.getApplication(), resp.message, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }

    private void getPostList() {
        RequestGetUserLevel request = new RequestGetUserLevel();
        String reqStr = GsonUtils.toJson(request);//共有字段转json
        MyHttpUtils.post(true, true, context, Servers.server_network_taskTX, reqStr, new MyHttpUtils.RequestCallback() {//联网请求数据
            @Override
            public void success(String result) {
                if (result != null) {
                    GetUserLevelResp resp = GsonUtils.fromJson(result, GetUserLevelResp.class);
                    // Entries are turned into UserLevel objects only when the code is 0 and
                    // resultMap is present.
                    if (resp.code ==0 && resp.resultMap != null) {//数据数据解析显示
                        List<GetUserLevelResp.ResultMapBean.PostInfoBean> list = resp.resultMap.postInfo;
                        if(list != null && !list.isEmpty()) {
                            List<UserLevel> levels = new ArrayList<UserLevel>(list.size());
                            for (int i = 0; i < list.size(); i++) {
                                GetUserLevelResp.ResultMapBean.PostInfoBean bean = list.get(i);
                                UserLevel userLevel = new UserLevel();
                                // Ids are 1-based and only the first entry is marked checked:
                                // three posts become ids 1, 2, 3 with id 1 checked.
                                userLevel.setId(i + 1);
                                userLevel.checked = i == 0;
                                // The display name joins full name and post name with no
                                // separator, e.g. fullname "A" and postname "B" give "AB".
                                userLevel.setName(bean.fullname + bean.postname);
                                userLevel.setPostName(bean.postname);
                                userLevel.setFullname(bean.fullname);
                                userLevel.setLevel(bean.level);
                                userLevel.setPartyid(bean.partyid);
                                userLevel.setTotalName(bean.totalName);
                                userLevel.setTwoLevelName(bean.twoLevelName + bean.postname);
                                levels.add(userLevel);
                            }
                            // Only the first level is kept; the built list goes nowhere else.
                            setPost(levels.get(0));
                        }
                    }
                }
            }
        });

    }

    private void getUserRight(){
        final GET_USER_RIGHT req = new GET_USER_RIGHT();
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_taskTX, false);
        yqNetWork.postRequest(true, true, req, new YQNetCallBack<GetUserRightResponse>() {
            @Override
            public void onSuccess(final GetUserRightResponse result) {
                if (result != null && result.resultMap != null) {
                        // The 我的 button is added only when the right data is present and the
                        // session reports enterCompany().
                        if(UserSession.session().enterCompany()){

                            titleView.addRightText(PartyMemberWorldActivity.this, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Bundle mBundle = new Bundle();
                                    mBundle.putBoolean("isCansend",isCansend);
                                    if(userLevel != null){
                                        // The post is added only when getPostList has already set
                                        // it; otherwise the bundle carries just isCansend.
                                        mBundle.putSerializable("post",userLevel);
                                    }
                                    // isNew == 1 opens MyPartyActivity; any other value opens
                                    // MyPartyInfoActivity.
                                    IntentUtil.goToActivity(context,result.resultMap.isNew == 1?MyPartyActivity.class:
                                            MyPartyInfoActivity.class,mBundle);
                                }
                            },"我的");
                        }
                }
            }
            @Override
            public GetUserRightResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr,GetUserRightResponse.class);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * 初始化栏目
     */
    private void initTabColumn(List<Response155.CategoryItem> userChannelList) {
        myRadioGroup = (RadioGroup) findViewById(R.id.lay);
        // A single LayoutParams instance is shared by every tab: wrap-content width and full
        // height.
        LinearLayout.LayoutParams chilLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        for (int i = 0, len = userChannelList.size(); i < len; i++) {
            Response155.CategoryItem channelItem = userChannelList.get(i);
            CustomRadioButton radio = new CustomRadioButton(context);
            // A transparent button drawable hides the radio circle, so only the text shows.
            radio.setButtonDrawable(android.R.color.transparent);
            radio.setTextColor(getResources().getColorStateList(R.color.top_category_scroll_text_color_day));
            radio.setGravity(Gravity.CENTER);
            radio.setId(_id + i);
            radio.setText(channelItem.name);
            radio.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            radio.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // Colors the first tab red and the others dark gray, overriding the color state list
            // set above.
            setRadioButtonTextProperty(radio, i == 0 ? true : false);

            radio.setPadding(mMinChildHorizontalSpacing, 0, mMinChildHorizontalSpacing, 0);
            // The first tab is given the checked styling by hand: the listener is attached after
            // this loop, so this setChecked does not trigger it.
            if (i == 0) {
                radio.setChecked(true);
                oldRadioBtnButton = radio;
                // 放大
                radio.setTextSize(18);
                radio.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                radio.setLine(true);
            }
            radio.setLayoutParams(chilLayoutParam);
            radioButtonList.add(radio);
            myRadioGroup.addView(radio);
        }

        // Runs for user taps and for performClick from onPageSelected; it restyles the tabs,
        // scrolls the strip and moves the pager.
        myRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int checkedId) {
                for (CustomRadioButton rb : radioButtonList) {
                    // Unchecked tabs drop to 16 sp, normal weight and no line; the checked one
                    // gets bold and its line.
                    if (rb.getId() != checkedId) {
                        rb.setTextSize(16);
                        rb.setLine(false);
                        rb.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    } else {
                        rb.setLine(true);
                        rb.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    }
                }

                RadioButton rb = (RadioButton) myRadioGroup.findViewById(checkedId);
                // 恢复原状
                oldRadioBtnButton.setScaleX(1.0f);
                oldRadioBtnButton.setScaleY(1.0f);
                setRadioButtonTextProperty(oldRadioBtnButton, false);

                oldRadioBtnButton = rb;
                int currentPos = checkedId - _id;
                // 放大
                rb.setTextSize(18);

                setRadioButtonTextProperty(rb, true);

                int currentCheckedRadioLeft = rb.getLeft();

                /******* 滚动title到指定位置 ********/
                mHorizontalScrollView.smoothScrollTo(currentCheckedRadioLeft - (int) getResources().getDimension(R.dimen.rdo2), 0);
                // A tap selects the matching page; when called from onPageSelected the page is
                // already current, so ViewPager does not dispatch onPageSelected again and the two
                // listeners do not loop.
                mViewPager.setCurrentItem(currentPos);
            }
        });
    }

    /**
     * Sets a fixed red for the selected tab and dark gray otherwise; the same call is used when
     * building tabs and on every check change.
     */
    private void setRadioButtonTextProperty(RadioButton radio, boolean selected) {
        if (selected) {
            radio.setTextColor(Color.parseColor("#D70000"));
        } else {
            radio.setTextColor(Color.parseColor("#333333"));
        }
    }

    /**
     * 初始化viewpager
     */
    private void initViewPager() {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int positon) {
                // Finds the tab by the same id scheme (_id + position) and clicks it, which routes
                // a swipe through the checked-change listener; this relies on myRadioGroup having
                // been built.
                RadioButton radioButton = (RadioButton) myRadioGroup.findViewById(_id + positon);
                radioButton.performClick();
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // Keeps one page on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(1);

        mPagerAdapter = new PartyWorldFragmentAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setCurrentItem(0);
    }

}
