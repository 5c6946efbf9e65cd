/*
 * Supplies the list rows for a single 有视 category screen and pages through that category's items
 * from the server. setCategory chooses the category. freshData resets the page offset and fetches
 * the first page, and loadMore fetches the next page from the saved offset. Both go through
 * requestYouShi, whose callback updates the shared row list, canLoadMore and the offset, then
 * notifies the listener. Rows are appended, so the list grows page by page until a refresh clears
 * it.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage.youshi;

import android.content.Context;
import android.text.TextUtils;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request154;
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

/**
 * 单独栏目 有视
 */
public class YouShiCategoryDataSource implements InfoLayoutDataSource {

    private Context context;
    private List<InfoLayoutData> datas;
    private OnDataChangeListener onDataChangeListener;

    /**
     * Built once in the constructor with user id and department. Afterwards only categoryId and
     * index change, so every page reuses this one request object.
     */
    private Request154 request154;
    /**
     * Offset of the next page to request. It starts at 0 and grows by 20 after each page that
     * returns items: 0, 20, 40.
     */
    private int index;

    /**
     * True after the last answer carried at least one item, false after one carried none. It keeps
     * its old value when the result is empty or the code is non-zero.
     */
    private boolean canLoadMore;

    public YouShiCategoryDataSource(Context context, OnDataChangeListener onDataChangeListener) {
        this.context = context;
        this.onDataChangeListener = onDataChangeListener;
        request154 = new Request154();
        request154.userId = MyApplication.getApplication().getUserId_2();
        request154.department = MyApplication.getApplication().getUserInfo().orgid;

        datas = new ArrayList<InfoLayoutData>();
    }

    /**
     * Takes effect on the next request. freshData does not reset it.
     */
    public void setCategory(int category) {
        request154.categoryId = category;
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
        // Restarts paging at the first page before requestYouShi copies the offset into the
        // request.
        index = 0;
        requestYouShi(true);
    }

    @Override
    public boolean canLoadMore() {
        return canLoadMore;
    }

    @Override
    public void loadMore() {
        requestYouShi(false);
    }

    @Override
    public void setDataListener(OnDataChangeListener dataListener) {
        this.onDataChangeListener = dataListener;
    }

    /**
     * 请求分栏目有视数据
     */
    private void requestYouShi(final boolean isFreshData) {
        // The offset is copied when the request is built, but index itself only advances inside
        // the success callback.
        request154.index = index;
        if (onDataChangeListener != null && isFreshData) {
            onDataChangeListener.onDataFreshStart();
        }
        MyHttpUtils.post(false, Servers.server_network_newsactivity, request154, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                // The list is cleared in the callback, not before the request, so the old rows
                // stay visible while a refresh is pending. They are cleared even when the result
                // is empty or carries an error code.
                if(isFreshData){
                     datas.clear();
                }
                if (!TextUtils.isEmpty(result)) {
                    ResponseCommon responseCommon = GsonUtils.fromJson(result, ResponseCommon.class);
                    if (responseCommon != null && responseCommon.code == 0) {
                        // Static date shared by the view holders, overwritten by each successful
                        // response.
                        BaseInfoViewHolder.currentDate = responseCommon.resultMap.currentDate;
                        if (responseCommon.resultMap.newsList != null && responseCommon.resultMap.newsList.size() > 0) {
                            // Advances by a fixed 20 whatever the page size, so a page of 7 items
                            // still moves the offset from 0 to 20.
                            index = index + 20;
                            canLoadMore = true;
                            parseInfo(responseCommon.resultMap.newsList);
                        } else {
                            canLoadMore = false;
                        }
                    } else if(responseCommon != null && responseCommon.code == 5){
                        ToastUtil.showShort(responseCommon.message);
                    }
                }

                // The listener is notified whatever the outcome, and ends with the end callback
                // that matches the request kind.
                if (onDataChangeListener != null) {
                    onDataChangeListener.onDataChanged();
                    if(isFreshData){
                        onDataChangeListener.onDataFreshEnd();
                    } else {
                        onDataChangeListener.onDataLoadEnd();
                    }

                }
            }
        });
    }

    /**
     * 把信息解析为iteminfo
     *
     * @param list 信息
     */
    private void parseInfo(List<NewInfo> list) {
        // Each item becomes a big video row with no separator line and disable set, in server
        // order.
        for (NewInfo info : list) {
            InfoLayoutData data = new InfoLayoutData();
            data.showSeparatorLine = false;
            data.disable = true;
            data.layoutType = InfoLayoutType.VIDEO_BIG;
            data.data = info;
            datas.add(data);
        }
    }
}
