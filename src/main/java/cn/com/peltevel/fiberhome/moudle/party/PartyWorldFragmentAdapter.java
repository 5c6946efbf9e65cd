/*
 * Supplies the pager with one page per category item, choosing each page's fragment from the
 * item's type and caching it so an item keeps the same fragment for the adapter's lifetime.
 * setCategoryItems replaces the list and tells the pager to rebuild, and getItem maps a position
 * to its item and then to a cached or newly built fragment. freshAllPagers walks the cache, so
 * only fragments already built through getItem are refreshed.
 */
package cn.com.peltevel.fiberhome.moudle.party;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.com.peltevel.fiberhome.base.BaseFragment;
import cn.com.peltevel.fiberhome.http.response.Response155;
import cn.com.peltevel.fiberhome.moudle.party.partyroom.PartyRoomFragment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PartyWorldFragmentAdapter extends FragmentPagerAdapter {

	private List<Response155.CategoryItem> categoryItems;

	/**
	 * Cache of built fragments keyed by category item; a key found here is returned as-is, so a
	 * later item that compares equal reuses the earlier fragment.
	 */
	private Map<Response155.CategoryItem, BaseFragment> fragments = new HashMap<>();

	public PartyWorldFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	public void setCategoryItems(List<Response155.CategoryItem> categoryItems) {
		this.categoryItems = categoryItems;
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		Response155.CategoryItem categoryItem = categoryItems.get(position);
		return getFragmentWithCategory(categoryItem);
	}

	@Override
	public int getCount() {
		// A null list counts as zero pages, so the pager can be attached before setCategoryItems
		// is called.
		return categoryItems == null ? 0 : categoryItems.size();
	}

	private BaseFragment getFragmentWithCategory(Response155.CategoryItem categoryItem) {
		BaseFragment fragment;
		if (fragments.containsKey(categoryItem)) {
			fragment = fragments.get(categoryItem);
		} else {
			// Types 3 and 5 share the task list page, 4 is the structure page and 6 the room page;
			// every other type falls through to the info list.
			if (categoryItem.type == 3 || categoryItem.type == 5) {
				fragment = new TaskListFragment();
				((TaskListFragment)fragment).setCategoryData(categoryItem);
				fragments.put(categoryItem, fragment);
			}else if (categoryItem.type == 4){
				fragment = new PartyStructureFragment();
				fragments.put(categoryItem, fragment);
			} else if (categoryItem.type == 6){
				fragment = new PartyRoomFragment();
				fragments.put(categoryItem, fragment);
			}else {
				// 此处默认处理所有未标明的类型，交由信息列表处理
				fragment = new PartyWorldInfoFragment();
				Bundle arg = new Bundle();
				// PartyWorldInfoFragment reads this "category" argument in initView, and without
				// it that page builds no data source.
				arg.putSerializable("category", categoryItem);
				fragment.setArguments(arg);
				fragments.put(categoryItem, fragment);
			}
		}
		return fragment;
	}

	public void freshAllPagers() {
		Iterator<BaseFragment> iterator = fragments.values().iterator();
		while (iterator.hasNext()) {
			BaseFragment next = iterator.next();
			next.fresh();
		}
	}
}
