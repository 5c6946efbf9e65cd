/*
 * Supplies order rows as InfoLayoutData. freshData posts a RequestOrder with the current user id,
 * and a reply with code 0 replaces all rows with ORDER_NORMAL entries, one wrapping each order.
 * The listener set through setDataListener hears onDataChanged when rows are replaced and
 * onDataFreshEnd after every handled reply. Rows come only from freshData, and loading more is
 * turned off.
 */
package cn.com.peltevel.fiberhome.moudle.shop;

import android.content.Context;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.RequestOrder;
import cn.com.peltevel.fiberhome.http.response.ResponseOrder;
import cn.com.peltevel.fiberhome.moudle.mainpage.InfoLayoutData;
import cn.com.peltevel.fiberhome.moudle.mainpage.InfoLayoutDataSource;
import cn.com.peltevel.fiberhome.moudle.mainpage.InfoLayoutType;
import cn.com.peltevel.fiberhome.moudle.mainpage.OnDataChangeListener;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * “我的订单”列表源（积分兑换的订单）：GET_SHOP_ORDER_LIST 一次取全部，不分页。
 */
public class OrderDataSource implements InfoLayoutDataSource {

    private final List<InfoLayoutData> datas = new ArrayList<>();
    private final Context context;
    private OnDataChangeListener onDataChangeListener;

    public OrderDataSource(Context context) {
        this.context = context;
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
        // Returns the live list, which freshData clears and refills in place.
        return datas;
    }

    @Override
    public void freshData() {
        RequestOrder request = new RequestOrder();
        request.userId = MyApplication.getApplication().getUserId_2();
        MyHttpUtils.post(true, Servers.server_network_shop, request, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                ResponseOrder response = GsonUtils.fromJson(result, ResponseOrder.class);
                if (response != null && response.code == 0 && response.resultMap != null) {
                    // Old rows are cleared only once a usable reply arrives, so a rejected or
                    // unparsable refresh keeps what was shown. A null objList empties the list and
                    // still reports a change.
                    datas.clear();
                    if (response.resultMap.objList != null) {
                        for (ResponseOrder.ObjList order : response.resultMap.objList) {
                            InfoLayoutData infoData = new InfoLayoutData();
                            infoData.data = order;
                            infoData.layoutType = InfoLayoutType.ORDER_NORMAL;
                            datas.add(infoData);
                        }
                    }
                    if (onDataChangeListener != null) {
                        onDataChangeListener.onDataChanged();
                    }
                } else if (response != null) {
                    ToastUtil.showShort(context, response.message);
                }
                // Sent after every success callback whatever the code, so the caller learns the
                // refresh ended even when no rows changed.
                if (onDataChangeListener != null) {
                    onDataChangeListener.onDataFreshEnd();
                }
            }
        });
    }

    @Override
    public boolean canLoadMore() {
        // All orders arrive in one request, so there is no next page, and loadMore is empty to
        // match.
        return false;
    }

    @Override
    public void loadMore() {
    }

    @Override
    public void setDataListener(OnDataChangeListener onDataChangeListener) {
        this.onDataChangeListener = onDataChangeListener;
    }
}
