/*
 * Shows one information category as a refreshable, paged list. initView wires the RefreshListView
 * to an InfoAdapter, which also handles item clicks. initData must be called after construction:
 * it creates a CategoryInfoDataSource for infoId and infoType, starts the first fetch and hands
 * the source to the adapter. The source reports back through onDataFreshEnd, onDataLoadEnd and
 * onDataChanged, which end the list's spinners and redraw. Pull-to-refresh refetches from the
 * start and load-more asks for the next batch.
 */
package cn.com.peltevel.fiberhome.moudle.party;

import android.content.Context;
import android.view.View;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.response.NewInfo;
import cn.com.peltevel.fiberhome.moudle.mainpage.CategoryInfoDataSource;
import cn.com.peltevel.fiberhome.moudle.mainpage.InfoAdapter;
import cn.com.peltevel.fiberhome.moudle.mainpage.InfoLayoutData;
import cn.com.peltevel.fiberhome.moudle.mainpage.OnDataChangeListener;
import cn.com.peltevel.opensource.view.refresh.RefreshListView;

import java.util.List;

/**
 * 信息界面
 */
public class PartyMemberWorldInformationView extends PartyMemberWorldBaseView implements RefreshListView.OnRefreshListener, RefreshListView.OnLoadMoreListener, OnDataChangeListener {
    private RefreshListView mListView;
    private CategoryInfoDataSource mCategoryDataSource;
    private InfoAdapter mInfoAdapter;

    public long infoId;
    public int infoType;

    public PartyMemberWorldInformationView(Context context, long infoId, int infoType) {
        super(context);
        // These are assigned only after super(context) has already run initView, so initView must
        // not read them.
        this.infoId = infoId;
        this.infoType = infoType;
    }

    @Override
    public void initView() {
        mListView = (RefreshListView) view.findViewById(R.id.mlistview);
        //可以去除不能滑动边缘的荧光效果
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mListView.setOnRefreshListener(this);
        mListView.setOnLoadListener(this);
        mInfoAdapter = new InfoAdapter(context);
        mListView.setAdapter(mInfoAdapter);
        mListView.setOnItemClickListener(mInfoAdapter);
    }

    @Override
    public void initData() {
        // Creating the source here, not in initView, lets it see infoId and infoType, which are
        // set after initView runs.
        mCategoryDataSource = new CategoryInfoDataSource(context, this);
        mCategoryDataSource.setCategory(infoId, infoType);
        mCategoryDataSource.freshData();
        mInfoAdapter.setDataSource(mCategoryDataSource);
    }

    @Override
    public void clearData() {
    }

    @Override
    public void updateReadingInformatinDetailEvent(int type, String baseId, int count) {
        // Changes the comment count of every listed item whose NewInfo id equals baseId: type 1
        // adds count, type 2 subtracts it, and any other type only redraws. A count of 5 with type
        // 1 and count 2 becomes 7.
        if(mInfoAdapter != null){
            List<InfoLayoutData> datas = mInfoAdapter.getDatas();
            if(datas != null){
                for(InfoLayoutData data:datas){
                    switch (data.layoutType) {
                        case VIDEO_BIG:
                        case VIDEO_SMALL:
                        case ACTIVITY_NORMAL:
                        case INFO_NORMAL:
                        case INFO_BIGIMG:
                        case INFO_IMGS:
                        case INFO_TEXT:
                            // Only the listed layout types are cast to NewInfo; all other layout
                            // types are skipped.
                            NewInfo info = (NewInfo) data.data;
                            if(info.id.equals(baseId)){
                                if(type==1){//增加
                                    info.commentCount+=count;
                                }else if(type==2){//减少
                                    info.commentCount-=count;
                                }
                                mInfoAdapter.notifyDataSetChanged();
                            }
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mListView != null){
            mListView.refreshHead();
        }
    }

    @Override
    public void onLoadMore() {
        if (mListView != null) {
            // Load-more only starts once any refresh has finished; otherwise the footer is closed
            // at once, so the two fetches never run together.
            if (mListView.isRefreshComplete()) {
                mCategoryDataSource.loadMore();
            } else {
                mListView.onLoadMoreComplete();
            }
        }

    }

    @Override
    public void onRefresh() {
        // Refetches the category from the start; onDataFreshEnd closes the pull header when the
        // fetch is done.
        mCategoryDataSource.freshData();
    }

    @Override
    public void onDataFreshStart() {

    }

    @Override
    public void onDataFreshEnd() {
        mListView.onRefreshComplete();
    }

    @Override
    public void onDataLoadEnd() {
        mListView.onLoadMoreComplete();
    }

    @Override
    public void onDataChanged() {
        // Load-more is turned on or off from the source after each change, and the adapter is then
        // told to redraw.
        if (mCategoryDataSource.canLoadMore()) {
            mListView.setCanLoadMore(true);
        } else {
            mListView.setCanLoadMore(false);
        }
        mInfoAdapter.notifyDataSetChanged();

    }
    
    /**
     * Redraws the current rows without fetching; it does nothing before initView has created the
     * adapter.
     */
    public void freshList(){
        if(mInfoAdapter != null){
            mInfoAdapter.notifyDataSetChanged();
        }
    }

}
