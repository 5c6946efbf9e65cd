/*
 * An activity that hosts two LockFragment tabs, questions (position 1) and articles (position 2),
 * in a ViewPager driven by a sliding tab strip. The isMyHelp flag from the intent is passed to
 * both fragments, so both tabs query the same server. Selecting a page switches which of two
 * underline views is visible. The activity registers itself with KnowledgeActivityManager in
 * onCreate and removes itself in onDestroy.
 */
package cn.com.peltevel.fiberhome.moudle.knowledge.mylock;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.common.view.widget.SlidingTabLayout;
import cn.com.peltevel.fiberhome.moudle.knowledge.KnowledgeActivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的锁定
 */

public class MyLockActivity extends BaseActivity implements View.OnClickListener {
    private boolean isMyHelp;


    /**
     * The fragment at list index i is the one for position i + 1, and the pager adapter returns it
     * by page index.
     */
    private List<LockFragment> fragments = new ArrayList<>();
    ViewPager viewpager;
    /**
     * The pager's page count comes from this array, so its length must match the number of
     * fragments added in initView.
     */
    private static final String[] TITLE = new String[]{"问题", "文章"};

    public static void startActivity(Context context, boolean isMyHelp) {
        Intent intent = new Intent(context, MyLockActivity.class);
        intent.putExtra("isMyHelp", isMyHelp);
        context.startActivity(intent);
    }

    /**
     * Without the extra, isMyHelp is read as false in initView.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, MyLockActivity.class);
        context.startActivity(intent);
    }
    @Override
    protected int setContentViewResId() {
        return R.layout.activity_my_lock;
    }
    private View view_line_1;
    private  View view_line_2;
        @Override
    protected void initView() {
        isMyHelp = getIntent().getBooleanExtra("isMyHelp", false);
        // Clears the default left menu and puts in a single back button.
        titleView.removeAllLeftMenu(false);
        titleView.addLeftDrawableMenuWithText(this, R.drawable.ic_back_black, 20, 20, onBackClickListener);

        view_line_1 = findViewById(R.id.view_line_1);
        view_line_2 = findViewById(R.id.view_line_2);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        fragments.add(LockFragment.getInstance(1, isMyHelp));
        fragments.add(LockFragment.getInstance(2,isMyHelp));
        viewpager.setAdapter(new MyLockActivity.TabPageIndicatorAdapter(getSupportFragmentManager()));
        // With a limit of 2, both pages stay alive, so switching tabs does not recreate a fragment
        // or reload its list.
        viewpager.setOffscreenPageLimit(2);

        final SlidingTabLayout mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setCustomTabView(R.layout.tab_indicator_knowledge, android.R.id.text1);
        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.accent));
        mSlidingTabLayout.setDistributeEvenly(true);
        mSlidingTabLayout.setViewPager(viewpager);
        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return Color.RED;
            }
        });

        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 shows the first underline and page 1 the second. Until the first
                // selection, the layout's own visibility applies.
                if (position == 0) {
                    view_line_1.setVisibility(View.VISIBLE);
                    view_line_2.setVisibility(View.INVISIBLE);
                } else if (position == 1) {
                    view_line_1.setVisibility(View.INVISIBLE);
                    view_line_2.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initData() {

    }
    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Registers after super.onCreate, and onDestroy unregisters, so the manager only tracks
        // live instances.
        KnowledgeActivityManager.getInstance().onActivityCreated(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        KnowledgeActivityManager.getInstance().onActivityDestroyed(this);
    }
    /**
     * FragmentPagerAdapter calls getItem only when a page has no fragment yet, and here it returns
     * the instance built in initView.
     */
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
            // The modulo keeps any position inside the two titles.
            return TITLE[position % TITLE.length];
        }

        @Override
        public int getCount() {
            return TITLE.length;
        }
    }
    @Override
    public void onClick(View v) {

    }
}
