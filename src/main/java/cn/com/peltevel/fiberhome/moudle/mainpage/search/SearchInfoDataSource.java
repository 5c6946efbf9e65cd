/*
 * Pages through keyword search results from the news and activity endpoint and keeps them as
 * layout items for a list. setKeyword fills the shared request; freshData restarts from offset
 * zero and replaces the list, while loadMore appends the next page, and both go through
 * requestInfo. The offset in index grows by 20 only when a page comes back non-empty, and
 * canLoadMore follows whether that page had items. Once a response arrives, the listener is told
 * the data changed and which kind of load ended.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage.search;

import android.content.Context;
import android.text.TextUtils;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request011;
import cn.com.peltevel.fiberhome.http.response.NewInfo;
import cn.com.peltevel.fiberhome.http.response.ResponseCommon;
import cn.com.peltevel.fiberhome.moudle.mainpage.InfoLayoutData;
import cn.com.peltevel.fiberhome.moudle.mainpage.InfoLayoutDataSource;
import cn.com.peltevel.fiberhome.moudle.mainpage.InfoLayoutType;
import cn.com.peltevel.fiberhome.moudle.mainpage.OnDataChangeListener;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchInfoDataSource implements InfoLayoutDataSource {
	private List<InfoLayoutData> datas;
	private Context context;
	private Request011 request011;
	private OnDataChangeListener onDataChangeListener;
	private int index;
	private boolean canLoadMore;

	/**
	 * The message id, department and user are fixed here from the logged-in user; only keyword and
	 * index change afterwards.
	 */
	public SearchInfoDataSource(Context context, OnDataChangeListener onDataChangeListener) {
		this.context = context;
		this.onDataChangeListener = onDataChangeListener;
		request011 = new Request011();
		request011.msgId = "APP011";
		request011.department = MyApplication.getApplication().getUserInfo().orgid;
		request011.userId = MyApplication.getApplication().getUserId_2();
		datas = new ArrayList<>();
	}

	public void setKeyword(String keyword) {
		request011.keyword = keyword;
	}

	@Override
	public int count() {
		return datas.size();
	}

	@Override
	public InfoLayoutData dataAtPosition(int position) {
		return datas.get(position);
	}

	@Override
	public List<InfoLayoutData> getDatas() {
		return datas;
	}

	@Override
	public void freshData() {
		index = 0;
		requestInfo(true);
	}

	@Override
	public boolean canLoadMore() {
		return canLoadMore;
	}

	@Override
	public void loadMore() {
		requestInfo(false);
	}

	@Override
	public void setDataListener(OnDataChangeListener dataListener) {
		this.onDataChangeListener = dataListener;
	}

	private void requestInfo(final boolean isFreshData) {
		// index is sent as text. For example, after two non-empty pages it is 40, so the request
		// carries "40".
		request011.index = "" + index;
		MyHttpUtils.post(true, Servers.server_network_newsactivity, request011, new MyHttpUtils.RequestCallback() {
			@Override
			public void success(String result) {
				// The list is cleared before the response is checked, so a refresh that gets an
				// error code or an empty body still ends with an empty list.
				if (isFreshData) {
					datas.clear();
				}
				if (!TextUtils.isEmpty(result)) {
					ResponseCommon responseCommon = GsonUtils.fromJson(result, ResponseCommon.class);
					// Error codes leave canLoadMore and index unchanged. Code 5 shows the server's
					// message, and any other failure shows a generic toast.
					if (responseCommon != null && responseCommon.code == 0) {
						List<NewInfo> lists = responseCommon.resultMap.newsList;
						if (lists != null && lists.size() > 0) {
							index = index + 20;
							canLoadMore = true;
							parseNewsInfo(lists);
						} else {
							canLoadMore = false;
						}
					} else if (responseCommon != null && responseCommon.code == 5) {
						ToastUtil.showShort(responseCommon.message);
					} else {
						ToastUtil.showShort(context, "数据加载失败");
					}
				}
				if (onDataChangeListener != null) {
					onDataChangeListener.onDataChanged();
					if (isFreshData) {
						onDataChangeListener.onDataFreshEnd();
					} else {
						onDataChangeListener.onDataLoadEnd();
					}
				}
			}
		});

	}

	/**
	 * Layout checks win over type. An item with objectType 1, layout 0 and type 6 takes the last
	 * branch and becomes VIDEO_SMALL, while the same item with type 1 becomes INFO_NORMAL.
	 */
	private void parseNewsInfo(List<NewInfo> lists) {
		for (int i = 0; i < lists.size(); i++) {
			NewInfo ni = lists.get(i);
			if (ni.objectType == 3) {
				InfoLayoutData infoData = new InfoLayoutData();
				infoData.data = lists.get(i);
				infoData.layoutType = InfoLayoutType.VIDEO_BIG;
				infoData.disable = true;
				datas.add(infoData);
			} else if (ni.objectType == 2) {
				InfoLayoutData infoData = new InfoLayoutData();
				infoData.data = lists.get(i);
				infoData.layoutType = InfoLayoutType.ACTIVITY_NORMAL;
				datas.add(infoData);
			} else {
				InfoLayoutData infoData = new InfoLayoutData();
				infoData.data = lists.get(i);
				if (ni.layout == 6) {

					infoData.layoutType = InfoLayoutType.INFO_TEXT;

				} else if (ni.layout == 3) {


					infoData.layoutType = InfoLayoutType.INFO_IMGS;
				} else if (ni.layout == 2) {

					infoData.layoutType = InfoLayoutType.INFO_BIGIMG;

				} else if (ni.type != 3 && ni.type != 6) {
					infoData.layoutType = InfoLayoutType.INFO_NORMAL;
				} else {

					infoData.layoutType = InfoLayoutType.VIDEO_SMALL;
				}
				datas.add(infoData);
			}
		}
	}
}
