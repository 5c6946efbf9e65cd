/*
 * Shows one category's information list with pull-to-refresh and load-more, fed by a
 * CategoryInfoDataSource built from the "category" argument. The list's refresh and load-more
 * gestures call into the data source, which reports back through the OnDataChangeListener methods
 * to end the spinners, toggle load-more and redraw through InfoAdapter. A RefreshNewsInfoEvent
 * adjusts the comment count of matching rows in place without refetching.
 */
package cn.com.peltevel.fiberhome.moudle.party;

import android.view.View;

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

public class PartyWorldInfoFragment extends BaseFragment implements RefreshListView.OnRefreshListener, RefreshListView.OnLoadMoreListener,
		OnDataChangeListener {

	private RefreshListView mListView;
	private CategoryInfoDataSource mCategoryDataSource;
	private InfoAdapter mInfoAdapter;
	public Response155.CategoryItem categoryItem;

	@Override
	protected int setContentViewResId() {
		// Enabled alongside the layout id so the fragment can receive the RefreshNewsInfoEvent
		// handled in onEventMainThread.
		setRegisterEvent(true);
		return R.layout.common_fresh_listview;
	}

	@Override
	protected void initView() {
		mListView = (RefreshListView) findViewById(R.id.mlistview);
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mListView.setOnRefreshListener(this);
		mListView.setOnLoadListener(this);
		mInfoAdapter = new InfoAdapter(getActivity());
		mListView.setAdapter(mInfoAdapter);
		mListView.setOnItemClickListener(mInfoAdapter);
        categoryItem = (Response155.CategoryItem)getArguments().getSerializable("category");
        // Without a category no data source is created and the list stays empty.
        if (categoryItem != null) {
			mCategoryDataSource = new CategoryInfoDataSource(context, this);
			mCategoryDataSource.setCategory(categoryItem.id, categoryItem.type);
			mCategoryDataSource.freshData();
			mInfoAdapter.setDataSource(mCategoryDataSource);
		}
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onLoadMore() {
		if (null != mListView) {
			// More is loaded only after a refresh has finished; otherwise the load-more state is
			// ended at once so the two requests don't run together.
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
		// Load-more is offered only while the data source reports further pages.
		if (mCategoryDataSource.canLoadMore()) {
			mListView.setCanLoadMore(true);
		} else {
			mListView.setCanLoadMore(false);
		}
		mInfoAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDataFreshStart() {}

	@Override
	public void fresh() {
		super.fresh();
		// Only redraws the rows already held; no new data is fetched.
		if (mInfoAdapter != null) {
			mInfoAdapter.notifyDataSetChanged();
		}
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(Event.RefreshNewsInfoEvent event) {
		updateReadingInfoDetailEvent(event.type, event.infoId, event.count);
	}

	private void updateReadingInfoDetailEvent(int type, String infoId, int deltaCount) {
		if (mInfoAdapter != null) {
			List<InfoLayoutData> datas = mInfoAdapter.getDatas();
			if (datas != null) {
				for (InfoLayoutData item : datas) {
					// Only these layout types carry a NewInfo; rows of other types are skipped.
					switch (item.layoutType) {
					case VIDEO_BIG:
					case VIDEO_SMALL:
					case ACTIVITY_NORMAL:
					case INFO_NORMAL:
					case INFO_BIGIMG:
					case INFO_IMGS:
					case INFO_TEXT:
						NewInfo data = (NewInfo) item.data;
						if (data.id.equals(infoId)) {
							// Type 1 adds the delta and type 2 subtracts it, e.g. a count of 5
							// with delta 2 becomes 7 or 3; other types leave it unchanged. The
							// loop goes on after a match, so every row with this id is updated.
							if (type == 1) {
								data.commentCount += deltaCount;
							} else if (type == 2) {
								data.commentCount -= deltaCount;
							}
							mInfoAdapter.notifyDataSetChanged();
						}
						break;
					}
				}
			}
		}
	}
}
