/*
 * Shows two pages of point records in a ViewPager, with two text tabs above them. Each page is a
 * JiFenFragment whose "key" argument tells it which list to show. A tab tap only moves the pager.
 * Every page change, by swipe or by tap, recolours the tabs through selectTab, so the tab colours
 * follow the pager and not the taps.
 */
package cn.com.peltevel.fiberhome.moudle.me;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.moudle.shop.JiFenFragment;

/**
 * The point account: points received ("jin") and points spent ("chu"), one JiFenFragment page
 * each.
 */
public class MyIntegralActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Page order: index 0 belongs to the tv_in tab and index 1 to the tv_out tab; getCount and
	 * getItem both read this array, so adding a key adds a page.
	 */
	private static final String[] KEYS = {"jin", "chu"};
	private ViewPager pager;
	private TextView[] tabs;

	@Override
	protected int setContentViewResId() {
		return R.layout.activity_my_integral;
	}

	@Override
	protected void initView() {
		titleView.setTitle("我的积分");
		tabs = new TextView[]{(TextView) findViewById(R.id.tv_in), (TextView) findViewById(R.id.tv_out)};
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		pager = (ViewPager) findViewById(R.id.viewPager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				JiFenFragment fragment = new JiFenFragment();
				Bundle args = new Bundle();
				args.putString("key", KEYS[position]);
				fragment.setArguments(args);
				return fragment;
			}

			@Override
			public int getCount() {
				return KEYS.length;
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// ViewPager does not call onPageSelected for the page it starts on, so the first tab is
		// coloured here by hand.
		selectTab(0);
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(i == position ? 0xff007aff : 0xff666666);
		}
	}

	@Override
	public void onClick(View v) {
		// Any clicked view other than tv_in goes to page 1, so a third tab would need its own
		// branch.
		pager.setCurrentItem(v.getId() == R.id.tv_in ? 0 : 1);
	}

	@Override
	protected void initData() {
	}
}
