/*
 * Hosts the sticker panel: a view pager of page sets, an indicator for pages inside the current
 * set, and a toolbar with one button per set, all inflated from one layout. setAdapter fills the
 * toolbar from the adapter's page sets and hands the adapter to the pager. After that, pager
 * callbacks move the indicator and toolbar selection, and toolbar clicks move the pager. The
 * collector methods rebuild the favorites page set at EmotionUtil.EMOTION_COLLECTOR_POS. They need
 * setAdapter to have been called with an adapter from EmotionUtil.getCommonAdapter.
 */
package cn.com.peltevel.fiberhome.moudle.emojiExpre;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import cn.com.peltevel.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 表情布局
 */
public class EmotionsLayout extends RelativeLayout implements EmotionViewPager.OnEmotionsPageViewListener, EmotionsToolbarView.OnToolBarItemClickListener {

    private EmotionsToolbarView mEmotionsToolbar;
    private EmotionViewPager mEmotionsViewPager;
    private EmotionsIndicatorView mEmotionsIndicator;
    protected LayoutInflater mInflater;
    private EmotionsViewPagerAdapter mEmotionsAdapter;
    private Context mContext;

    public EmotionsLayout(Context context) {
        this(context, null);
    }

    public EmotionsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.layout_emotions_all, this);
        initViewPager();
    }


    private void initViewPager() {
        mEmotionsViewPager = (EmotionViewPager) findViewById(R.id.emotions_container);
        mEmotionsIndicator = (EmotionsIndicatorView) findViewById(R.id.emotions_indicator);
        mEmotionsViewPager.setOnIndicatorListener(this);
        mEmotionsToolbar = (EmotionsToolbarView) findViewById(R.id.emotions_toolbar);
        mEmotionsToolbar.setOnToolBarItemClickListener(this);
        mEmotionsToolbar.addFixedToolItemView(false, R.drawable.icon_facemarkadd_17, null, null);
    }

    /**
     * Toolbar items are added in page-set order and are not cleared first, so calling this twice
     * adds the buttons twice. A null adapter adds no buttons but is still passed to the pager.
     */
    public void setAdapter(EmotionsViewPagerAdapter pageSetAdapter) {
        if (pageSetAdapter != null) {
            ArrayList<PageSetEntity> pageSetEntities = pageSetAdapter.getPageSetEntityList();
            if (pageSetEntities != null) {
                for (PageSetEntity pageSetEntity : pageSetEntities) {
                    mEmotionsToolbar.addToolItemView(pageSetEntity);
                }
            }
        }
        mEmotionsViewPager.setEmotionAdapter(pageSetAdapter);
        mEmotionsAdapter = pageSetAdapter;
    }

    /**
     * The copied list already starts with the add/edit cell, so the new entity is appended after
     * the existing favorites and the list is used as is.
     */
    public void addEmotionInCollector(EmotionEntity data){
        EmotionPageSetEntity pageSetEntity = (EmotionPageSetEntity)mEmotionsAdapter.get(EmotionUtil.EMOTION_COLLECTOR_POS);
        List<EmotionEntity> list = new ArrayList<>(pageSetEntity.getEmoticonList());
        list.add(data);
        updateEmotionCollectorView(list);
    }

    /**
     * Puts the add/edit cell in front unless it is already first. For example, an empty list
     * becomes [add], and [add, a] stays [add, a], so callers may pass sEmotionList directly.
     */
    public void updateEmotionListInCollector(List<EmotionEntity> datas){
        List<EmotionEntity> list = new ArrayList<>();
        if (datas.size() == 0 || datas.get(0).getEventType() != EmotionUtil.EMOTION_CLICK_COLLECTOR_EDIT){
            list.add(new EmotionEntity(EmotionUtil.EMOTION_CLICK_COLLECTOR_EDIT, "", "facemarklistadd_btn", "", "[add]"));
        }
        list.addAll(datas);
        updateEmotionCollectorView(list);
    }

    /**
     * The page count is read before and after resetting the list. Pages whose views already exist
     * get their grid data refreshed in place. Only when the page count changes is the pager's
     * adapter detached and reattached, which forces every page to be instantiated again; the pager
     * is then returned to the collector set and the indicator is redrawn for it.
     */
    private synchronized void updateEmotionCollectorView(List<EmotionEntity> datas){
        EmotionPageSetEntity pageSetEntity = (EmotionPageSetEntity)mEmotionsAdapter.get(EmotionUtil.EMOTION_COLLECTOR_POS);
        int oldCollectorPageCount = pageSetEntity.getPageCount();
        pageSetEntity.resetEmotionList(datas);

        LinkedList<EmotionPageEntity> entityList = pageSetEntity.getPageEntityList();
        for (EmotionPageEntity entity : entityList){
            EmotionPageView view = (EmotionPageView)entity.getRootView();
            if (view != null){
                EmotionGridAdapter adapter = (EmotionGridAdapter)view.getAdapter();
                adapter.resetData(entity.getEmoticonList());
                adapter.notifyDataSetChanged();
            }
        }

        int newCollectorPageCount = pageSetEntity.getPageCount();
        if (oldCollectorPageCount != newCollectorPageCount){
            mEmotionsViewPager.removeAllViews();
            mEmotionsViewPager.setAdapter(null);
            mEmotionsViewPager.setAdapter(mEmotionsAdapter);
            mEmotionsViewPager.setCurrentPageSet(pageSetEntity);
        }
        mEmotionsAdapter.notifyDataSetChanged();
        mEmotionsIndicator.changeIndicatorView(pageSetEntity);
    }

    /**
     * 表情类row改变
     *
     * @param pageSetEntity
     */
    @Override
    public void emoticonSetChanged(PageSetEntity pageSetEntity) {
        // Highlights the toolbar button whose page-set uuid matches the set now shown.
        mEmotionsToolbar.setToolBtnSelect(pageSetEntity.getUuid());
    }

    /**
     * 表情页切换时表情index UI绘制
     *
     * @param position
     * @param pageSetEntity
     */
    @Override
    public void playTo(int position, PageSetEntity pageSetEntity) {
        mEmotionsIndicator.playTo(position, pageSetEntity);
    }

    /**
     * 表情页切换时表情index UI绘制
     *
     * @param oldPosition
     * @param newPosition
     * @param pageSetEntity
     */
    @Override
    public void playBy(int oldPosition, int newPosition, PageSetEntity pageSetEntity) {
        mEmotionsIndicator.playBy(oldPosition, newPosition, pageSetEntity);
    }


    @Override
    public void onToolBarItemClick(PageSetEntity pageSetEntity) {
        // Jumps the pager to the set whose toolbar button was clicked; the pager's callbacks then
        // update the indicator and toolbar.
        mEmotionsViewPager.setCurrentPageSet(pageSetEntity);
    }

}
