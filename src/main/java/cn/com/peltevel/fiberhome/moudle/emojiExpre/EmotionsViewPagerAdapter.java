/*
 * Flattens an ordered list of page sets into one run of pager positions and maps between the two:
 * a position to its set, a set to its first position, and the total page count. instantiateItem
 * uses both maps to find the page entity and lets that entity build its view. getItemPosition
 * always returns POSITION_NONE, so notifyDataSetChanged makes the pager rebuild every page.
 */
package cn.com.peltevel.fiberhome.moudle.emojiExpre;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages of all page sets one after the other: position p is the page of the set whose pages
 * cover p.
 */
public class EmotionsViewPagerAdapter extends PagerAdapter {

    /**
     * The order of this list is the order of the sets in the pager; add appends at the end.
     */
    private final ArrayList<PageSetEntity> mPageSetEntityList = new ArrayList<>();

    public void add(PageSetEntity pageSetEntity) {
        mPageSetEntityList.add(pageSetEntity);
    }

    public PageSetEntity get(int position) {
        return mPageSetEntityList.get(position);
    }

    public ArrayList<PageSetEntity> getPageSetEntityList() {
        return mPageSetEntityList;
    }

    /**
     * Pager position of the first page of the given set.
     */
    public int getPageSetStartPosition(PageSetEntity pageSetEntity) {
        int count = 0;
        for (PageSetEntity set : mPageSetEntityList) {
            // Matching on uuid as well as identity finds the position for any instance that has
            // the same uuid.
            if (set == pageSetEntity || set.getUuid().equals(pageSetEntity.getUuid())) {
                return count;
            }
            count += set.getPageCount();
        }
        // A set that is not in the list gives 0, the first page overall.
        return 0;
    }

    /**
     * The set that holds the page at the pager position, or null past the end.
     */
    public PageSetEntity getPageSetAt(int position) {
        for (PageSetEntity set : mPageSetEntityList) {
            // Example: with sets of 3 and 4 pages, position 5 is not below 3, so it drops to 2,
            // which is below 4, and the second set is returned.
            if (position < set.getPageCount()) {
                return set;
            }
            position -= set.getPageCount();
        }
        return null;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (PageSetEntity set : mPageSetEntityList) {
            count += set.getPageCount();
        }
        return count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PageSetEntity set = getPageSetAt(position);
        // Example: position 5 in the second set, which starts at 3, gives page index 2 of that
        // set.
        PageEntity page = (PageEntity) set.getPageEntityList().get(position - getPageSetStartPosition(set));
        View view = page.instantiateItem(container, position, page);
        // A page may return a view that is still attached to another parent. It is detached first,
        // because a view can have only one parent.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page counts as changed, so after notifyDataSetChanged the pager destroys and
        // recreates all pages.
        return POSITION_NONE;
    }
}
