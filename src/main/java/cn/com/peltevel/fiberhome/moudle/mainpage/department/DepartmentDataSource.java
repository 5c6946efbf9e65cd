/*
 * Supplies a single-page news list through InfoLayoutDataSource, built from a Request153 set up
 * once in the constructor. freshData and freshDataByDelay both start a fresh request that returns
 * a cached result first and then the network result. Each result replaces the list with the news
 * items, wrapped as department-style InfoLayoutData. The listener sees start, then change, then a
 * refresh end that can be held back 500 ms. Paging is not offered: canLoadMore is always false and
 * loadMore does nothing.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage.department;

import android.content.Context;

import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request153;
import cn.com.peltevel.fiberhome.http.response.NewInfo;
import cn.com.peltevel.fiberhome.http.response.ResponseCommon;
import cn.com.peltevel.fiberhome.moudle.mainpage.InfoLayoutData;
import cn.com.peltevel.fiberhome.moudle.mainpage.InfoLayoutDataSource;
import cn.com.peltevel.fiberhome.moudle.mainpage.InfoLayoutType;
import cn.com.peltevel.fiberhome.moudle.mainpage.OnDataChangeListener;
import cn.com.peltevel.fiberhome.moudle.mainpage.viewholder.BaseInfoViewHolder;
import cn.com.peltevel.fiberhome.moudle.subcompany.SubCompanyInfoListActivity;
import cn.com.peltevel.fiberhome.util.GsonUtils;

import java.util.ArrayList;
import java.util.List;

public class DepartmentDataSource implements InfoLayoutDataSource {
    private Context context;
    private Request153 request;
    private List<InfoLayoutData> datas;
    private OnDataChangeListener onDataChangeListener;
    /**
     * Set by whichever fresh call ran last and read only when a network response arrives.
     */
    private boolean isDelay;

    public DepartmentDataSource(Context context,OnDataChangeListener onDataChangeListener) {
        this.context = context;
        this.onDataChangeListener = onDataChangeListener;
        request = new Request153();
        request.msgId = "APP152";
        request.userId = MyApplication.getApplication().getUserId_2();
        // The company type is copied from a static field once, so later changes to it do not reach
        // this request.
        request.companyType = SubCompanyInfoListActivity.companyType;
        datas = new ArrayList<>();
    }

    @Override
    public int count() {
        return datas.size();
    }

    @Override
    public InfoLayoutData dataAtPosition(int position) {
        // Backed by ArrayList.get, so a position outside 0 to count()-1 throws.
        return datas.get(position);
    }

    @Override
    public List<InfoLayoutData> getDatas() {
        // Returns the live list itself, so callers see later clears and appends.
        return datas;
    }

    @Override
    public void freshData() {
        isDelay = false;
        requestData(true);
    }

    public void freshDataByDelay() {
        isDelay = true;
        requestData(true);
    }

    @Override
    public boolean canLoadMore() {
        return false;
    }

    @Override
    public void loadMore() {
    }

    @Override
    public void setDataListener(OnDataChangeListener dataListener) {
        this.onDataChangeListener = dataListener;
    }

    /**
     * A fresh request announces start to the listener before the network call, then
     * getCacheAndPost reports a cached result followed by the posted one. The non-fresh branches
     * append instead of replacing the list.
     */
    private void requestData(final boolean isFreshData) {
        if (null != onDataChangeListener && isFreshData) onDataChangeListener.onDataFreshStart();
        YQNetWork.newIns(MyApplication.getApplication(), Servers.server_network_newsactivity, isFreshData).
                getCacheAndPost(request, new YQNetCallBack<ResponseCommon>() {
                    @Override
                    public ResponseCommon parse(String jsonStr) {
                        return GsonUtils.fromJson(jsonStr, ResponseCommon.class);
                    }

                    @Override
                    public void onCacheback(ResponseCommon result) {
                        // Cached data is applied only on a fresh request, replacing the list and
                        // updating the shared static currentDate used by the view holders.
                        if (isFreshData) {
                            datas.clear();
                            BaseInfoViewHolder.currentDate = result.resultMap.currentDate;
                            List<NewInfo> lists = result.resultMap.newsList;
                            if (null != lists && lists.size() > 0) {
                                parseNewsInfo(lists);
                            }
                            if (null != onDataChangeListener)
                                onDataChangeListener.onDataChanged();
                        }
                    }

                    @Override
                    public void onSuccess(ResponseCommon result) {
                        // A fresh response replaces the list, including any items already put
                        // there from the cache; otherwise new items are appended.
                        if (isFreshData) datas.clear();
                        BaseInfoViewHolder.currentDate = result.resultMap.currentDate;
                        List<NewInfo> lists = result.resultMap.newsList;
                        if (null != lists && lists.size() > 0) {
                            parseNewsInfo(lists);
                        }
                        if (null != onDataChangeListener) {
                            if (isFreshData) {
                                // The change is told at once, with the data. isDelay is read when
                                // the response arrives, not when the request was made.
                                // freshDataByDelay waits 500 ms before ending the refresh,
                                // freshData ends it at once.
                                onDataChangeListener.onDataChanged();
                                BGTaskExecutors.executors().
                                        postTaskOnMainDelay(new Runnable() {
                                            @Override
                                            public void run() {
                                                onDataChangeListener.onDataFreshEnd();
                                            }
                                        }, isDelay ? 500L : 0L);
                            } else {
                                // A non-fresh response reports the change and then the end of the
                                // page load, with no delay.
                                onDataChangeListener.onDataChanged();
                                onDataChangeListener.onDataLoadEnd();
                            }
                        }
                    }
                });
    }

    /**
     * Appends each news item in order, wrapped with the DEPARTMENT layout type so the adapter
     * picks the matching row layout.
     */
    private void parseNewsInfo(List<NewInfo> lists) {
        for (int i = 0; i < lists.size(); i++) {
            NewInfo newInfo = lists.get(i);
            InfoLayoutData infoData = new InfoLayoutData();
            infoData.data = newInfo;
            infoData.layoutType = InfoLayoutType.DEPARTMENT;
            datas.add(infoData);
        }
    }

}
