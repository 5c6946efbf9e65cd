/*
 * Loads main page banners and the quick-entry and filter menus through YQNetWork, then passes them
 * to the view set in the constructor or in setCallback. Each request's callback parses JSON with
 * GsonUtils and handles cached and network responses identically, so both drive the same view
 * calls. A null response or result map is ignored and leaves the view unchanged.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetContext;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request001;
import cn.com.peltevel.fiberhome.http.request.Request007;
import cn.com.peltevel.fiberhome.http.response.Response007;
import cn.com.peltevel.fiberhome.http.response.Response146;
import cn.com.peltevel.fiberhome.util.GsonUtils;

import java.util.List;

public class MainPagePresenter implements MainPageContract.IMainPagePresenter{

    /**
     * Receives every result without a null check, so it must be set before a response arrives.
     */
    private MainPageContract.IMainPageView callback;

    public MainPagePresenter(MainPageContract.IMainPageView callback) {
        setCallback(callback);
    }

    @Override
    public void getBanners(YQNetContext c) {
        Request007 request007 = new Request007();
        // The banner request APP007 is scoped to the department and user id held by the
        // application object.
        request007.msgId = "APP007";
        request007.department = MyApplication.getApplication().getDepartment();
        request007.userId = MyApplication.getApplication().getUserId_2();
        YQNetWork yqNetWork = YQNetWork.newIns(c, Servers.server_network_newsactivity, true);
        yqNetWork.getCacheAndPost(request007, new YQNetCallBack<Response007>() {
            @Override
            public void onSuccess(Response007 response) {
                // A non-empty object list shows the banner, and a null or empty one hides it; for
                // example, a reply with zero banners calls hideBannerView.
                if (response != null && response.resultMap != null) {
                    List<Response007.BannerInfo>  list = response.resultMap.objectList;
                    if (null != list && list.size() != 0)
                        callback.showBannerView(list);
                    else
                        callback.hideBannerView();
                }
            }

            @Override
            public Response007 parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, Response007.class);
            }

            @Override
            public void onCacheback(Response007 response) {
                if (response != null && response.resultMap != null) {
                    List<Response007.BannerInfo>  list = response.resultMap.objectList;
                    if (null != list && list.size() != 0)
                        callback.showBannerView(list);
                    else
                        callback.hideBannerView();
                }
            }
        });
    }

    @Override
    public void getQuickEnterAndMenus(YQNetContext c) {
        Request001 request001 = new Request001();
        // APP146 needs only the message id; its reply carries both the quick-entry menu and the
        // filter list.
        request001.msgId = "APP146";
        YQNetWork yqNetWork = YQNetWork.newIns(c, Servers.server_network_newsactivity, true);
        yqNetWork.getCacheAndPost(request001, new YQNetCallBack<Response146>() {
            @Override
            public Response146 parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, Response146.class);
            }

            @Override
            public void onSuccess(Response146 response) {
                if (response == null || response.resultMap == null) return;
                List<Response146.MenuInfo> menuList = response.resultMap.menuList;
                // The lists are forwarded even when null or empty, so the view must handle those
                // cases.
                callback.showQuickEnterView(menuList);

                List<Response146.FilterInfo> filterList = response.resultMap.filterList;
                callback.showFilterMenu(filterList);
            }

            @Override
            public void onCacheback(Response146 result) {
                // Same handling as onSuccess, applied to the cached reply.
                if (result == null || result.resultMap == null) return;
                List<Response146.MenuInfo> menuList = result.resultMap.menuList;
                callback.showQuickEnterView(menuList);

                List<Response146.FilterInfo> filterList = result.resultMap.filterList;
                callback.showFilterMenu(filterList);
            }
        });
    }

    @Override
    public void setCallback(MainPageContract.IMainPageView callback) {
        this.callback = callback;
    }
}
