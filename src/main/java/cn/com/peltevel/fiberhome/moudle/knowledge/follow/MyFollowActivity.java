/*
 * Hosts the user's followed questions, topics and users as three swipeable pages under a sliding
 * tab strip. initView reads the isMyHelp extra set by startActivity and builds one
 * QuestionFragment and two TopicAndUserFragment pages that all carry that flag. It then wires the
 * pager to the tabs and to three underline views. When a launched screen returns with result code
 * 100 or 200, the matching page reloads its list through findPage. onCreate and onDestroy register
 * and unregister the activity with KnowledgeActivityManager.
 */
package cn.com.peltevel.fiberhome.moudle.knowledge.follow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.common.view.widget.SlidingTabLayout;
import cn.com.peltevel.fiberhome.moudle.knowledge.KnowledgeActivityManager;

import java.util.ArrayList;
import java.util.List;

public class MyFollowActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager viewpager;
    private List<Fragment> fragments = new ArrayList<>();
    private View view_line_1;
    private View view_line_2;
    private View view_line_3;
    private boolean isMyHelp;

    /**
     * The flag decides whether every page queries the forum help endpoint or the knowledge
     * endpoint.
     */
    public static void startActivity(Context context, boolean isMyHelp) {
        Intent intent = new Intent(context, MyFollowActivity.class);
        intent.putExtra("isMyHelp", isMyHelp);
        context.startActivity(intent);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_my_follow;
    }

    @Override
    protected void initView() {
        // The field is still false at this point, so a missing extra means the knowledge section.
        isMyHelp = getIntent().getBooleanExtra("isMyHelp", isMyHelp);
        titleView.removeAllLeftMenu(false);
        titleView.addLeftDrawableMenuWithText(this, R.drawable.ic_back_black, 20, 20, onBackClickListener);
        view_line_1 = findViewById(R.id.view_line_1);
        view_line_2 = findViewById(R.id.view_line_2);
        view_line_3 = findViewById(R.id.view_line_3);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        // The numbers passed are request types, not pager indexes: 1 question, 2 topic and 3 user,
        // placed at indexes 0, 1 and 2.
        fragments.add(QuestionFragment.getInstance(1, isMyHelp));
        fragments.add(TopicAndUserFragment.getInstance(2, isMyHelp));
        fragments.add(TopicAndUserFragment.getInstance(3, isMyHelp));
        FragmentPagerAdapter adapter = new TabPageIndicatorAdapter(
                getSupportFragmentManager());
        viewpager.setAdapter(adapter);
        // With three pages, a limit of 2 keeps the pages on both sides of any selected page alive,
        // so switching tabs does not recreate a page's view.
        viewpager.setOffscreenPageLimit(2);
        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        slidingTabLayout.setCustomTabView(R.layout.tab_indicator_knowledge, android.R.id.text1);
        slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.accent));
        slidingTabLayout.setDistributeEvenly(true);
        slidingTabLayout.setViewPager(viewpager);
        slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                // The colorizer answers red for every tab position.
                return Color.RED;
            }
        });
        slidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                // Shows exactly one underline view, matching the selected index; a position
                // outside 0 to 2 changes nothing.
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

        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode is checked, never requestCode: 100 reloads the question page, 200
        // reloads the topic page at index 1, and any other code does nothing.
        if (resultCode == 100) {
            Log.i("TAG", "问题");
            ((QuestionFragment) findPage(0)).initData();
        } else if (resultCode == 200) {
            Log.i("TAG", "话题");
            ((TopicAndUserFragment) findPage(1)).initData();
        }
    }

    // After recreation the pager reuses the fragments restored by the fragment manager.
    private Fragment findPage(int position) {
        // FragmentPagerAdapter tags each fragment it adds as android:switcher: plus the pager id
        // and the item id, which here is the index. After recreation the list holds the new
        // instances made in initView, which the pager does not show, so the restored, tagged
        // fragment is used first and the list entry is the fallback.
        Fragment f = getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + viewpager.getId() + ":" + position);
        return f != null ? f : fragments.get(position);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Serves the prebuilt fragments by index and takes the count and titles from TITLE, so
     * fragments and TITLE must keep the same length and order.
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
            // The modulo keeps the lookup in range, although with getCount equal to TITLE.length
            // the position is already below 3.
            return TITLE[position % TITLE.length];
        }

        @Override
        public int getCount() {
            return TITLE.length;
        }

    }

    private static final String[] TITLE = new String[]{"问题", "话题", "用户",};

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Registered after super.onCreate and unregistered after super.onDestroy, so the manager
        // tracks this instance for its whole life.
        KnowledgeActivityManager.getInstance().onActivityCreated(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KnowledgeActivityManager.getInstance().onActivityDestroyed(this);
    }

}
