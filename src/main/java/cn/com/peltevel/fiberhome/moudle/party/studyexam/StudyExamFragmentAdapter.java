/*
 * Supplies one pager page per category item and chooses the fragment class from the item's type.
 * Pages are created on first request and cached in a map keyed by the item, so later getItem calls
 * for the same item return the same instance. setCategoryItems replaces the list and tells the
 * pager to update, but it does not clear the cache. freshAllPagers calls fresh on every fragment
 * created so far.
 */
package cn.com.peltevel.fiberhome.moudle.party.studyexam;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.com.peltevel.fiberhome.base.BaseFragment;
import cn.com.peltevel.fiberhome.http.response.Response155;
import cn.com.peltevel.fiberhome.moudle.party.PartyStructureFragment;
import cn.com.peltevel.fiberhome.moudle.party.TaskListFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudyExamFragmentAdapter extends FragmentPagerAdapter {

    /**
     * Cache of pages already created, keyed by the category item object.
     */
    private Map<Response155.CategoryItem, BaseFragment> fragments;
    private List<Response155.CategoryItem> categoryItems;

    public StudyExamFragmentAdapter(FragmentManager fm) {
        super(fm);
        fragments = new HashMap<>();
    }

    public void setCategoryItems(List<Response155.CategoryItem> categoryItems) {
        this.categoryItems = categoryItems;
        this.notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int i) {
        Response155.CategoryItem item = categoryItems.get(i);
        return getFragmentWithCategory(item);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so getItem is not reached before setCategoryItems supplies
        // a list.
        return categoryItems == null ? 0 : categoryItems.size();
    }

    private BaseFragment getFragmentWithCategory(Response155.CategoryItem categoryItem) {
        BaseFragment baseFragment;
        if (fragments.containsKey(categoryItem)) {
            baseFragment = fragments.get(categoryItem);
        } else {
            // Types 3 and 5 get a TaskListFragment, type 4 gets a PartyStructureFragment, and
            // every other type gets a StudyExamFragment; for example, type 1 falls through to the
            // last branch.
            if (categoryItem.type == 3 || categoryItem.type == 5) {
                TaskListFragment taskListFragment = new TaskListFragment();
                taskListFragment.setCategoryData(categoryItem);
                fragments.put(categoryItem, taskListFragment);
                baseFragment = taskListFragment;
            } else if (categoryItem.type == 4) {
                PartyStructureFragment structureFragment = new PartyStructureFragment();
                fragments.put(categoryItem, structureFragment);
                baseFragment = structureFragment;
            } else {
                StudyExamFragment partyWorldInfoFragment = new StudyExamFragment();
                Bundle bundle = new Bundle();
                // StudyExamFragment.initView reads these two argument keys.
                bundle.putSerializable("category", categoryItem);

                bundle.putInt("mstudyExam", categoryItem.studyExam);

                partyWorldInfoFragment.setArguments(bundle);

                fragments.put(categoryItem, partyWorldInfoFragment);
                baseFragment = partyWorldInfoFragment;
            }
        }
        return baseFragment;
    }

    public void freshAllPagers() {
        for (BaseFragment baseFragment : fragments.values()) {
            baseFragment.fresh();
        }
    }
}
