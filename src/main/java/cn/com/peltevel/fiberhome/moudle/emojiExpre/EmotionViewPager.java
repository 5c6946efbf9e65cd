/*
 * Maps each pager position to a page set and an index inside that set, then tells the listener
 * whether the shown set changed or only the page within it moved. checkPageChange does this work;
 * it runs from the page-change listener, after a new adapter is set, and after a jump to a set.
 * The last set and in-set index are kept between calls so that each call can compare against them.
 */
package cn.com.peltevel.fiberhome.moudle.emojiExpre;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Pager over all emotion pages. It tells its listener when the shown page set changes and which
 * page of the set is shown, for the toolbar and the indicator dots.
 */
public class EmotionViewPager extends ViewPager {

    public interface OnEmotionsPageViewListener {
        void emoticonSetChanged(PageSetEntity pageSetEntity);

        void playTo(int position, PageSetEntity pageSetEntity);

        void playBy(int oldPosition, int newPosition, PageSetEntity pageSetEntity);
    }

    private EmotionsViewPagerAdapter mEmotionAdapter;
    private OnEmotionsPageViewListener mOnEmotionsPageViewListener;
    /**
     * Compared by identity in checkPageChange, so a different object for the same set counts as a
     * set change.
     */
    private PageSetEntity mCurrentPageSet;
    private int mCurrentPagePosition;

    public EmotionViewPager(Context context) {
        this(context, null);
    }

    public EmotionViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                checkPageChange(position);
            }
        });
    }

    public void setOnIndicatorListener(OnEmotionsPageViewListener listener) {
        mOnEmotionsPageViewListener = listener;
    }

    public void setEmotionAdapter(EmotionsViewPagerAdapter adapter) {
        mEmotionAdapter = adapter;
        setAdapter(adapter);
        // Clearing the remembered set makes checkPageChange(0) report playTo and
        // emoticonSetChanged, even if the new adapter starts with the same set object as before.
        mCurrentPageSet = null;
        if (adapter != null && adapter.getCount() > 0) {
            checkPageChange(0);
        }
    }

    public void setCurrentPageSet(PageSetEntity pageSetEntity) {
        if (mEmotionAdapter == null || mEmotionAdapter.getCount() <= 0) {
            return;
        }
        // Gives 0 for a set that is not in the adapter, so an unknown set shows the first page.
        int position = mEmotionAdapter.getPageSetStartPosition(pageSetEntity);
        setCurrentItem(position);
        // setCurrentItem does not report a page the pager already shows (after a rebuild).
        checkPageChange(position);
    }

    private void checkPageChange(int position) {
        PageSetEntity set = mEmotionAdapter.getPageSetAt(position);
        if (set == null) {
            return;
        }
        // Example: with sets of 3 and 4 pages, position 5 lies in the second set, which starts at
        // 3, so inSet is 2.
        int inSet = position - mEmotionAdapter.getPageSetStartPosition(set);
        if (mOnEmotionsPageViewListener != null) {
            // A new set needs its dots rebuilt (playTo) and the toolbar reselected. Within the
            // same set, only the old and new dots change (playBy).
            if (set != mCurrentPageSet) {
                mOnEmotionsPageViewListener.playTo(inSet, set);
                mOnEmotionsPageViewListener.emoticonSetChanged(set);
            } else {
                mOnEmotionsPageViewListener.playBy(mCurrentPagePosition, inSet, set);
            }
        }
        // Stored even when there is no listener, so a listener set later compares against the page
        // actually shown.
        mCurrentPageSet = set;
        mCurrentPagePosition = inSet;
    }
}
