/*
 * Shows the default emoji set as swipeable pages of icon grids with a row of dot indicators
 * underneath. At construction the emoji list is split into sections of 20, each section becomes a
 * GridView with a delete key appended, the grids go into a ViewPager, and one RadioButton per page
 * is added as an indicator. A page change checks the indicator whose id equals the page index, and
 * grid taps go to the OnEmojiconClickedListener as either an emoji or a backspace.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage.comment;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.emojiExpre.EmojiIconDatas;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class EmjCollectionView extends FrameLayout implements AdapterView.OnItemClickListener {

    private LinearLayout mIndicatorContainer;
    private ViewPager mGridViewPager;
    private RadioGroup mIndicatorGroup;
    private EmojiViewPagerAdapter mViewPagerAdapter;
    private List<GridView> mEmojiGridViews = new ArrayList<>();
    private OnEmojiconClickedListener mOnEmojiconClickedListener;

    public EmjCollectionView(Context context) {
        super(context);
        init();
    }

    public EmjCollectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EmjCollectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setOnEmojiconClickedListener(OnEmojiconClickedListener listener) {
        mOnEmojiconClickedListener = listener;
    }

    /**
     * Order matters: the grids must exist before the pager adapter and the indicator loop read
     * mEmojiGridViews. The page listener uses mIndicatorGroup only on later page changes, after
     * initIndicator has set it.
     */
    private void init() {
        inflate(getContext(), R.layout.fragment_emoji_icon_default_grid, this);
        initEmotion();
        initViewPager();
        initIndicator();
    }


    private void initEmotion() {
        List<EmojiIconDatas.EmojiIcon> emojiSection = new ArrayList<>();
        List<EmojiIconDatas.EmojiIcon> allEmojiDatas = EmojiIconDatas.getDefaultEmojiData();
        for (EmojiIconDatas.EmojiIcon item : allEmojiDatas) {
            emojiSection.add(item);
            //每满20个表情分为一个section
            if (emojiSection.size() == 20) {
                // A copy is passed because emojiSection is cleared right after, and the grid's
                // adapter keeps the list it receives. For example, 45 emojis give sections of 20,
                // 20 and 5.
                GridView gv = createEmotionGridView(new ArrayList<>(emojiSection));
                mEmojiGridViews.add(gv);
                emojiSection.clear();
            }
        }
        //添加最后一个section
        if (emojiSection.size() > 0) {
            // The leftover section is passed without copying; it is not reused afterwards.
            GridView gv = createEmotionGridView(emojiSection);
            mEmojiGridViews.add(gv);
        }
    }

    private void initViewPager() {
        mGridViewPager = (ViewPager) findViewById(R.id.emoji_viewpager);
        mViewPagerAdapter = new EmojiViewPagerAdapter(mEmojiGridViews);
        mGridViewPager.setAdapter(mViewPagerAdapter);
        mGridViewPager.setCurrentItem(0);
        mGridViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ((RadioButton) mIndicatorGroup.findViewById(position)).setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initIndicator() {
        mIndicatorGroup = (RadioGroup) findViewById(R.id.indicator_group);
        int size = mEmojiGridViews.size();
        for (int i = 0; i < size; i++) {
            RadioButton btn = new RadioButton(getContext());
            // 设置指示器样式
            btn.setButtonDrawable(R.drawable.btn_emoji_indicator_selector);
            // 设置底部指示点大小
            int imgSideLength = DensityUtils.dip2px(getContext(), 7.0F);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(imgSideLength, imgSideLength);
            // 设置右侧间距
            int horizontalPadding = DensityUtils.dip2px(getContext(), 9.0F);
            params.setMargins(0, 0, horizontalPadding, 0);
            btn.setLayoutParams(params);
            // The id doubles as the page index that onPageSelected looks up; ids start at 0, one
            // per grid.
            btn.setId(i);
            if (i == 0) {
                btn.setChecked(true);
            }
            mIndicatorGroup.addView(btn);
        }
    }

    /**
     * Spacing assumes 7 icons per row and 3 rows in a 213 dp tall area. For example, with 84 px
     * per icon, a 1080 px screen and no padding, (1080 - 588) / 6 = 82 px between columns. The
     * delete key appended to the list makes each full page 21 cells, which fills 3 rows of 7.
     */
    private GridView createEmotionGridView(List<EmojiIconDatas.EmojiIcon> datas) {
        GridView gv = (GridView) LayoutInflater.from(getContext()).inflate(R.layout.grid_emoji_icon, null);
        int gridImgWidth = DensityUtils.dip2px(getContext(), 28.0F);
        int screenWidth = BaseUtils.getScreenWidth(getContext());
        int horizontalSpacing = (screenWidth - 7 * gridImgWidth - gv.getPaddingLeft() - gv.getPaddingRight()) / 6;
        gv.setHorizontalSpacing(horizontalSpacing);
        int verticalSpacing = (DensityUtils.dip2px(getContext(), 213.0F) - 3 * gridImgWidth - gv.getPaddingTop() - gv.getPaddingBottom()) / 2;
        gv.setVerticalSpacing(verticalSpacing);
        // This mutates the list passed in, so the delete entry is always the adapter's last item;
        // onItemClick depends on that position.
        datas.add(new EmojiIconDatas.EmojiIcon("删除", R.drawable.btn_delete_emoji_selector));
        EmojiGridViewAdapter adapter = new EmojiGridViewAdapter(getContext(), datas);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(this);
        return gv;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (mOnEmojiconClickedListener != null) {
            EmojiGridViewAdapter adapter = (EmojiGridViewAdapter) parent.getAdapter();
            // The last position is the appended delete key, so it is reported as backspace instead
            // of as an emoji.
            if (position == adapter.getCount() - 1) {
                mOnEmojiconClickedListener.onEmojiconBackspaceClicked();
            } else {
                EmojiIconDatas.EmojiIcon item = (EmojiIconDatas.EmojiIcon) parent.getItemAtPosition(position);
                mOnEmojiconClickedListener.onEmojiconClicked(item);
            }
        }

    }


    /**
     * Caches the icon view inside a recycled grid cell, so findViewById runs only when a cell is
     * first inflated.
     */
    static class ViewHolder {
        TextView icon;
    }

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(EmojiIconDatas.EmojiIcon emojicon);

        void onEmojiconBackspaceClicked();
    }


    class EmojiGridViewAdapter extends ArrayAdapter<EmojiIconDatas.EmojiIcon> {
        public EmojiGridViewAdapter(Context context, List<EmojiIconDatas.EmojiIcon> datas) {
            super(context, R.layout.grid_emoji_icon_item, datas);
        }

        /**
         * Reuses convertView when given; each call only sets the emoji drawable as the cell
         * background.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder holder;
            if (v == null) {
                v = View.inflate(getContext(), R.layout.grid_emoji_icon_item, null);
                holder = new ViewHolder();
                holder.icon = (TextView) v.findViewById(R.id.emoji_item);
                v.setTag(holder);
            }
            EmojiIconDatas.EmojiIcon emoji = getItem(position);
            holder = (ViewHolder) v.getTag();
            holder.icon.setBackgroundResource(emoji.emojiIconId);
            return v;
        }
    }

    /**
     * Serves the prebuilt grids directly, so pages are added to and removed from the pager rather
     * than created per page.
     */
    private static class EmojiViewPagerAdapter extends PagerAdapter {
        private List<GridView> gridviews;

        public EmojiViewPagerAdapter(List<GridView> views) {
            gridviews = views;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            GridView view = gridviews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Guards against a position outside the list before removing the grid from the
            // container.
            if (position < gridviews.size()) {
                View view = gridviews.get(position);
                if (view != null) {
                    container.removeView(view);
                }
            }
        }

        @Override
        public int getCount() {
            return gridviews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
