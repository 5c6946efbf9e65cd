/*
 * Builds a paged list of layout items for a department's news feed. The constructor fixes the
 * query fields of one reusable request. freshData resets the paging offset and loadMore keeps it;
 * both go through requestData, which posts the request and, on a reply, turns the returned items
 * into InfoLayoutData entries via parseNewsInfo. Callers read the same live list through count,
 * dataAtPosition and getDatas. The listener must be set before a load for its start and end
 * callbacks to fire.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage.department;

import android.text.TextUtils;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request182;
import cn.com.peltevel.fiberhome.http.response.NewInfo;
import cn.com.peltevel.fiberhome.http.response.Response182;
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

public class DepartmentInfoDataSource implements InfoLayoutDataSource {

    private Request182 request182;
    /**
     * Stays false until the first non-empty page and becomes false when a page comes back empty;
     * replies with an error code or an empty body leave it unchanged.
     */
    private boolean canLoadMore;
    /**
     * Paging offset sent as request182.index: reset to 0 by freshData and raised by 20 after each
     * non-empty page.
     */
    private int index;
    private List<InfoLayoutData> infoLayoutDatas;
    private OnDataChangeListener onDataChangeListener;

    public DepartmentInfoDataSource(long categoryId, String objectId,
                                    String orgId){
        request182 = new Request182();
        request182.objectId = objectId;
        request182.categoryId = categoryId;
        request182.orgId = orgId;
        // The user id is read once here, so every later page is requested for the user current at
        // construction.
        request182.userId = MyApplication.getApplication().getUserId_2();
        infoLayoutDatas = new ArrayList<>();
    }

    @Override
    public int count() {
        return infoLayoutDatas.size();
    }

    @Override
    public InfoLayoutData dataAtPosition(int position) {
        return infoLayoutDatas.get(position);
    }

    @Override
    public List<InfoLayoutData> getDatas() {
        // Returns the live list, not a copy; a refresh clears and refills it in place, so anyone
        // holding it sees those changes.
        return infoLayoutDatas;
    }

    @Override
    public void freshData() {
        index = 0;
        requestData(true);

    }

    private void requestData(final boolean isFresh){
        // Only a refresh gets a start callback; loadMore goes straight to the request.
        if (onDataChangeListener != null && isFresh) {
            onDataChangeListener.onDataFreshStart();
        }
        // The same request object serves every page, so the current offset is copied in just
        // before each post.
        request182.index = index;

        MyHttpUtils.post(true, Servers.server_network_newsactivity, request182, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                if(isFresh){
                    // The list is cleared only once a reply arrives, so old items stay visible
                    // meanwhile; it is cleared even when the reply is empty or an error, leaving
                    // the list empty.
                    infoLayoutDatas.clear();
                }
                if (!TextUtils.isEmpty(result)) {
                    Response182 response182 = GsonUtils.fromJson(result,
                            Response182.class);
                    if (response182 != null && response182.code == 0) {
                        // Stores the server's date in a static field, shared by every
                        // BaseInfoViewHolder.
                        BaseInfoViewHolder.currentDate = response182.resultMap.currentDate;
                        List<NewInfo> lists = response182.resultMap.objList;
                        if (lists != null && lists.size() > 0) {
                            // The step is 20 whatever the page size, so a page of 7 items still
                            // moves the offset from 0 to 20.
                            index += 20;
                            parseNewsInfo(lists);
                            canLoadMore = true;
                        } else {
                            canLoadMore = false;
                        }
                    }else if(response182 != null && response182.code == 5){
                        ToastUtil.showShort(response182.message);
                    }
                } else {
                    ToastUtil.showShort("数据加载失败");
                }
                // The listener is told after every reply handled here, success or failure, so the
                // view can end its refresh or load state.
                if (onDataChangeListener != null) {
                    onDataChangeListener.onDataChanged();
                    if(isFresh) {
                        onDataChangeListener.onDataFreshEnd();
                    }else{
                        onDataChangeListener.onDataLoadEnd();
                    }
                }
            }
        });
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

    /**
     * Maps each item to a layout. A video (objectType 3, or a layout-less item with type 3 or 6)
     * is VIDEO_SMALL only when the previous item in the same page is a video, else VIDEO_BIG with
     * disable set. Example: objectTypes [3, 3, 2, 3] give BIG, SMALL, ACTIVITY_NORMAL, BIG. The
     * check sees only this page, so a page's first item is always BIG.
     */
    private void parseNewsInfo(List<NewInfo> lists) {
        for(int i = 0;i < lists.size();i ++) {
            NewInfo ni = lists.get(i);
            if (ni.objectType == 3) {
                InfoLayoutData infoData = new InfoLayoutData();
                infoData.data = ni;
                if (i == 0) {
                    infoData.layoutType = InfoLayoutType.VIDEO_BIG;
                    infoData.disable = true;
                } else {
                    NewInfo last_ni = lists.get(i - 1);
                    if (last_ni.objectType == 3
                            || (last_ni.objectType == 1 && (last_ni.type == 3 || last_ni.type == 6))) {
                        infoData.layoutType = InfoLayoutType.VIDEO_SMALL;
                    } else {
                        infoData.layoutType = InfoLayoutType.VIDEO_BIG;
                        infoData.disable = true;
                    }
                }
                infoLayoutDatas.add(infoData);
            } else if(ni.objectType == 2){
                InfoLayoutData infoData = new InfoLayoutData();
                infoData.data = lists.get(i);
                infoData.layoutType = InfoLayoutType.ACTIVITY_NORMAL;
                infoLayoutDatas.add(infoData);
            }else {
                InfoLayoutData infoData = new InfoLayoutData();
                infoData.data = lists.get(i);
                // An explicit layout 6, 3 or 2 wins over the video check, so an item with type 3
                // and layout 2 becomes INFO_BIGIMG.
                if (ni.layout == 6) {
                    infoData.layoutType = InfoLayoutType.INFO_TEXT;
                } else if (ni.layout == 3) {
                    infoData.layoutType = InfoLayoutType.INFO_IMGS;
                } else if (ni.layout == 2) {
                    infoData.layoutType = InfoLayoutType.INFO_BIGIMG;
                } else {
                    if (ni.type == 3 || ni.type == 6) {
                        if (i == 0) {
                            infoData.layoutType = InfoLayoutType.VIDEO_BIG;
                            infoData.disable = true;
                        } else {
                            // The previous item counts as a video by objectType and type alone,
                            // even if its own layout field gave it a non-video type.
                            NewInfo last_ni = lists.get(i - 1);
                            if (last_ni.objectType == 3
                                    || (last_ni.objectType == 1 && (last_ni.type == 3
                                    || last_ni.type == 6))) {
                                infoData.layoutType = InfoLayoutType.VIDEO_SMALL;
                            } else {
                                infoData.layoutType = InfoLayoutType.VIDEO_BIG;
                                infoData.disable = true;
                            }
                        }
                    } else {
                        infoData.layoutType = InfoLayoutType.INFO_NORMAL;
                    }
                }
                infoLayoutDatas.add(infoData);
            }
        }
    }
}
