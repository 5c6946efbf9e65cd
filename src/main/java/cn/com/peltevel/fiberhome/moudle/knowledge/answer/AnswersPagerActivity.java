/*
 * Hosts three QuestionListFragment tabs, built with indices 0, 1 and 2 and the isMyHelp extra, in
 * a ViewPager linked to a SlidingTabLayout. The tab strip takes its labels from TITLE through
 * getPageTitle. When a page is selected, only the underline view for that position is shown and
 * the other two are hidden. The screen registers with KnowledgeActivityManager in onCreate and
 * unregisters in onDestroy.
 */
package cn.com.peltevel.fiberhome.moudle.knowledge.answer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.common.view.widget.SlidingTabLayout;
import cn.com.peltevel.fiberhome.moudle.knowledge.KnowledgeActivityManager;

import java.util.ArrayList;
import java.util.List;

public class AnswersPagerActivity extends BaseActivity {
    /**
     * Tab labels by position; getPageTitle indexes this array directly, so it must have at least
     * as many entries as fragments.
     */
    private static final String[] TITLE = {"最新", "最热", "推荐"};

    private View view_line_1, view_line_2, view_line_3;
    private ViewPager viewpager;
    /**
     * Filled once in initView; the adapter returns these same instances instead of creating a
     * fragment per position.
     */
    private List<Fragment> fragments = new ArrayList<>();

    private boolean isMyHelp;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_answer_pager;
    }

    @Override
    protected void initView() {
        isMyHelp = getIntent().getBooleanExtra("isMyHelp", false);
        titleView.removeAllLeftMenu(false);
        titleView.addLeftDrawableMenuWithText(this, R.drawable.ic_back_black, 20, 20, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        view_line_1 = findViewById(R.id.view_line_1);
        view_line_2 = findViewById(R.id.view_line_2);
        view_line_3 = findViewById(R.id.view_line_3);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        // With three pages, a limit of 2 keeps every fragment alive whichever tab is shown.
        viewpager.setOffscreenPageLimit(2);
        fragments.add(QuestionListFragment.buildFragment(0, isMyHelp));
        fragments.add(QuestionListFragment.buildFragment(1, isMyHelp));
        fragments.add(QuestionListFragment.buildFragment(2, isMyHelp));
        FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLE[position];
            }
        };
        viewpager.setAdapter(pagerAdapter);
        SlidingTabLayout slidingTabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        slidingTabs.setCustomTabView(R.layout.tab_indicator_knowledge, android.R.id.text1);
        slidingTabs.setSelectedIndicatorColors(getResources().getColor(R.color.accent));
        slidingTabs.setDistributeEvenly(true);
        slidingTabs.setViewPager(viewpager);
        slidingTabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return Color.RED;
            }
        });
        // Attached to the tab layout rather than the pager; positions other than 0, 1 and 2 leave
        // the underlines unchanged.
        slidingTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    view_line_1.setVisibility(View.VISIBLE);
                    view_line_2.setVisibility(View.INVISIBLE);
                    view_line_3.setVisibility(View.INVISIBLE);
                } else if (position == 1) {
                    view_line_1.setVisibility(View.INVISIBLE);
                    view_line_2.setVisibility(View.VISIBLE);
                    view_line_3.setVisibility(View.INVISIBLE);
                } else if (position == 2) {
                    view_line_1.setVisibility(View.INVISIBLE);
                    view_line_2.setVisibility(View.INVISIBLE);
                    view_line_3.setVisibility(View.VISIBLE);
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
        KnowledgeActivityManager.getInstance().onActivityCreated(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KnowledgeActivityManager.getInstance().onActivityDestroyed(this);
    }

    /**
     * Sends no isMyHelp extra, so initView reads it as false; a null context does nothing.
     */
    public static void toActivity(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, AnswersPagerActivity.class);
            context.startActivity(intent);
        }
    }
}
