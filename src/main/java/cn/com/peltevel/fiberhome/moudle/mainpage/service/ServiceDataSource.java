/*
 * Feeds a paged service list built from two queries to the same endpoint. requestInfo pages
 * through the Request015 query using index. Once that query returns an empty page, it falls
 * through to request150, which pages through a fixed category using index_zixun. Both offsets grow
 * by 20 per non-empty page and reset to zero on freshData, and each successful response stores its
 * currentDate in the static field shared with BaseInfoViewHolder. Each branch of the success
 * callbacks ends in notifyEnd, which reports a refresh end or a load-more end according to the
 * flag carried from the first call.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage.service;

import android.content.Context;
import android.text.TextUtils;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request015;
import cn.com.peltevel.fiberhome.http.request.Request150;
import cn.com.peltevel.fiberhome.http.response.NewInfo;
import cn.com.peltevel.fiberhome.http.response.ResponseCommon;
import cn.com.peltevel.fiberhome.moudle.mainpage.InfoLayoutData;
import cn.com.peltevel.fiberhome.moudle.mainpage.InfoLayoutDataSource;
import cn.com.peltevel.fiberhome.moudle.mainpage.InfoLayoutType;
import cn.com.peltevel.fiberhome.moudle.mainpage.OnDataChangeListener;
import cn.com.peltevel.fiberhome.moudle.mainpage.viewholder.BaseInfoViewHolder;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ServiceDataSource implements InfoLayoutDataSource {
	/**
	 * Starts true and is set false only by request150, when the category query also returns an
	 * empty page.
	 */
	private boolean canLoadMore = true;
	private List<InfoLayoutData> datas;
	private Context context;
	private Request015 request;
	private Request150 request150;
	private OnDataChangeListener onDataChangeListener;
	private int index;
	private int index_zixun;

	/**
	 * Both requests carry the same user and department. The type 7 and category 35 values are set
	 * here and never change.
	 */
	public ServiceDataSource(Context context, OnDataChangeListener onDataChangeListener) {
		this.context = context;
		this.onDataChangeListener = onDataChangeListener;
		datas = new ArrayList<>();
		request = new Request015();
		request.userId = MyApplication.getApplication().getUserId_2();
		request.department = MyApplication.getApplication().getUserInfo().orgid;
		request.type = 7;
		request150 = new Request150();
		request150.userId = MyApplication.getApplication().getUserId_2();
		request150.department = MyApplication.getApplication().getUserInfo().orgid;
		request150.categoryId = 35L;
		request150.categoryType = 1;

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
		index_zixun = 0;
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
		// Once the service list runs out, index stops moving, so every later loadMore re-sends
		// that offset, gets the empty page again and continues into request150. Example: the
		// service query returns 20 items and then none, and the first category page returns 20.
		// The next loadMore sends index 20, gets nothing, and then requests the category at offset
		// 20.
		request.index = index;
		String reqString = GsonUtils.toJson(request);
		MyHttpUtils.post(true, context, Servers.server_network_newsactivity, reqString, new MyHttpUtils.RequestCallback() {
			@Override
			public void success(String result) {
				if (isFreshData) {
					// request150 never clears the list, so on a refresh that falls through, its
					// items land in the list emptied here.
					datas.clear();
				}
				if (!TextUtils.isEmpty(result)) {
					ResponseCommon responseCommon = GsonUtils.fromJson(result, ResponseCommon.class);
					if (responseCommon != null) {
						if (responseCommon.code == 0) {
							BaseInfoViewHolder.currentDate = responseCommon.resultMap.currentDate;

							List<NewInfo> lists = responseCommon.resultMap.objectList;
							if (lists != null && lists.size() > 0) {
								index = index + 20;
								canLoadMore = true;
								parseNewsInfo(lists);
								notifyEnd(isFreshData);
							} else {
								// Service list exhausted: continue with the info category
								request150(isFreshData);
							}
						} else {
							// On this path the listener is told that loading has ended.
							ToastUtil.showShort(context, responseCommon.message);
							notifyEnd(isFreshData);
						}

					} else {
						notifyEnd(isFreshData);
					}
				} else {
					notifyEnd(isFreshData);
				}

			}
		});
	}

	private void notifyEnd(boolean isFreshData) {
		if (onDataChangeListener != null) {
			onDataChangeListener.onDataChanged();
			if (isFreshData) {
				onDataChangeListener.onDataFreshEnd();
			} else {
				onDataChangeListener.onDataLoadEnd();
			}
		}
	}

	/**
	 * Only appends to datas and never changes index. isFreshData is passed through unchanged so
	 * the right end callback fires.
	 */
	public void request150(final boolean isFreshData) {
		request150.index = index_zixun;
		MyHttpUtils.post(true, Servers.server_network_newsactivity, request150, new MyHttpUtils.RequestCallback() {
			@Override
			public void success(String result) {
				if (!TextUtils.isEmpty(result)) {
					ResponseCommon responseCommon = GsonUtils.fromJson(result, ResponseCommon.class);
					if (responseCommon != null && responseCommon.code == 0) {
						BaseInfoViewHolder.currentDate = responseCommon.resultMap.currentDate;
						List<NewInfo> lists = responseCommon.resultMap.objectList;
						if (lists != null && lists.size() > 0) {
							index_zixun = index_zixun + 20;
							canLoadMore = true;
							parseNewsInfo(lists);

						} else {

							canLoadMore = false;
						}

					} else if (responseCommon != null && responseCommon.code == 5) {
						ToastUtil.showShort(responseCommon.message);
					} else {
						ToastUtil.showShort("数据加载失败");
					}
				}
				// Reports onDataFreshEnd when this was reached from a refresh, else onDataLoadEnd.
				notifyEnd(isFreshData);
			}
		});
	}

	/**
	 * The first item in each batch that is treated as a video becomes VIDEO_BIG and disabled. A
	 * later one becomes VIDEO_SMALL when the item just before it in the same batch counts as a
	 * video, and otherwise becomes VIDEO_BIG again. Example: objectTypes 3, 3, 2, 3 give BIG,
	 * SMALL, ACTIVITY_NORMAL, BIG.
	 */
	private void parseNewsInfo(List<NewInfo> lists) {
		for (int i = 0; i < lists.size(); i++) {
			NewInfo ni = lists.get(i);
			if (ni.objectType == 3) {
				InfoLayoutData infoData = new InfoLayoutData();
				infoData.data = ni;
				if (i == 0) {
					infoData.layoutType = InfoLayoutType.VIDEO_BIG;
					infoData.disable = true;
				} else {
					NewInfo last_ni = lists.get(i - 1);
					// && binds tighter than ||, so this reads as objectType 3, or objectType 1
					// with type 3 or 6. The previous item's layout is not checked, so a type 3
					// item shown as INFO_TEXT still counts.
					if ((last_ni.objectType == 3) || (last_ni.objectType == 1) && (last_ni.type == 3 || last_ni.type == 6)) {
						infoData.layoutType = InfoLayoutType.VIDEO_SMALL;
					} else {
						infoData.layoutType = InfoLayoutType.VIDEO_BIG;
						infoData.disable = true;
					}
				}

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
					// Reached only when objectType is not 2 or 3, layout is not 2, 3 or 6, and
					// type is 3 or 6. It follows the same neighbour rule as the objectType 3
					// branch.
					if (i == 0) {
						infoData.layoutType = InfoLayoutType.VIDEO_BIG;
						infoData.disable = true;
					} else {
						NewInfo last_ni = lists.get(i - 1);
						if ((last_ni.objectType == 3) || (last_ni.objectType == 1) && (last_ni.type == 3 || last_ni.type == 6)) {
							infoData.layoutType = InfoLayoutType.VIDEO_SMALL;
						} else {
							infoData.layoutType = InfoLayoutType.VIDEO_BIG;
							infoData.disable = true;

						}
					}
				}
				datas.add(infoData);
			}
		}
	}
}
