/*
 * Supplies the list rows for the 有视 page, grouped by category, from one request with no paging.
 * freshData tells the listener a refresh started, then asks the network helper for both a cached
 * copy and a fresh post of the same request. Either answer rebuilds the whole row list through
 * parseYoushi. In each category the first item becomes a big video row and the rest become small
 * video rows, and a 查看全部 button row follows when the category has more.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage.youshi;

import android.content.Context;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request153;
import cn.com.peltevel.fiberhome.http.response.NewInfo;
import cn.com.peltevel.fiberhome.http.response.Response153;
import cn.com.peltevel.fiberhome.moudle.mainpage.InfoLayoutData;
import cn.com.peltevel.fiberhome.moudle.mainpage.InfoLayoutDataSource;
import cn.com.peltevel.fiberhome.moudle.mainpage.InfoLayoutType;
import cn.com.peltevel.fiberhome.moudle.mainpage.OnDataChangeListener;
import cn.com.peltevel.fiberhome.moudle.mainpage.viewholder.BaseInfoViewHolder;
import cn.com.peltevel.fiberhome.moudle.mainpage.viewholder.BtnHolder;
import cn.com.peltevel.fiberhome.moudle.subcompany.SubCompanyInfoListActivity;
import cn.com.peltevel.fiberhome.util.GsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 有视
 */
public class YouShiDataSource implements InfoLayoutDataSource {

    private Context context;
    private List<InfoLayoutData> datas;
    private OnDataChangeListener onDataChangeListener;

    /**
     * Filled once in the constructor with user id, department and SubCompanyInfoListActivity's
     * static companyType as it stands at that moment. Later changes to that static are not picked
     * up.
     */
    private Request153 request153;

    public YouShiDataSource(Context context, OnDataChangeListener onDataChangeListener) {
        this.context = context;
        this.onDataChangeListener = onDataChangeListener;
        request153 = new Request153();
        request153.userId = MyApplication.getApplication().getUserId_2();
        request153.department = MyApplication.getApplication().getUserInfo().orgid;
        request153.companyType = SubCompanyInfoListActivity.companyType;

        datas = new ArrayList<InfoLayoutData>();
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
        requestYouShi();
    }

    @Override
    public boolean canLoadMore() {
        // The whole list arrives in one response, so paging is never offered and loadMore does
        // nothing.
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
     * 请求有视信息数据
     */
    private void requestYouShi() {
        if (onDataChangeListener != null) {
            onDataChangeListener.onDataFreshStart();
        }
        YQNetWork yqNetWork = YQNetWork.newIns(MyApplication.getApplication(), Servers.server_network_newsactivity, true);
        // The helper can answer through both onCacheback and onSuccess. Each answer clears and
        // rebuilds datas, so a later answer replaces the rows rather than adding to them.
        yqNetWork.getCacheAndPost(request153, new YQNetCallBack<Response153>() {

            @Override
            public Response153 parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, Response153.class);
            }

            @Override
            public void onSuccess(Response153 result) {
                // Rebuilds from scratch. A missing or empty categoryList leaves the list empty.
                datas.clear();
                BaseInfoViewHolder.currentDate = result.resultMap.currentDate;
                if (result.resultMap.categoryList != null && result.resultMap.categoryList.size() > 0) {
                    parseYoushi(result.resultMap.categoryList);
                }
                if (onDataChangeListener != null) {
                    onDataChangeListener.onDataChanged();
                    onDataChangeListener.onDataFreshEnd();
                }
            }

            @Override
            public void onCacheback(Response153 result) {
                // Same rebuild as onSuccess but without onDataFreshEnd, so the refresh still shows
                // as running until the server answers.
                datas.clear();
                BaseInfoViewHolder.currentDate = result.resultMap.currentDate;
                if (result.resultMap.categoryList != null && result.resultMap.categoryList.size() > 0) {
                    parseYoushi(result.resultMap.categoryList);
                }
                if (onDataChangeListener != null) {
                    onDataChangeListener.onDataChanged();
                }
            }
        });
    }

    /**
     * 把有视解析为iteminfo
     *
     * @param categoryList 有视栏目
     */
    private void parseYoushi(List<Response153.Category> categoryList) {
        // Example: a category with 4 items and isMore true yields 1 big row, 3 small rows and 1
        // button row, 5 rows in all.
        for (Response153.Category category : categoryList) {
            List<NewInfo> infoList = category.objectList;
            // isEmpty is called without a null check on objectList. An empty category adds no
            // rows, not even its button.
            if (infoList.isEmpty()) {
                continue;
            }
            InfoLayoutData data = new InfoLayoutData();
            data.layoutType = InfoLayoutType.VIDEO_BIG;
            // Categories with an empty objectList are skipped above.
            NewInfo first = infoList.get(0);
            data.data = first;
            // The big row and the button row set disable; small rows keep the default.
            data.disable = true;
            datas.add(data);

            for (int i = 1; i < infoList.size(); i++) {
                InfoLayoutData idata = new InfoLayoutData();
                idata.layoutType = InfoLayoutType.VIDEO_SMALL;
                idata.data = infoList.get(i);
                datas.add(idata);
            }

            if (category.isMore) {
                InfoLayoutData infoLayoutData = new InfoLayoutData();
                infoLayoutData.layoutType = InfoLayoutType.BTN;
                BtnHolder.Operation operation = new BtnHolder.Operation();
                operation.title = "查看全部";
                // The button row carries the category id and name for whatever handles its click.
                operation.categoryId = category.id;
                operation.categoryName = category.name;
                infoLayoutData.data = operation;
                infoLayoutData.disable = true;
                datas.add(infoLayoutData);
            }
        }
    }
}
