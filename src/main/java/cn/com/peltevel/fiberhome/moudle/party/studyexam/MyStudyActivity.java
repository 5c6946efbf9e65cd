/*
 * Shows a two-tab screen of the user's study or exam tasks, chosen by the int extra "type": 1
 * gives study tabs and any other value gives exam tabs. initViewPager creates the ViewPager
 * adapter, then getPartyCategoryData builds two fixed category items, passes them to the adapter
 * and creates one RedRadioButton per item. Tab ids are _id plus the page index, so a tab and its
 * page convert into each other by adding or subtracting _id. Listeners on both sides keep the tabs
 * and pages in step. While resumed, the activity also receives FontSizeManager size callbacks.
 */
package cn.com.peltevel.fiberhome.moudle.party.studyexam;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.common.Font.FontSizeManager;
import cn.com.peltevel.fiberhome.common.view.CustomTouchLinearLayout;
import cn.com.peltevel.fiberhome.http.response.Response155;
import cn.com.peltevel.fiberhome.moudle.party.TaskListFragment;
import cn.com.peltevel.fiberhome.moudle.party.studynotes.NotesListActivity;
import cn.com.peltevel.fiberhome.util.IntentUtil;

import java.util.ArrayList;
import java.util.List;

public class MyStudyActivity extends BaseActivity {
    //    学习或考试类型
    private int mStudyType;

    private HorizontalScrollView mHorizontalScrollView; // Top的滑动标签容器
    public static String mPartyId;//当前党组织ID
    /**
     * Base id for the tab buttons: tab i gets id 2000 + i, and subtracting this from a checked id
     * gives the page index.
     */
    private int _id = 2000;
    /**
     * Every tab created by initTabColumn, in page order; the checked-change listener walks it to
     * move the underline.
     */
    private ArrayList<RedRadioButton> radioButtonList = new ArrayList<>();
    private int mMinChildHorizontalSpacing;
    private ViewPager mViewPager;
    /**
     * Adapter
     */
    private StudyExamFragmentAdapter mPagerAdapter;
    /**
     * The tab currently highlighted; the listener resets its scale and colour before pointing it
     * at the newly checked tab.
     */
    private RadioButton oldRadioBtnButton;
    private LinearLayout layout;
    private int mHorizontalPadding;

    private RadioGroup myRadioGroup;//栏目

    /**
     * Static, so it is shared across instances; initData resets it to false each time the screen
     * starts.
     */
    public static boolean isCansend = false;

    private CustomTouchLinearLayout rootLay;//整个activity

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_my_study;
    }

    @Override
    protected void initView() {
        mHorizontalPadding = (int) context.getResources().getDimension(R.dimen.info_multi_column_horizontal_padding);
        mMinChildHorizontalSpacing = (int) context.getResources().getDimension(R.dimen.info_multi_column_min_horizontal_spacing);

        rootLay = (CustomTouchLinearLayout) getViewById(R.id.root_lay); // 整个父容器

        mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
        mViewPager = (ViewPager) findViewById(R.id.mViewPager); // 显示全部东西

        addLeftReturnMenu();
        // The overscroll setting is wrapped so that a failure only prints a stack trace and setup
        // continues.
        try {
            // 关闭overscroll效果
            mHorizontalScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every touch event dispatched through the root layout is also passed to FontSizeManager,
        // so it receives gestures from anywhere on the screen.
        rootLay.addDispatchHook(new CustomTouchLinearLayout.IDispatchHook() {
            @Override
            public void dispatchHookCallback(MotionEvent ev) {
                FontSizeManager.getIns().changeEvent(ev);
            }
        });

        titleView.addRightText(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtil.goToActivity(MyStudyActivity.this, NotesListActivity.class);
            }
        }, "我的笔记");
        // Must run before getPartyCategoryData, because that method calls setCategoryItems on
        // mPagerAdapter, which is created here.
        initViewPager();
    }

    @Override
    protected void initData() {
        // Reads the int extra "type"; the extras bundle is expected to be present.
        mStudyType = getIntent().getExtras().getInt("type");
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
        // Registered on resume and removed on pause, so size callbacks reach the activity only
        // while it is in the foreground.
        FontSizeManager.getIns().registerCb(sizeChangeCb);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FontSizeManager.getIns().unRegisterCb(sizeChangeCb);
    }

    //====================================================头部tab：

    /**
     * @discription 获取党建专栏数据
     **/
    private void getPartyCategoryData() {

        // Builds two fixed tabs without any request. Study uses category id 24 with studyExam 1
        // (not completed) and 2 (completed); exam uses id 94 with studyExam 3 (to take) and 4
        // (taken). Both types share the same msgId.
        List<Response155.CategoryItem> categoryList = new ArrayList<>();
        if (mStudyType == 1) {
            titleView.setTitle("我的学习");
            Response155.CategoryItem categoryItem = new Response155.CategoryItem();
            categoryItem.id = 24;
            categoryItem.name = "未完成";
            categoryItem.type = 1;
            categoryItem.studyExam = 1;
            categoryItem.msgId = "PARTY_BUILDING_REMIND_LIST";
            categoryList.add(categoryItem);

            Response155.CategoryItem categoryItem2 = new Response155.CategoryItem();
            categoryItem2.id = 24;
            categoryItem2.name = "已完成";
            categoryItem2.type = 1;
            categoryItem2.studyExam = 2;
            categoryItem2.msgId = "PARTY_BUILDING_REMIND_LIST";
            categoryList.add(categoryItem2);
        } else {
            titleView.setTitle("我的考试");
            Response155.CategoryItem categoryItem = new Response155.CategoryItem();
            categoryItem.id = 94;
            categoryItem.name = "待考";
            categoryItem.type = 2;
            categoryItem.studyExam = 3;
            categoryItem.msgId = "PARTY_BUILDING_REMIND_LIST";
            categoryList.add(categoryItem);
            Response155.CategoryItem categoryItem2 = new Response155.CategoryItem();
            categoryItem2.id = 94;
            categoryItem2.name = "已考";
            categoryItem2.type = 2;
            categoryItem2.studyExam = 4;
            categoryItem2.msgId = "PARTY_BUILDING_REMIND_LIST";
            categoryList.add(categoryItem2);
        }
        //设置add category
        mPagerAdapter.setCategoryItems(categoryList);

        // Tabs are built from the same list the adapter received, so tab i and page i describe the
        // same category.
        initTabColumn(categoryList);

    }

    /**
     * 初始化头部栏目
     */
    private void initTabColumn(List<Response155.CategoryItem> userChannelList) {
        myRadioGroup = (RadioGroup) findViewById(R.id.lay);
        // One shared params object: each tab wraps its text width and fills the group's height.
        LinearLayout.LayoutParams chilLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        int radioSize = userChannelList.size();
        int i = 0;

        for (Response155.CategoryItem item : userChannelList) {
            RedRadioButton radio = new RedRadioButton(context);
            radio.setButtonDrawable(android.R.color.transparent);
            radio.setTextColor(getResources().getColorStateList(R.color.top_category_scroll_text_color_study));
            radio.setGravity(Gravity.CENTER);
            // For example, the second item gets id 2001, which the listener maps back to page 1.
            radio.setId(_id + i);
            radio.setText(item.name);
            radio.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            setRadioButtonTextProperty(radio, i == 0);
            radio.setPadding(mMinChildHorizontalSpacing, 0, mMinChildHorizontalSpacing, 0);
            // The first tab starts checked, red and underlined. It is checked before the listener
            // is attached, so this setup does not move the pager.
            if (i == 0) {
                radio.setChecked(true);
                oldRadioBtnButton = radio;
                radio.setLine(true);
            }
            radio.setLayoutParams(chilLayoutParam);

            radioButtonList.add(radio);
            myRadioGroup.addView(radio);
            i++;
        }
        // 监听
        myRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // On a check: only the checked tab keeps the underline and the others go back to 14sp.
            // The previous tab gets its scale and grey colour back, the new one turns red, the
            // strip scrolls to it, and the pager shows page checkedId minus _id.
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (RedRadioButton radioButton : radioButtonList) {
                    if (radioButton.getId() != checkedId) {
                        radioButton.setTextSize(14);
                        radioButton.setLine(false);
                    } else {
                        radioButton.setLine(true);
                    }
                }
                RadioButton rb = (RadioButton) myRadioGroup.findViewById(checkedId);
                oldRadioBtnButton.setScaleX(1);
                oldRadioBtnButton.setScaleY(1);
                setRadioButtonTextProperty(oldRadioBtnButton, false);
                // Set only after the old tab has been reset, so the next change restores this tab.
                oldRadioBtnButton = rb;

                //判断切换的是哪一个
                int currentPos = checkedId - _id;
                setRadioButtonTextProperty(rb, true);
                // 获取当前checkid的radiobutton的位置
                int currentCheckedRadioLeft = rb.getLeft();
                // Subtracting the rdo2 dimension leaves a margin to the left of the checked tab.
                // For the first tab the target is negative, and HorizontalScrollView clamps it to
                // the start.
                mHorizontalScrollView.smoothScrollTo(currentCheckedRadioLeft - (int)
                        (getResources().getDimension(R.dimen.rdo2)), 0);
                mViewPager.setCurrentItem(currentPos);
            }
        });
    }

    /**
     * 设置每个btn的属性
     */
    private void setRadioButtonTextProperty(RadioButton radio, boolean isChecked) {
        // Checked tabs use #ed5452 and others #333333; this fixed colour replaces the colour state
        // list set when the tab was created.
        if (isChecked) {
            radio.setTextColor(Color.parseColor("#ed5452"));
        } else {
            radio.setTextColor(Color.parseColor("#333333"));
        }
    }

    //====================================================中间列表 viewpager：

    /**
     * 初始化mViewPager
     */
    private void initViewPager() {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping to a page clicks the matching tab (id _id + position). That runs the
                // checked-change listener, which updates the strip and asks for the page that is
                // already showing.
                RadioButton radioButton = (RadioButton) myRadioGroup.findViewById(_id + position);
                radioButton.performClick();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mViewPager.setOffscreenPageLimit(0);

        mPagerAdapter = new StudyExamFragmentAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);

        mViewPager.setCurrentItem(0);// 手动设置第一页

    }

    //====================================================字体监听


    private FontSizeManager.SizeChangeCb sizeChangeCb = new FontSizeManager.SizeChangeCb() {
        @Override
        public void sizeChanged(int newSize) {

            // Looks up the visible page through the adapter's getItem. A TaskListFragment or
            // StudyExamFragment leads to no action; any other page refreshes all pages and then
            // shows the size hint over rootLay.
            Fragment currentFragment = mPagerAdapter.getItem(mViewPager.getCurrentItem());
            if (currentFragment instanceof TaskListFragment || currentFragment instanceof StudyExamFragment) {

            } else {
                if (mPagerAdapter != null) {
                    mPagerAdapter.freshAllPagers();
                }
                FontSizeManager.getIns().showPopHint(MyStudyActivity.this, rootLay);
            }

        }

        @Override
        public void sizeNotChanged() {
            Fragment currentFragment = mPagerAdapter.getItem(mViewPager.getCurrentItem());
            // The same split as sizeChanged, except that only the hint is shown, since the size
            // did not change.
            if (currentFragment instanceof TaskListFragment || currentFragment instanceof StudyExamFragment) {

            } else {
                FontSizeManager.getIns().showPopHint(MyStudyActivity.this, rootLay);
            }
        }
    };
}
