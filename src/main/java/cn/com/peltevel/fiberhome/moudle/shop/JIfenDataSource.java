/*
 * Feeds a shop list with InfoLayoutData rows from one POST to Servers.server_network_shop for the
 * current user and department. freshData() is the only method that sends a request; loadMore()
 * does nothing and canLoadMore() always reports false. Each successful response either appends one
 * JIFEN_NORMAL row per item or, on a refresh with no items, adds a single placeholder row. The
 * listener is then told the data changed and, in every success case, that the refresh ended.
 */
package cn.com.peltevel.fiberhome.moudle.shop;

import android.content.Context;
import android.text.TextUtils;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.RequestShop;
import cn.com.peltevel.fiberhome.http.response.ResponseShop;
import cn.com.peltevel.fiberhome.moudle.mainpage.InfoLayoutData;
import cn.com.peltevel.fiberhome.moudle.mainpage.InfoLayoutDataSource;
import cn.com.peltevel.fiberhome.moudle.mainpage.InfoLayoutType;
import cn.com.peltevel.fiberhome.moudle.mainpage.OnDataChangeListener;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JIfenDataSource implements InfoLayoutDataSource {

    /**
     * getDatas() returns this same list instance, so clearing or appending here is seen directly
     * by whoever holds it.
     */
    private List<InfoLayoutData> datas;
    private Context context;
    private OnDataChangeListener onDataChangeListener;


    private RequestShop requestShop;
    private boolean canLoadMore = true;

    public JIfenDataSource(Context context, OnDataChangeListener onDataChangeListener) {
        this.context = context;
        this.onDataChangeListener = onDataChangeListener;
        datas = new ArrayList<>();


        // The request body is built once, so user and department are captured at construction and
        // a later login change is not reflected.
        requestShop = new RequestShop();
        requestShop.userId = MyApplication.getApplication().getUserId_2();
        requestShop.orgid = MyApplication.getApplication().getDepartment();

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
        requestData(true);
    }

    @Override
    public boolean canLoadMore() {
        // Always false, so the list never asks this source for a further page.
        return false;
    }

    @Override
    public void loadMore() {
    }

    @Override
    public void setDataListener(OnDataChangeListener onDataChangeListener) {
        this.onDataChangeListener = onDataChangeListener;
    }


    /**
     * 网络请求数据
     *
     * @param isFreshData 是否为刷新
     */
    private void requestData(final boolean isFreshData) {
        // Only success is handled; the end callback fires after any success, including empty,
        // unparsable or error responses.
        MyHttpUtils.post(true, Servers.server_network_shop, requestShop, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                if (!TextUtils.isEmpty(result)) {
                    ResponseShop responseCommon = GsonUtils.fromJson(result, ResponseShop.class);
                    // Code 0 is success and code 5 shows the server message; any other code falls
                    // through to the end notification with no change.
                    if (responseCommon != null && responseCommon.code == 0) {
                        List<ResponseShop.ObjList> lists = responseCommon.resultMap.obj;
                        //如果是刷新数据，清空原有数据
                        if (isFreshData) {
                            // Clearing before parsing makes a refresh replace the rows rather than
                            // append to them.
                            datas.clear();
                        }

                        //如果有数据。
                        if (lists != null && lists.size() > 0) {
                            canLoadMore = true;
                            parseNewsInfo(lists, responseCommon.resultMap.total, responseCommon.resultMap.prepare);
                            if (onDataChangeListener != null) {
                                onDataChangeListener.onDataChanged();
                            }
                        } else {
                            //无数据
                            if (isFreshData) {
                                // Placeholder with null data and size 0, so the layout can still
                                // show total and prepare when there are no items.
                                InfoLayoutData infoData = new InfoLayoutData();
                                infoData.data = null;
                                infoData.layoutType = InfoLayoutType.JIFEN_NORMAL;
                                infoData.disable = true;
                                Map<String, Object> params = new HashMap<>();
                                params.put("total", responseCommon.resultMap.total);
                                params.put("prepare", responseCommon.resultMap.prepare);
                                params.put("size", 0);
                                infoData.params = params;
                                datas.add(infoData);
                                //刷新数据
                                if (onDataChangeListener != null) {
                                    onDataChangeListener.onDataChanged();
                                }
                            }
                            canLoadMore = false;
                        }

                    } else if (responseCommon != null && responseCommon.code == 5) {
                        ToastUtil.showShort(responseCommon.message);
                    }
                }
                // Runs after onDataChanged, so the view has the new rows before the refresh or
                // load indicator stops.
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

    /**
     * Every item becomes a row carrying the same total and prepare; e.g. 3 items with total 100
     * give 3 rows, each with params total=100, the prepare flag and size=1.
     */
    private void parseNewsInfo(List<ResponseShop.ObjList> lists, int total, boolean prepare) {
        for (int i = 0; i < lists.size(); i++) {
            ResponseShop.ObjList data = lists.get(i);
            InfoLayoutData infoData = new InfoLayoutData();
            infoData.data = data;
            infoData.layoutType = InfoLayoutType.JIFEN_NORMAL;
            infoData.disable = true;
            Map<String, Object> params = new HashMap<>();
            params.put("total", total);
            params.put("prepare", prepare);
            params.put("size", 1);
            infoData.params = params;
            datas.add(infoData);
        }
    }

}
