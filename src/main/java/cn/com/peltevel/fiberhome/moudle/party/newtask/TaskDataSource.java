/*
 * Loads news or activity entries from the server page by page and exposes them as InfoLayoutData
 * items through the InfoLayoutDataSource interface. One PARTY_NEWS_LIST request object is reused;
 * freshData resets its offset and loadMore continues from the current one. requestData posts the
 * request, and on success maps each NewInfo to a layout item appended to datas before notifying
 * the listener. A sequence counter makes only the newest reply change the list or paging state.
 */
package cn.com.peltevel.fiberhome.moudle.party.newtask;

import android.content.Context;
import android.text.TextUtils;

import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.PARTY_NEWS_LIST;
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

public class TaskDataSource implements InfoLayoutDataSource {


    /**
     * Set to false once a successful page comes back empty, and back to true by any later
     * non-empty page.
     */
    private boolean canLoadMore = true;
    private PARTY_NEWS_LIST request;
    /**
     * Offset of the next page to fetch; it advances by 20 per non-empty page whatever the page's
     * size, so a page of 7 items moves it from 0 to 20.
     */
    private int index;
    /**
     * Incremented for each request; a reply whose captured number no longer matches was superseded
     * and changes no data.
     */
    private int requestSeq;
    private Context context;
    private List<InfoLayoutData> datas;
    private OnDataChangeListener onDataChangeListener;

    public TaskDataSource(Context context, OnDataChangeListener onDataChangeListener, int type,
        String keyword) {
        this.context = context;
        this.onDataChangeListener = onDataChangeListener;
        request = new PARTY_NEWS_LIST();
        // Type 1 requests the news list; every other value requests the activity list.
        if (type == 1) {
            request.msgId = "PARTY_NEWS_LIST";
        } else {
            request.msgId = "PARTY_ACTIVITY_LIST";
        }
        request.index = index;
        request.keyword = keyword;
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
        return datas;
    }

    @Override
    public void freshData() {
        index = 0;
        // A refresh also drops updataDate, so the first page is fetched with both paging fields
        // reset.
        request.updataDate = null;
        requestData(true);
    }

    /**
     * The new keyword applies from the next request on; it does not reset the offset, so a
     * freshData call is needed to start from the first page.
     */
    public void setKey(String key) {
        request.keyword = key;
    }

    @Override
    public boolean canLoadMore() {
        return canLoadMore;
    }

    @Override
    public void loadMore() {
        requestData(false);
    }

    @Override
    public void setDataListener(OnDataChangeListener dataListener) {
        onDataChangeListener = dataListener;
    }

    private void requestData(final boolean isFreshData) {
        if (onDataChangeListener != null) {
            onDataChangeListener.onDataFreshStart();
        }
        request.index = index;
        // The offset is captured now because the index field may change before the reply arrives.
        final int offset = index;
        final int seq = ++requestSeq;
        MyHttpUtils.post(true, Servers.server_network_newsactivity, request, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                // An empty body or a superseded response changes no data, but the end callbacks
                // below still fire.
                if (seq == requestSeq && !TextUtils.isEmpty(result)) {
                    ResponseCommon responseCommon = GsonUtils.fromJson(result, ResponseCommon.class);
                    if (responseCommon != null && responseCommon.code == 0) {
                        // currentDate is stored in a static field of BaseInfoViewHolder, so it is
                        // shared by all view holders.
                        BaseInfoViewHolder.currentDate = responseCommon.resultMap.currentDate;
                        List<NewInfo> lists = responseCommon.resultMap.objectList;
                        // Clearing only on success means a failed refresh keeps the old list on
                        // screen. A page from offset 0 is a first page, also when a load-more
                        // replaced a refresh still in flight.
                        if (isFreshData || offset == 0) {
                            datas.clear();
                        }
                        if (lists != null && lists.size() > 0) {
                            index = index + 20;
                            canLoadMore = true;
                            if (lists.size() > 1) {
                            }
                            parseNewsInfo(lists);
                        } else {
                            canLoadMore = false;
                        }
                        if (onDataChangeListener != null) {
                            onDataChangeListener.onDataChanged();
                        }
                    } else if (responseCommon != null && responseCommon.code == 5) {
                        ToastUtil.showShort(responseCommon.message);
                    } else {
                        ToastUtil.showShort(context, "数据加载失败");
                    }
                }
                if (onDataChangeListener != null) {
                    if (isFreshData) {
                        onDataChangeListener.onDataFreshEnd();
                    } else {
                        onDataChangeListener.onDataLoadEnd();
                    }
                }
            }
        });
    }

    private void parseNewsInfo(List<NewInfo> lists) {
        int index = -1;
        for (int i = 0; i < lists.size(); i++) {
            NewInfo ni = lists.get(i);
            if (index >= 0) {
                InfoLayoutData infoData = new InfoLayoutData();
                infoData.data = lists.get(index);
                infoData.layoutType = InfoLayoutType.VIDEO_BIG;
                infoData.disable = true;
                datas.add(infoData);
                index = -1;
            }
            // objectType 2 becomes a TASKACTIVITY item and every other type a TASKINFO item,
            // appended in server order after the existing items.
            if (ni.objectType == 2) {
                InfoLayoutData infoData = new InfoLayoutData();
                infoData.data = lists.get(i);
                infoData.layoutType = InfoLayoutType.TASKACTIVITY;
                datas.add(infoData);
            } else {
                InfoLayoutData infoData = new InfoLayoutData();
                infoData.data = lists.get(i);
                infoData.layoutType = InfoLayoutType.TASKINFO;
                datas.add(infoData);
            }
        }
    }

}
