/*
 * Shows the user's own published content in three swipeable tabs: questions, answers and articles.
 * Each tab is a MyKnowFragment created with a type code, and the fragments live in a list that a
 * FragmentPagerAdapter serves to the ViewPager, with titles taken from TITLE. A SlidingTabLayout
 * is bound to the pager, and its page-change listener makes one of three underline views visible
 * for the selected tab. The activity registers itself with KnowledgeActivityManager in onCreate
 * and unregisters in onDestroy.
 */
package cn.com.peltevel.fiberhome.moudle.me.myknow;

import android.content.Context;
import android.content.Intent;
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
 * 发布知道界面
 */
public class MyKnowActivity extends BaseActivity implements View.OnClickListener
{

    private ViewPager viewpager;

    /**
     * Holds the pages in tab order. Its size must match TITLE's length, because the adapter takes
     * its count from TITLE but its pages from this list.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * Underline views below the three tabs; onPageSelected keeps exactly one of them visible.
     */
    private View view_line_1, view_line_2, view_line_3;

    /**
     * 跳转
     *
     * @param context 上下文
     */
    public static void startActivity(Context context)
    {
        Intent intent = new Intent(context, MyKnowActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int setContentViewResId()
    {
        return R.layout.activity_my_follow;
    }

    @Override
    protected void initView()
    {
        addLeftReturnMenu();
        titleView.setTitle("我的知道");
        view_line_1 = findViewById(R.id.view_line_1);
        view_line_2 = findViewById(R.id.view_line_2);
        view_line_3 = findViewById(R.id.view_line_3);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        // Tab order is question (1), answer (3), article (2), matching TITLE's order 问题, 回答, 文章.
        // The argument is the fragment's type code, not the page index, so page 1 holds type 3 and
        // page 2 holds type 2.
        fragments.add(MyKnowFragment.getInstance(1));
        fragments.add(MyKnowFragment.getInstance(3));
        fragments.add(MyKnowFragment.getInstance(2));
        FragmentPagerAdapter adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
        viewpager.setAdapter(adapter);
        // A limit of 2 keeps both neighbours of any page alive, so with three pages no fragment is
        // torn down while swiping and each keeps its loaded list.
        viewpager.setOffscreenPageLimit(2);
        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        slidingTabLayout.setCustomTabView(R.layout.tab_indicator_knowledge, android.R.id.text1);
        // Set the color of the tab strip indicator to the colour defined in our colours.xml file
        slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.accent));
        slidingTabLayout.setDistributeEvenly(true);
        // Bind the Sliding Tab strip to the ViewPager
        slidingTabLayout.setViewPager(viewpager);
        // Returns the same fixed color for every position, so all tabs share one indicator color.
        slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer()
        {
            @Override
            public int getIndicatorColor(int position)
            {
                return 0xFFFF0000;
            }
        });

        slidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int i, float v, int i2)
            {

            }

            @Override
            public void onPageSelected(int i)
            {
                // Page indices map to the underlines in the same order as TITLE. An index outside
                // 0 to 2 leaves all three unchanged.
                if (i == 0)
                {
                    view_line_1.setVisibility(View.VISIBLE);
                    view_line_2.setVisibility(View.INVISIBLE);
                    view_line_3.setVisibility(View.INVISIBLE);

                } else if (i == 1)
                {
                    view_line_1.setVisibility(View.INVISIBLE);
                    view_line_2.setVisibility(View.VISIBLE);
                    view_line_3.setVisibility(View.INVISIBLE);
                } else if (i == 2)
                {
                    view_line_1.setVisibility(View.INVISIBLE);
                    view_line_2.setVisibility(View.INVISIBLE);
                    view_line_3.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i)
            {

            }
        });
    }

    @Override
    protected void initData()
    {

    }

    @Override
    public void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);
        // Pairs with onActivityDestroyed in onDestroy, so each registration with the manager is
        // matched when this screen is destroyed.
        KnowledgeActivityManager.getInstance().onActivityCreated(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        KnowledgeActivityManager.getInstance().onActivityDestroyed(this);
    }

    class TabPageIndicatorAdapter extends FragmentPagerAdapter
    {

        public TabPageIndicatorAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            // Index i of the list backs page i, so the list order set in initView decides which
            // type code each tab shows.
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // The modulo keeps the index inside TITLE. With three pages and three titles it
            // returns position unchanged, for example 2 % 3 = 2 gives 文章.
            return TITLE[position % TITLE.length];
        }

        @Override
        public int getCount()
        {
            // The page count comes from TITLE, so a fourth title without a fourth fragment would
            // make getItem fail.
            return TITLE.length;
        }

    }

    private static final String[] TITLE = new String[]{"问题", "回答", "文章"};

    @Override
    public void onClick(View v)
    {

    }
}
