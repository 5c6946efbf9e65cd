/*
 * Supplies a paged feed of news, activity and video items as InfoLayoutData rows, which a list
 * reads through count and dataAtPosition. freshData and loadMore both go through requestInfo,
 * which sends the shared request with an offset, appends parsed rows to datas, and tells the
 * listener when loading starts, ends or the data changes. On a refresh, a cached reply can also
 * fill the list, and the network reply then clears and refills it. parseNewsInfo maps each item to
 * a layout type, using the previous item to choose between large and small video rows.
 */
package cn.com.peltevel.fiberhome.moudle.union;

import android.content.Context;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.GET_UNION_NEW_NEWS;
import cn.com.peltevel.fiberhome.http.response.NewInfo;
import cn.com.peltevel.fiberhome.http.response.ResponseCommon;
import cn.com.peltevel.fiberhome.moudle.mainpage.InfoLayoutData;
import cn.com.peltevel.fiberhome.moudle.mainpage.InfoLayoutDataSource;
import cn.com.peltevel.fiberhome.moudle.mainpage.InfoLayoutType;
import cn.com.peltevel.fiberhome.moudle.mainpage.OnDataChangeListener;
import cn.com.peltevel.fiberhome.moudle.mainpage.viewholder.BaseInfoViewHolder;
import cn.com.peltevel.fiberhome.util.GsonUtils;

import java.util.ArrayList;
import java.util.List;

public class UnionInfoDataSource implements InfoLayoutDataSource {
    /**
     * Starts false and is set only by network replies: true when the last reply held at least one
     * item, false when its list was empty or null.
     */
    private boolean canLoadMore;
    private Context context;
    private OnDataChangeListener onDataChangeListener;
    private GET_UNION_NEW_NEWS request;
    private List<InfoLayoutData> datas;
    /**
     * This is the offset sent with the next load-more request. A refresh always requests 0.
     */
    private int index;

    public UnionInfoDataSource(Context context, OnDataChangeListener onDataChangeListener) {
        this.context = context;
        this.onDataChangeListener = onDataChangeListener;
        request = new GET_UNION_NEW_NEWS();
        datas = new ArrayList<>();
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
        // Returns the same list object that later refreshes and appends modify.
        return datas;
    }

    @Override
    public void freshData() {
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
        // Only a refresh announces a start; load-more gets no start callback but still receives
        // onDataLoadEnd.
        if (onDataChangeListener != null && isFreshData) {
            onDataChangeListener.onDataFreshStart();
        }
        // The same request object is reused for every call, so only its index changes between
        // pages.
        request.index = isFreshData ? 0 : index;
        YQNetWork yqNetWork = YQNetWork.newIns(MyApplication.getApplication(), Servers.server_network_newsactivity, isFreshData);
        yqNetWork.getCacheAndPost(request, new YQNetCallBack<ResponseCommon>() {
            @Override
            public ResponseCommon parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, ResponseCommon.class);
            }

            @Override
            public void onSuccess(ResponseCommon result) {
                if (isFreshData) {
                    // Clearing here, after any cached rows were shown, keeps a refresh from
                    // duplicating them.
                    datas.clear();
                }
                BaseInfoViewHolder.currentDate = result.resultMap.currentDate;
                List<NewInfo> lists = result.resultMap.objectList;
                if (lists != null && lists.size() > 0) {
                    // The next offset is the server's echoed index plus 20; for example, a reply
                    // with index 40 makes the next loadMore send 60. An empty page leaves index
                    // unchanged and stops further loading.
                    index = result.resultMap.index + 20;
                    canLoadMore = true;
                    parseNewsInfo(lists);
                } else {
                    canLoadMore = false;
                }

                if (onDataChangeListener != null) {
                    onDataChangeListener.onDataChanged();
                    if (isFreshData)
                        onDataChangeListener.onDataFreshEnd();
                    else
                        onDataChangeListener.onDataLoadEnd();
                }
            }

            @Override
            public void onError(int code, String message) {
                if (onDataChangeListener == null) {
                    return;
                }
                // Errors change no data or paging state; they only end the loading indicator of
                // the matching kind.
                if (isFreshData)
                    onDataChangeListener.onDataFreshEnd();
                else
                    onDataChangeListener.onDataLoadEnd();
            }

            @Override
            public void onCacheback(ResponseCommon result) {
                // Cached replies are applied only for refreshes, and they never set canLoadMore or
                // fire an end callback, which are left to the network reply.
                if (isFreshData) {
                    datas.clear();
                    BaseInfoViewHolder.currentDate = result.resultMap.currentDate;
                    List<NewInfo> lists = result.resultMap.objectList;
                    if (lists != null && lists.size() > 0) {
                        index = result.resultMap.index + 20;
                        parseNewsInfo(lists);
                    }
                    if (onDataChangeListener != null) {
                        onDataChangeListener.onDataChanged();
                    }
                }
            }
        });
    }

    /**
     * Rules are checked in order: objectType 3 is always a video, objectType 2 is an activity, and
     * any other item is chosen by layout 6, 3, then 2, then falls back to the video rules when
     * type is 3 or 6, and otherwise becomes a normal row.
     */
    private void parseNewsInfo(List<NewInfo> lists) {
        for (int i = 0; i < lists.size(); i++) {
            NewInfo ni = lists.get(i);
            if (ni.objectType == 3) {
                InfoLayoutData infoData = new InfoLayoutData();
                infoData.data = ni;
                // A video row is large and disabled when it comes first in this page or when its
                // predecessor is not a video, and small otherwise; so objectType 1, type 3 with a
                // layout other than 6, 3 or 2, followed by objectType 3, gives VIDEO_BIG then
                // VIDEO_SMALL.
                if (i == 0) {
                    infoData.layoutType = InfoLayoutType.VIDEO_BIG;
                    infoData.disable = true;
                } else {
                    NewInfo last_ni = lists.get(i - 1);
                    // The predecessor counts as a video by objectType and type alone, even when
                    // its layout field made it a text or image row.
                    if (last_ni.objectType == 3 || (last_ni.objectType == 1 &&
                            (last_ni.type == 3 || last_ni.type == 6))) {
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
                } else if (ni.type == 3 || ni.type == 6) {
                    if (i == 0) {
                        infoData.layoutType = InfoLayoutType.VIDEO_BIG;
                        infoData.disable = true;
                    } else {
                        NewInfo last_ni = lists.get(i - 1);
                        if (last_ni.objectType == 3 || (last_ni.objectType == 1 &&
                                (last_ni.type == 3 || last_ni.type == 6))) {
                            infoData.layoutType = InfoLayoutType.VIDEO_SMALL;
                        } else {
                            infoData.layoutType = InfoLayoutType.VIDEO_BIG;
                            infoData.disable = true;
                        }
                    }
                } else {
                    infoData.layoutType = InfoLayoutType.INFO_NORMAL;
                }
                datas.add(infoData);
            }
        }
    }
}
