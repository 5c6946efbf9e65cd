/*
 * Declares the main page view and presenter pair: the presenter fetches banners and quick-entry
 * and filter menus with a YQNetContext and pushes the results to the registered view.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage;

import cn.com.peltevel.fiberhome.base.network.YQNetContext;
import cn.com.peltevel.fiberhome.http.response.Response007;
import cn.com.peltevel.fiberhome.http.response.Response146;

import java.util.List;

public interface MainPageContract {

    interface IMainPageView {
        void showBannerView(List<Response007.BannerInfo> bannerInfo);
        void showQuickEnterView(List<Response146.MenuInfo> menuInfo);
        void hideBannerView();
        void showFilterMenu(List<Response146.FilterInfo> filterList);
    }

    interface IMainPagePresenter {
        void getBanners(YQNetContext c);
        void setCallback(IMainPageView callback);
        void getQuickEnterAndMenus(YQNetContext c);
    }
}
