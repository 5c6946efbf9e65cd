/*
 * Shows one list of filter entries in two places: as a row of tabs in tab_layout and as a grid
 * inside a panel (selectLay) that slides in and out. setFilters gives the same list to the grid
 * adapter and then rebuilds the tabs, so a tab index and a grid position always name the same
 * FilterInfo. Picking either one moves the highlight in both and passes the entry to
 * OnMenuFilterListener. A grid pick also closes the panel and records a statistic. Whether the
 * panel is open is kept in isShowing: onClick toggles it, while hideMenu and grid picks clear it.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.common.view.NoScrollGridView;
import cn.com.peltevel.fiberhome.http.response.Response146;
import cn.com.peltevel.fiberhome.moudle.statistic.StatHelper;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class FilterMenuView extends LinearLayout implements View.OnClickListener
{

	private ViewGroup filterLay;
	private ViewGroup selectLay;
	private ScrollView scrollview;
	private TabLayout tab_layout;
	private ImageView filtemenu_cancel;

	private OnMenuFilterListener onMenuFilterListener;

	public void setOnMenuFilterListener(OnMenuFilterListener onMenuFilterListener) {
		this.onMenuFilterListener = onMenuFilterListener;
	}

	private NoScrollGridView gridMenu;
	private MenuAdpater menuAdpater;

	public FilterMenuView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// The layout is inflated into this view here, but its children are only looked up in
		// onFinishInflate, so no view field can be used before that callback runs.
		LayoutInflater.from(context).inflate(R.layout.mainpage_filter_menu, this);
		menuAdpater = new MenuAdpater();
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		tab_layout = (TabLayout) findViewById(R.id.tab_layout);
		tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			// Gives the newly selected tab the selected style (red, 18sp, bold, indicator shown)
			// and moves the grid highlight to the same index. It then sends the listener the entry
			// at that index, so the adapter must already hold the list the tabs were built from.
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				int pos = tab.getPosition();
				TextView tv = (TextView) tab_layout.getTabAt(pos).getCustomView().findViewById(R.id.tv_tab);
				View indicator = tab_layout.getTabAt(pos).getCustomView().findViewById(R.id.indicator);
				tv.setTextColor(Color.parseColor("#D70000"));
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,18f);
				tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				indicator.setVisibility(VISIBLE);
				menuAdpater.setSelectId(pos);
				if (onMenuFilterListener != null){
					onMenuFilterListener.onMenuFiltered(menuAdpater.getData().get(pos));
				}
			}

			// Restores the plain style (grey, 16sp, normal weight, indicator hidden), matching how
			// setupTabLayout draws tabs that are not selected.
			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				int pos = tab.getPosition();
				TextView tv = (TextView) tab_layout.getTabAt(pos).getCustomView().findViewById(R.id.tv_tab);
				View indicator = tab_layout.getTabAt(pos).getCustomView().findViewById(R.id.indicator);
				indicator.setVisibility(INVISIBLE);
				tv.setTextColor(Color.parseColor("#333333"));
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,16f);
				tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
		filtemenu_cancel = (ImageView) findViewById(R.id.filtemenu_cancel);
		selectLay = (ViewGroup) findViewById(R.id.select_menu_lay);
		filterLay = (ViewGroup) findViewById(R.id.filter_lay);
		gridMenu = (NoScrollGridView) findViewById(R.id.select_menu);
		gridMenu.setAdapter(menuAdpater);
		gridMenu.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The grid highlight moves at once, but hiding the panel is posted so that it runs
				// after this click has been handled.
				menuAdpater.setSelectId(position);
				filterLay.post(new Runnable()
				{
					@Override
					public void run()
					{
						ViewUtils.setVisible(selectLay, false, R.anim.slide_top_exit);
						isShowing = false;
					}
				});
				if (onMenuFilterListener != null){
					// Selecting a different tab runs onTabSelected, which calls the listener with
					// this item. If that tab is already selected, onTabReselected does nothing, so
					// the listener is called here instead.
					if (tab_layout.getSelectedTabPosition() == position) {
						onMenuFilterListener.onMenuFiltered(menuAdpater.getData().get(position));
					}
					tab_layout.getTabAt(position).select();
				}
				// The statistic is recorded for every grid pick, whether or not a listener is set.
				StatHelper.addMenuItem(menuAdpater.getData().get(position).id);
			}
		});
		filtemenu_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideMenu();
			}
		});
	}

	private ViewClickManager clickManager;

	/**
	 * If onFinishInflate has not run yet, filterLay is null and the call is ignored, so no manager
	 * is stored. setFilterLayClickable needs a stored manager, so this call must succeed first.
	 */
	public void setClickManager(ViewClickManager clickManager)
	{
		if (filterLay != null)
		{
			this.clickManager = clickManager;
			clickManager.addView(filterLay, FilterMenuView.this);
		}
	}

	/**
	 * Returning true consumes every touch that reaches this view, so taps on empty parts of the
	 * menu do not fall through to the views underneath.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return true;
	}

	private boolean isShowing;

	/**
	 * Runs when filterLay is clicked after setFilterLayClickable(true). Each click opens the panel
	 * if it is closed and closes it if it is open.
	 */
	@Override
	public void onClick(View view)
	{
		Log.i("view", "visible = " + (isShowing ? "VISIBLE" : "GONE"));
		if (!isShowing)
		{
			ViewUtils.setVisible(selectLay, true, R.anim.slide_top_enter);
			isShowing = true;
		} else
		{
			ViewUtils.setVisible(selectLay, false, R.anim.slide_top_exit);
			isShowing = false;
		}
	}

	/**
	 * Does nothing while the panel is closed. Otherwise the hide is posted, in the same way as a
	 * grid pick.
	 */
	public void hideMenu()
	{
		Log.i("view2", "visible = " + (isShowing ? "VISIBLE" : "GONE"));
		if (isShowing)
		{
			filterLay.post(new Runnable()
			{
				@Override
				public void run()
				{
					ViewUtils.setVisible(selectLay, false, R.anim.slide_top_exit);
					isShowing = false;
				}
			});
		}
	}

	public void setFilters(List<Response146.FilterInfo> list)
	{
		// With more than 12 entries the scroll area is held at 156dp so the grid scrolls: 13
		// entries give 156dp, while 12 entries or a null list let it wrap its content.
		if (list != null && list.size() > 12)
		{
			scrollview.getLayoutParams().height = BaseUtils.dip(156);
		} else
		{
			scrollview.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
		}
		// setData must run before the tabs are rebuilt, because adding a tab can fire
		// onTabSelected, and that reads the entry at the tab's index from the adapter.
		menuAdpater.setData(list);

		tab_layout.removeAllTabs();
		setupTabLayout(list);
	}

	private void setupTabLayout(List<Response146.FilterInfo> list) {
		for(int i=0; i<list.size(); i++) {

			TabLayout.Tab tab = tab_layout.newTab();
			View tabItem = View.inflate(getContext(), R.layout.main_tab_item, null);
			TextView tv = (TextView) tabItem.findViewById(R.id.tv_tab);
			View indicator = tabItem.findViewById(R.id.indicator);
			tv.setText(list.get(i).name);

			// Tab 0 is drawn as selected to match setData, which resets the grid highlight to
			// position 0.
			if(i == 0) {
				//设置第一个tab为选中状态
				tv.setTextColor(Color.parseColor("#D70000"));
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,18f);
				tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				indicator.setVisibility(VISIBLE);
			} else {
				tv.setTextColor(Color.parseColor("#333333"));
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,16f);
				indicator.setVisibility(INVISIBLE);
				tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			}

			tab.setCustomView(tabItem);
			tab_layout.addTab(tab);

		}
	}

	public void setFilterLayClickable(boolean isClickable)
	{
		// When true, clicks on filterLay toggle the panel through onClick.
		if (isClickable)
		{
			filterLay.setClickable(true);
			filterLay.setOnClickListener(this);
			clickManager.setDisableView(filterLay);
		} else
		{
			filterLay.setClickable(false);
			clickManager.setDisableView(null);
		}
	}

	/**
	 * Grid adapter over the filter entries. selectId is the position drawn as selected (white text
	 * and selected state); every other cell is grey. getView inflates a new cell on each call and
	 * does not reuse convertView.
	 */
	class MenuAdpater extends BaseAdapter
	{

		private List<Response146.FilterInfo> dataList = new ArrayList<>();
		private int selectId = 0;

		@Override
		public int getCount()
		{
			return dataList.size();
		}

		@Override
		public Object getItem(int position)
		{
			// Returns null only when the list is empty; otherwise it indexes the list directly.
			return dataList.size() == 0 ? null : dataList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View contentView = LayoutInflater.from(getContext()).inflate(R.layout.mainpage_menu_item, null);
			final TextView contentText = (TextView) contentView.findViewById(R.id.text_item);
			contentText.setText(dataList.get(position).name);
			if (position == selectId)
			{
				contentText.setTextColor(Color.parseColor("#ffffff"));
				contentText.setSelected(true);
			} else
			{
				contentText.setTextColor(Color.parseColor("#666666"));
				contentText.setSelected(false);
			}
			return contentView;
		}

		/**
		 * Keeps the given list itself as its data and moves the highlight back to position 0.
		 */
		public void setData(List<Response146.FilterInfo> list)
		{
			selectId = 0;
			this.dataList = list;
			notifyDataSetChanged();
		}

		public List<Response146.FilterInfo> getData()
		{
			return dataList;
		}

		public void setSelectId(int id)
		{
			selectId = id;
			notifyDataSetChanged();
		}

		public int getSelectId()
		{
			return selectId;
		}
	}

	/**
	 * Receives the entry chosen from either a tab or the grid.
	 */
	public interface OnMenuFilterListener
	{
		void onMenuFiltered(Response146.FilterInfo filterInfo);
	}
}
