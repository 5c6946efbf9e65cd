/*
 * Pages through the user's favorites on the server by offset, 20 per page, with optional title and
 * type filters kept on one reused request object. freshList restarts at offset 0 and reports
 * through onFreshEnd; loadMore advances the offset and reports through onLoadEnd. Each callback
 * gets the parsed list, or null unless the reply parses with code 0.
 */
package cn.com.peltevel.fiberhome.moudle.me.favorite;

import android.text.TextUtils;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.RequestFavoriteList;
import cn.com.peltevel.fiberhome.http.response.FavoriteListResponse;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import java.util.List;

public class FavoriteListRemoteProvider {

    public interface CallBack {

        /*********
         * 异步数据加载结束
         */
        public void onFreshEnd(List<FavoriteBean> loadDatas);

        /*************
         * 异步数据加载结束
         */
        public void onLoadEnd(List<FavoriteBean> loadDatas);
    }

    /**
     * Also the offset step, so pages start at 0, 20, 40 and so on.
     */
    public static final int MAX_PAGESIZE = 20;
    private final RequestFavoriteList requestFavoriteList;
    /**
     * Offset of the last requested page, shared by both load paths.
     */
    private int index;
    private CallBack callBack;

    public FavoriteListRemoteProvider(CallBack callBack) {
        this.callBack = callBack;
        this.requestFavoriteList = new RequestFavoriteList();
        // The user id is read once at construction and is not refreshed for later requests.
        requestFavoriteList.userId = MyApplication.getApplication().getUserId_2();
        requestFavoriteList.pagesize = MAX_PAGESIZE;
    }

    /***********
     * 刷新数据
     */
    public void freshList() {
        index = 0;
        loadData(true);
    }

    /*******************
     * 加载下一页数据
     */
    public void loadMore() {
        // Moves the offset before the reply is known; the success handler below steps it back if
        // the next page comes back empty.
        index += MAX_PAGESIZE;
        loadData(false);
    }

    public void setSearchTitle(String title) {
        this.requestFavoriteList.title = title;
    }

    public void setSearchType(int type) {
        // Stored as text, so 14 becomes the string 14.
        this.requestFavoriteList.type = "" + type;
    }

    private void loadData(final boolean isFresh) {
        requestFavoriteList.index = index;
        // Captured so the reply can tell whether another call has moved the offset in the
        // meantime. With loads at 20 and then 40 in flight, an empty reply for 20 leaves the
        // offset at 40.
        final int requestIndex = index;
        MyHttpUtils.post(false, Servers.server_network_favorite, requestFavoriteList, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                List<FavoriteBean> favoriteBeanList = null;
                if (!TextUtils.isEmpty(result)) {
                    FavoriteListResponse favoriteListResponse = GsonUtils.fromJson(result, FavoriteListResponse.class);
                    if (favoriteListResponse != null && favoriteListResponse.code == 0) {
                        favoriteBeanList = favoriteListResponse.resultMap.favorites;
                    } else if (favoriteListResponse != null && favoriteListResponse.code == 5) {
                        ToastUtil.showShort(favoriteListResponse.message);
                    }
                }
                // A next page that brought nothing back steps the offset back so it can be asked for again.
                if (!isFresh && favoriteBeanList == null && index == requestIndex) {
                    // A failed request at 40 resets index to 20, so the next loadMore asks for 40
                    // again.
                    index = requestIndex - MAX_PAGESIZE;
                }
                if (callBack != null)
                    if (isFresh) {
                        callBack.onFreshEnd(favoriteBeanList);
                    } else {
                        callBack.onLoadEnd(favoriteBeanList);
                    }
            }
        });
    }
}
