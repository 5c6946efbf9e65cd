/*
 * Shows one category's info items in a pull-to-refresh list that can also load more pages.
 * initView reads the category from the fragment arguments, builds a CategoryInfoDataSource for it
 * and gives that source to an InfoAdapter. The data source reports back through the
 * OnDataChangeListener callbacks, which close the list's refresh and load-more indicators and turn
 * load-more on or off. Event-bus handlers either reload the category or change comment counts on
 * matching items in place. mCategoryDataSource exists only when the arguments carry a category,
 * and the refresh, load-more and event handlers all call it.
 */
package cn.com.peltevel.fiberhome.moudle.party.studyexam;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseFragment;
import cn.com.peltevel.fiberhome.http.response.NewInfo;
import cn.com.peltevel.fiberhome.http.response.Response155;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.mainpage.CategoryInfoDataSource;
import cn.com.peltevel.fiberhome.moudle.mainpage.InfoAdapter;
import cn.com.peltevel.fiberhome.moudle.mainpage.InfoLayoutData;
import cn.com.peltevel.fiberhome.moudle.mainpage.OnDataChangeListener;
import cn.com.peltevel.opensource.view.refresh.RefreshListView;

import java.util.List;

public class StudyExamFragment extends BaseFragment implements RefreshListView.OnRefreshListener, RefreshListView.OnLoadMoreListener
        , OnDataChangeListener {

    private RefreshListView mListView;
    public Response155.CategoryItem categoryItem;

    private InfoAdapter mInfoAdapter;

    private CategoryInfoDataSource mCategoryDataSource;
    private int mStudyExam;

    @Override
    protected int setContentViewResId() {
        setRegisterEvent(true);
        return R.layout.common_fresh_listview;
    }

    protected void initView() {
        setRegisterEvent(true);
        mListView = (RefreshListView) findViewById(R.id.mlistview);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mListView.setOnRefreshListener(this);
        mListView.setOnLoadListener(this);

        mInfoAdapter = new InfoAdapter(getActivity());
        mListView.setAdapter(mInfoAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                mInfoAdapter.onItemClick(adapterView, view, i, l);
            }
        });

        // The keys "category" and "mstudyExam" are the ones StudyExamFragmentAdapter puts in the
        // Bundle before it attaches this fragment.
        categoryItem = (Response155.CategoryItem) getArguments().getSerializable("category");
        // Falls back to -1 when the arguments have no "mstudyExam" entry.
        mStudyExam = getArguments().getInt("mstudyExam", -1);

        if (categoryItem != null) {
            mCategoryDataSource = new CategoryInfoDataSource(context, this);

            // The four-argument form is used only when studyExam is positive and msgId is
            // non-empty, and its flag is true only for studyExam 2 or 4. For example, studyExam 3
            // with a msgId gives false, while studyExam 0 always takes the two-argument form,
            // whatever msgId holds.
            if (categoryItem.studyExam > 0 && !TextUtils.isEmpty(categoryItem.msgId)) {
                mCategoryDataSource.setCategory(categoryItem.id, categoryItem.type, categoryItem.msgId, (categoryItem.studyExam == 2) || categoryItem.studyExam == 4);
            } else {
                mCategoryDataSource.setCategory(categoryItem.id, categoryItem.type);
            }
            // Starts the first load at once; its completion arrives later through onDataFreshEnd
            // and onDataChanged.
            mCategoryDataSource.freshData();
            mInfoAdapter.setDataSource(mCategoryDataSource);
        }

    }

    protected void initData() {

    }

    @Override
    public void onLoadMore() {
        if (mListView != null) {
            // More is loaded only while no refresh is running; otherwise the footer is closed
            // straight away so it does not keep spinning.
            if (mListView.isRefreshComplete()) {
                mCategoryDataSource.loadMore();
            } else {
                mListView.onLoadMoreComplete();
            }
        }
    }

    @Override
    public void onRefresh() {
        mCategoryDataSource.freshData();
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
        // Mirrors the data source's paging state into the list, so the load-more footer goes away
        // on the last page.
        if (mCategoryDataSource.canLoadMore()) {
            mListView.setCanLoadMore(true);
        } else {
            mListView.setCanLoadMore(false);
        }

        mInfoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDataFreshStart() {

    }

    /**
     * Event-bus handler for StudyOrExamReadEvent that reloads the whole category through
     * freshData.
     */
    public void onEventMainThread(Event.StudyOrExamReadEvent event) {
        mCategoryDataSource.freshData();
    }

    /**
     * Finds every NewInfo item whose id equals infoId and changes its commentCount: type 1 adds
     * deltaCount and type 2 subtracts it. For example, type 1 with delta 1 turns 5 into 6. Any
     * other type leaves the count unchanged but still redraws the list. The loop does not stop at
     * the first match.
     */
    private void updateReadingInfoDetailEvent(int type, String infoId, int deltaCount) {
        if (mInfoAdapter != null) {
            List<InfoLayoutData> datas = mInfoAdapter.getDatas();
            if (datas == null) {
                return;
            }

            for (InfoLayoutData item : datas) {
                // Only these layout types hold a NewInfo in data; the switch has no default, so
                // all other layouts are skipped.
                switch (item.layoutType) {
                    case VIDEO_BIG:
                    case VIDEO_SMALL:
                    case ACTIVITY_NORMAL:
                    case INFO_NORMAL:
                    case INFO_BIGIMG:
                    case INFO_IMGS:
                    case INFO_TEXT:
                        NewInfo info = (NewInfo) item.data;
                        if (info.id.equals(infoId)) {
                            if (type == 1) {
                                info.commentCount += deltaCount;
                            } else if (type == 2) {
                                info.commentCount -= deltaCount;
                            }

                            mInfoAdapter.notifyDataSetChanged();
                        }
                }
            }
        }
    }

    @Override
    public void fresh() {
        super.fresh();
        if (mInfoAdapter != null) {
            mInfoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Event-bus handler that passes the event's type, infoId and count straight to
     * updateReadingInfoDetailEvent.
     */
    public void onEventMainThread(Event.RefreshNewsInfoEvent event) {
        updateReadingInfoDetailEvent(event.type, event.infoId, event.count);
    }
}
