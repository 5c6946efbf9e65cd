/*
 * Loads the feed for one category page by page from the news server and turns each item into an
 * InfoLayoutData with a layout type for the list. Callers set the category, then call freshData or
 * freshDataByDelay to restart from the top and loadMore to continue. Each request goes through
 * getCacheAndPost: a cached answer can fill a refresh early, and the network answer replaces it.
 * Results replace or extend datas, and the listener hears the start, change and end of each
 * refresh or load. The paging cursors live in request150 and index and persist between calls.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage;

import android.content.Context;
import android.text.TextUtils;

import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request150;
import cn.com.peltevel.fiberhome.http.response.NewInfo;
import cn.com.peltevel.fiberhome.http.response.ResponseCommon;
import cn.com.peltevel.fiberhome.moudle.mainpage.viewholder.BaseInfoViewHolder;
import cn.com.peltevel.fiberhome.moudle.subcompany.SubCompanyInfoListActivity;
import cn.com.peltevel.fiberhome.util.GsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 单个栏目资讯的data source
 */
public class CategoryInfoDataSource implements InfoLayoutDataSource {
    /**
     * Rows in display order; cleared on refresh and appended to by loadMore.
     */
    private List<InfoLayoutData> datas;
    private OnDataChangeListener onDataChangeListener;
    private Request150 request150;
    private int index;
    /**
     * True after a page with items, false after an empty one.
     */
    private boolean canLoadMore;
    /**
     * Set by the last refresh call; when true, onDataFreshEnd is delayed by 500 ms.
     */
    private boolean isDelay;
    private Context context;

    /**
     * User id, department and company type are read once here into the request.
     */
    public CategoryInfoDataSource(Context context, OnDataChangeListener onDataChangeListener) {
        this.context = context;
        this.onDataChangeListener = onDataChangeListener;
        request150 = new Request150();
        request150.userId = MyApplication.getApplication().getUserId_2();
        request150.department = MyApplication.getApplication().getUserInfo().orgid;
        request150.companyType = SubCompanyInfoListActivity.companyType;
        datas = new ArrayList<>();
    }

    /**
     * 设置分类
     *
     * @param categoryId   分类id
     * @param categoryType 分类类型
     */
    public void setCategory(long categoryId, int categoryType) {
        request150.categoryId = categoryId;
        request150.categoryType = categoryType;
    }

    /**
     * 设置分类
     *
     * @param categoryId   分类id
     * @param categoryType 分类类型
     */
    public void setCategory(long categoryId, int categoryType, String msgId, boolean isComplete) {
        // msgId and isComplete are only overwritten when msgId is non-empty, so an empty one keeps
        // whatever was set before.
        setCategory(categoryId, categoryType);
        if (!TextUtils.isEmpty(msgId)) {
            request150.isComplete = isComplete;
            request150.msgId = msgId;
        }
    }

    /**
     * 设置最后一条
     */
    public void setLastDate(String lastDate) {
        request150.lastDate = lastDate;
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
        // Returns the list this source itself clears and fills, so callers see its later changes.
        return datas;
    }

    @Override
    public void freshData() {
        this.isDelay = false;
        request150.lastDate = null;
        requestInfo(true);
    }

    /**
     * Same as freshData, except the end-of-refresh callback waits 500 ms after a network result.
     */
    public void freshDataByDelay() {
        this.isDelay = true;
        request150.lastDate = null;
        requestInfo(true);
    }

    @Override
    public boolean canLoadMore() {
        return canLoadMore;
    }

    @Override
    public void loadMore() {
        requestInfo(false);
    }

    @Override
    public void setDataListener(OnDataChangeListener dataListener) {
        this.onDataChangeListener = dataListener;
    }

    /**
     * Paging uses two cursors: index, which grows by 20 per non-empty page, and lastDate, the
     * updateTime of the last item received. A refresh clears lastDate and asks for offset 0; index is
     * set again when its result arrives.
     */
    private void requestInfo(final boolean isFreshData) {
        if (onDataChangeListener != null && isFreshData) {
            onDataChangeListener.onDataFreshStart();
        }
        request150.index = isFreshData ? 0 : index;
        YQNetWork yqNetWork = YQNetWork.newIns(MyApplication.getApplication(), Servers.server_network_newsactivity, isFreshData);
        yqNetWork.getCacheAndPost(request150, new YQNetCallBack<ResponseCommon>() {
            @Override
            public ResponseCommon parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr,ResponseCommon.class);
            }

            @Override
            public void onSuccess(ResponseCommon result) {
                // Only a refresh discards current rows; a load-more result is appended to them.
                if (isFreshData) {
                    datas.clear();
                    index = 0;
                }
                //服务器当前时间
                BaseInfoViewHolder.currentDate = result.resultMap.currentDate;
                List<NewInfo> lists = result.resultMap.objectList;
                // Example: a refresh returning 20 items sets index to 20, and the next loadMore
                // asks for offset 20; a later empty page stops further loading and leaves index
                // unchanged.
                if (lists != null && lists.size() > 0) {
                    index += 20; // 每一页定长20个资讯
                    canLoadMore = true;
                    if (lists.size() > 0) {
                        // The last item's updateTime becomes the cursor for the next page.
                        request150.lastDate = lists.get(lists.size() - 1).updateTime;
                    }

                    parseNewsInfo(lists);
                } else {
                    canLoadMore = false;
                }
                if (onDataChangeListener != null) {
                    if (isFreshData) {
                        onDataChangeListener.onDataChanged();
                        // On a refresh the rows change first, and the refresh end is posted to the
                        // main thread afterwards, after 0 or 500 ms.
                        BGTaskExecutors.executors().postTaskOnMainDelay(new Runnable() {
                            @Override
                            public void run() {
                                onDataChangeListener.onDataFreshEnd();

                            }
                        }, isDelay ? 500 : 0);

                    } else {
                        onDataChangeListener.onDataChanged();

                        onDataChangeListener.onDataLoadEnd();
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                // A failure ends the refresh or load state and keeps the existing rows.
                if (isFreshData) {
                    onDataChangeListener.onDataFreshEnd();
                } else {
                    onDataChangeListener.onDataLoadEnd();
                }
            }

            @Override
            public void onCacheback(ResponseCommon result) {
                // Cached data is used only for a refresh: it replaces the rows and sets index to
                // 20 or 0, but leaves canLoadMore and the refresh-end callback to the network
                // result.
                if (isFreshData) {
                    datas.clear();
                    BaseInfoViewHolder.currentDate = result.resultMap.currentDate;
                    List<NewInfo> lists = result.resultMap.objectList;
                    if (lists != null && lists.size() > 0) {
                        if (lists.size() > 0) {
                            request150.lastDate = lists.get(lists.size() - 1).updateTime;
                        }
                        index = 20;
                        parseNewsInfo(lists);
                    } else {
                        index = 0;
                    }
                    if (onDataChangeListener != null) {
                        onDataChangeListener.onDataChanged();
                    }
                }
            }
        });
    }

    /**
     * Appends one row per item. A video after another video gets VIDEO_SMALL; a video that is
     * first in the page or follows a non-video gets VIDEO_BIG with disable set. Example: video,
     * video, article, video gives BIG, SMALL, the article row, BIG.
     */
    private void parseNewsInfo(List<NewInfo> lists) {
        for (int i = 0; i < lists.size(); i++) {
            NewInfo ni = lists.get(i);
            if (ni.objectType == 3) {
                InfoLayoutData infoData = new InfoLayoutData();
                infoData.data = ni;
                if (i == 0) {
                    infoData.layoutType = InfoLayoutType.VIDEO_BIG;
                    infoData.disable = true;
                } else {
                    NewInfo last_ni = lists.get(i - 1);
                    if (isVideo(last_ni)) {
                        infoData.layoutType = InfoLayoutType.VIDEO_SMALL;
                    } else {
                        infoData.layoutType = InfoLayoutType.VIDEO_BIG;
                        infoData.disable = true;
                    }
                }
                datas.add(infoData);
            } else if (ni.objectType == 2) {
                // 活动
                InfoLayoutData infoData = new InfoLayoutData();
                infoData.data = lists.get(i);
                infoData.layoutType = InfoLayoutType.ACTIVITY_NORMAL;
                datas.add(infoData);
            } else {
                InfoLayoutData infoData = new InfoLayoutData();// 不是视频， 资讯
                infoData.data = lists.get(i);
                // For other objects an explicit layout 6, 3 or 2 wins; only without one do types 3
                // and 6 count as video, and the rest use INFO_NORMAL.
                if (ni.layout == 6) {
                    infoData.layoutType = InfoLayoutType.INFO_TEXT;
                } else if (ni.layout == 3) {
                    infoData.layoutType = InfoLayoutType.INFO_IMGS;
                } else if (ni.layout == 2) {
                    infoData.layoutType = InfoLayoutType.INFO_BIGIMG;
                } else if (ni.type == 3 || ni.type == 6) {
                    // The first item of a page is always big, because the previous page's last
                    // item is not consulted.
                    if (i == 0) {
                        infoData.layoutType = InfoLayoutType.VIDEO_BIG;
                        infoData.disable = true;
                    } else {
                        NewInfo last_ni = lists.get(i - 1);
                        if (isVideo(last_ni)) {
                            infoData.layoutType = InfoLayoutType.VIDEO_SMALL;
                        } else {
                            infoData.layoutType = InfoLayoutType.VIDEO_BIG;
                            infoData.disable = true;
                        }
                    }
                } else {
                    infoData.layoutType = InfoLayoutType.INFO_NORMAL;
                }

                datas.add(infoData);
            }
        }
    }

    /**
     * Repeats the branch tests in parseNewsInfo, so an item counts as video exactly when it
     * received a video layout there.
     */
    private static boolean isVideo(NewInfo ni) {
        return ni.objectType == 3 || (ni.objectType != 2 && (ni.type == 3 || ni.type == 6)
                && ni.layout != 6 && ni.layout != 3 && ni.layout != 2);
    }
}
