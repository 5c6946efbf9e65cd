/*
 * Hosts a refreshable list of info items whose content comes from one InfoLayoutDataSource, chosen
 * by the "type" extra: 1 YouShi, 2 orders, 3 a YouShi category, 4 services, 5 keyword search.
 * Pull-to-refresh and load-more gestures go to the source. The source reports back through the
 * OnDataChangeListener callbacks, which switch load-more on or off, redraw the adapter and show or
 * hide the empty view. The static launch methods build the Intents that carry these extras. While
 * resumed, touches are also fed to FontSizeManager, and a change of font size redraws the rows.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.common.Font.FontSizeManager;
import cn.com.peltevel.fiberhome.common.view.CustomTouchLinearLayout;
import cn.com.peltevel.fiberhome.moudle.mainpage.search.SearchInfoDataSource;
import cn.com.peltevel.fiberhome.moudle.mainpage.service.ServiceDataSource;
import cn.com.peltevel.fiberhome.moudle.mainpage.youshi.YouShiCategoryDataSource;
import cn.com.peltevel.fiberhome.moudle.mainpage.youshi.YouShiDataSource;
import cn.com.peltevel.fiberhome.moudle.shop.OrderDataSource;
import cn.com.peltevel.fiberhome.util.ViewUtils;
import cn.com.peltevel.opensource.view.refresh.RefreshListView;

public class InfoActivity extends BaseActivity implements OnDataChangeListener
{

	private RefreshListView listView;
	private InfoLayoutDataSource dataSource;
	private int pageType;
	private String titleStr;

	@Override
	protected int setContentViewResId() {
		return R.layout.activity_info;
	}

	@Override
	protected void initView() {
		addLeftReturnMenu();
		listView = (RefreshListView) findViewById(R.id.list);
		listView.setOnLoadListener(new RefreshListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// If a refresh is still running, load-more is ended at once instead of loading, so
				// the two requests do not overlap.
				if (dataSource != null && listView != null) {
					if (listView.isRefreshComplete()) {
						dataSource.loadMore();
					} else {
						listView.onLoadMoreComplete();
					}
				}
			}
		});
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (dataSource != null) {
					dataSource.freshData();
				}
			}
		});
		mAdapter = new InfoAdapter(this);
		listView.setLoadEndText("");
		listView.setAdapter(mAdapter);
		// Load-more starts switched off. onDataChanged and onDataFreshEnd switch it on once the
		// source reports canLoadMore.
		listView.onLoadMoreComplete();
		listView.setCanLoadMore(false);
		listView.setOnItemClickListener(mAdapter);
		listView.setEmptyView(emptyView);

		rootLay = (CustomTouchLinearLayout) getViewById(R.id.root_lay);
		rootLay.addDispatchHook(new CustomTouchLinearLayout.IDispatchHook() {
			@Override
			public void dispatchHookCallback(MotionEvent ev) {
				FontSizeManager.getIns().changeEvent(ev);
			}
		});
	}

	private CustomTouchLinearLayout rootLay;

	private InfoAdapter mAdapter;

	@Override
	protected void onResume() {
		super.onResume();
		// Only the order page (type 2) reloads each time the activity returns to the foreground.
		if (pageType == 2 && dataSource != null){
			dataSource.freshData();
		}

		// The font callback is registered only between onResume and onPause, so size changes are
		// not handled while the activity is in the background.
		FontSizeManager.getIns().registerCb(sizeChangeCb);
	}

	@Override
	protected void onPause() {
		super.onPause();
		FontSizeManager.getIns().unRegisterCb(sizeChangeCb);
	}

	private FontSizeManager.SizeChangeCb sizeChangeCb = new FontSizeManager.SizeChangeCb() {
		@Override
		public void sizeChanged(int size) {
			mAdapter.notifyDataSetChanged();
			FontSizeManager.getIns().showPopHint(InfoActivity.this, rootLay);
		}

		@Override
		public void sizeNotChanged() {
			FontSizeManager.getIns().showPopHint(InfoActivity.this, rootLay);
		}
	};

	/**
	 * mAdapter is created in initView and must exist before setDataSource is called here. Any type
	 * other than 1 to 5, including the default 0, leaves dataSource null: the adapter then counts
	 * 0 rows and no load or loading dialog starts.
	 */
	@Override
	protected void initData() {
		pageType = getIntent().getIntExtra("type", 0);
		titleStr = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(titleStr)) {
			titleView.setTitle(titleStr);
		}
		if (pageType == 1) {
			dataSource = new YouShiDataSource(this, this);
		} else if (pageType == 2){
			// Unlike the other sources, this one is built without a listener, so the listener is
			// set on the next line.
			dataSource = new OrderDataSource(this);
			dataSource.setDataListener(this);
		} else if (pageType == 3){
			int categoryId = getIntent().getIntExtra("categoryId",0);
			YouShiCategoryDataSource youShiCategoryDataSource = new YouShiCategoryDataSource(this, this);
			youShiCategoryDataSource.setCategory(categoryId);
			dataSource = youShiCategoryDataSource;
		} else if (pageType == 4){
			dataSource = new ServiceDataSource(this, this);
		} else if (pageType == 5) {
			String keyword = getIntent().getStringExtra("keyword");
			SearchInfoDataSource searchInfoDataSource = new SearchInfoDataSource(this, this);
			searchInfoDataSource.setKeyword(keyword);
			dataSource = searchInfoDataSource;
		}
		mAdapter.setDataSource(dataSource);
		if (dataSource != null){
			dataSource.freshData();
			// The dialog shown here is dismissed in onDataFreshEnd once the first load finishes.
			showLoadingDialog();
		}
	}

	@Override
	public void onDataChanged() {
		if (dataSource != null){
			if (dataSource.canLoadMore()){
				listView.setCanLoadMore(true);
			} else {
				listView.setCanLoadMore(false);
			}
		} else {
			listView.setCanLoadMore(false);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDataFreshStart() {
	}

	/**
	 * The message is chosen by page type (the order page has its own text), and the image is
	 * hidden in both cases. Only the visibility of the whole empty layout depends on b.
	 */
	private void setEmptyViewVisible(boolean b){
		ViewGroup viewGroup = (ViewGroup)getViewById(R.id.empty_lay);
		TextView tv_text = (TextView) viewGroup.findViewById(R.id.empty_view_text);
		ImageView iv_empty_view_text = (ImageView) getViewById(R.id.iv_empty_view_text);
		if (pageType==2) {
			tv_text.setText("啊哦,您还没有相关订单~");
			tv_text.setVisibility(View.VISIBLE);
			iv_empty_view_text.setVisibility(View.GONE);
		} else {
			tv_text.setText("暂无数据");
			tv_text.setVisibility(View.VISIBLE);
			iv_empty_view_text.setVisibility(View.GONE);
		}
		ViewUtils.setVisible(viewGroup, b);
	}

	@Override
	public void onDataLoadEnd() {
		listView.onLoadMoreComplete();
	}

	@Override
	public void onDataFreshEnd() {
		dismissLoadingDialog();
		listView.onRefreshComplete();
		if (dataSource.count() == 0){
			setEmptyViewVisible(true);
		} else {
			setEmptyViewVisible(false);
		}
		if (dataSource != null){
			if (dataSource.canLoadMore()){
				listView.setCanLoadMore(true);
			} else {
				listView.setCanLoadMore(false);
			}
		} else {
			listView.setCanLoadMore(false);
		}
	}
	/**
	 * A null context is ignored. The type picks the data source when initData runs.
	 */
	public static void toActivity(Context context, int type, String titleStr) {
		if(context != null) {
	        Intent intent = new Intent(context, InfoActivity.class);
			intent.putExtra("type", type);
			intent.putExtra("title", titleStr);
	        context.startActivity(intent);
		}
    }

	public static void toYouShiCategory(Context context, String title, int categoryId){
		if(context != null){
			Intent intent = new Intent(context, InfoActivity.class);
			intent.putExtra("type", 3);
			intent.putExtra("title", title);
			intent.putExtra("categoryId", categoryId);
			context.startActivity(intent);
		}
	}

	public static void toSearchResultActivity(Context context, String keyword){
		if(context != null){
			Intent intent = new Intent(context, InfoActivity.class);
			intent.putExtra("type", 5);
			// Search always uses type 5 and a fixed title, and passes the keyword on to
			// SearchInfoDataSource.
			intent.putExtra("title", "搜索结果");
			intent.putExtra("keyword", keyword);
			context.startActivity(intent);
		}
	}

}
