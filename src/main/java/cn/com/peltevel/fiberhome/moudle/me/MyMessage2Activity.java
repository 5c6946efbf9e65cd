/*
 * Shows two fragments as swipeable pages under two tab labels, and highlights whichever tab
 * matches the current page. initView fills the shared fragments list, and the pager adapter,
 * onNewIntent and the event handler all read from it, so initView must run before any of them. The
 * first page is refreshed when a new intent arrives or when an Event.changeEvent of type 6 comes
 * in.
 */
package cn.com.peltevel.fiberhome.moudle.me;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.util.RecycleBitmapInLayout;

import java.util.ArrayList;
import java.util.List;

public class MyMessage2Activity extends BaseActivity implements View.OnClickListener{

	/**
	 * The length of this array sets the page count through getCount, so fragments must hold at
	 * least this many entries.
	 */
	private static final String TITLE[] = new String[] {"家人","盒子"};
    private List<Fragment> fragments = new ArrayList<Fragment>();
	private ViewPager pager;
	private TextView tv_family,tv_box;
	private View family_line,box_line;
	private RelativeLayout rootView;
	@Override
	protected int setContentViewResId() {
		// This flag is handed to the base class before the layout id is returned;
		// onEventMainThread below handles Event.changeEvent.
		setRegisterEvent(true);
		return R.layout.activity_message;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Relies on initView having filled the list, and casts the element at position 0 to
		// ItemFragment.
		ItemFragment fragment = (ItemFragment) fragments.get(0);
		if(fragment !=null ){
			fragment.refresh();
		}
	}

	public void onEventMainThread(Event.changeEvent event){
		// Only type 6 causes a refresh; every other event type is ignored.
		if(event.type== 6){
			ItemFragment fragment = (ItemFragment) fragments.get(0);
			if(fragment !=null ){
				fragment.refresh();
			}
		}
	}

	@Override
	protected void initView() {
		boolean type = getIntent().getBooleanExtra("type", true);
		rootView = (RelativeLayout) findViewById(R.id.rootView);
		addLeftReturnMenu();
		String txpic = MyApplication.getApplication().getUserInfo().txpic;
		family_line = findViewById(R.id.family_line);
		box_line = findViewById(R.id.box_line);
		tv_family = (TextView) findViewById(R.id.tv_family);
		tv_box = (TextView) findViewById(R.id.tv_box);
		tv_family.setOnClickListener(this);
		tv_box.setOnClickListener(this);


		// The add order fixes the page positions: index 0 belongs to tv_family and index 1 to
		// tv_box.
		fragments.add(InformFragment.getInstance());
		fragments.add(PrivateletterFragment.getInstance());

		FragmentPagerAdapter adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());

		pager = (ViewPager)findViewById(R.id.viewPager);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// The selected tab gets a visible underline and colour 0xff007aff, and the other
				// tab gets an invisible underline and 0xff666666. Any position other than 0 or 1
				// changes nothing.
				if(position==0){
					family_line.setVisibility(View.VISIBLE);
					box_line.setVisibility(View.INVISIBLE);
					tv_family.setTextColor(0xff007aff);
					tv_box.setTextColor(0xff666666);
				}else if(position == 1){
					box_line.setVisibility(View.VISIBLE);
					family_line.setVisibility(View.INVISIBLE);
					tv_box.setTextColor(0xff007aff);
					tv_family.setTextColor(0xff666666);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// The listener is registered first, so this jump also restyles the tabs. When type is true
		// the pager stays on 0 and the layout's initial styling is kept.
		if(!type)
			pager.setCurrentItem(1);
	}

	@Override
	protected void initData() {

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		pager.removeAllViews();
		new RecycleBitmapInLayout().recycle(rootView);
	}

	class TabPageIndicatorAdapter extends FragmentPagerAdapter {

		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);

		}


		@Override
		public Fragment getItem(int position) {
			// Returns the instances built in initView rather than new fragments.
			return fragments.get(position);
		}




		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside TITLE for any position.
			return TITLE[position % TITLE.length];
		}

		@Override
		public int getCount(){
			return TITLE.length;
		}
	}

	@Override
	public void onClick(View v) {
		// A click only moves the pager; onPageSelected then updates the tab styling.
		if(v.getId()==R.id.tv_box){
			pager.setCurrentItem(1);
		}else if(v.getId()==R.id.tv_family){
			pager.setCurrentItem(0);
		}
	}
}
