/*
 * Supplies a paged list of news and activity items for one company type to a list screen, through
 * the InfoLayoutDataSource interface. One Request149, filled in the constructor, is reused by
 * every call, and the page offset is written into it before each post. On a refresh, a cached
 * response can fill the list first and the network response then replaces it. Each non-empty page
 * advances the offset by 20 and becomes InfoLayoutData rows, whose layout depends on the item kind
 * and on the item just before it in the same page. The listener is told when a refresh starts,
 * when the data changes, and when a refresh or load ends.
 */
package cn.com.peltevel.fiberhome.moudle.subcompany;

import android.content.Context;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request149;
import cn.com.peltevel.fiberhome.http.response.NewInfo;
import cn.com.peltevel.fiberhome.http.response.ResponseCommon;
import cn.com.peltevel.fiberhome.moudle.mainpage.InfoLayoutData;
import cn.com.peltevel.fiberhome.moudle.mainpage.InfoLayoutDataSource;
import cn.com.peltevel.fiberhome.moudle.mainpage.InfoLayoutType;
import cn.com.peltevel.fiberhome.moudle.mainpage.OnDataChangeListener;
import cn.com.peltevel.fiberhome.moudle.mainpage.viewholder.BaseInfoViewHolder;
import cn.com.peltevel.fiberhome.util.GsonUtils;

import java.util.ArrayList;
import java.util.List;

public class SubCompanyInfoDataSource implements InfoLayoutDataSource {

    /**
     * Rows shown by the adapter. getDatas returns this list itself, so callers see later changes
     * to it.
     */
    private List<InfoLayoutData> datas;
    private Request149 request149;
    private Context context;
    private OnDataChangeListener onDataChangeListener;
    /**
     * Offset sent with the next load-more request. A network refresh sets it to 0, and each
     * non-empty page adds 20.
     */
    private int index;
    /**
     * Starts true and becomes false when a network page comes back null or empty.
     */
    private boolean canLoadMore = true;

    /**
     * Reads the user id and org id from MyApplication at construction, so the application must
     * already hold user info.
     */
    public SubCompanyInfoDataSource(Context context, OnDataChangeListener dataChangeListener, String companyType) {
        this.context = context;
        this.onDataChangeListener = dataChangeListener;
        request149 = new Request149();
        request149.userId = MyApplication.getApplication().getUserId_2();
        request149.department = MyApplication.getApplication().getUserInfo().orgid;
        request149.companyType = companyType;
        datas = new ArrayList<>();
    }

    @Override
    public int count() {
        return datas.size();
    }

    @Override
    public InfoLayoutData dataAtPosition(int position) {

        // Position must be in 0..count()-1; ArrayList.get throws otherwise.
        return datas.get(position);
    }

    @Override
    public List<InfoLayoutData> getDatas() {
        return datas;
    }

    @Override
    public void freshData() {
        // The refresh requests the first page; the offset is reset when its result arrives.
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
     * Shared by refresh and load-more. isFreshData chooses the start event, the offset sent, the
     * flag passed to YQNetWork and which end event fires.
     */
    private void requestInfo(final boolean isFreshData) {
        // Only a refresh announces a start; load-more has no start event.
        if (onDataChangeListener != null && isFreshData) {
            onDataChangeListener.onDataFreshStart();
        }

        // The current offset, or 0 for a refresh, is written into the shared request before every
        // call. It is set again when a refresh result arrives and advances after a non-empty page.
        request149.index = isFreshData ? 0 : index;

        YQNetWork yqNetWork = YQNetWork.newIns(MyApplication.getApplication(), Servers.server_network_newsactivity, isFreshData);
        yqNetWork.getCacheAndPost(request149, new YQNetCallBack<ResponseCommon>() {
            @Override
            public ResponseCommon parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, ResponseCommon.class);
            }

            @Override
            public void onSuccess(ResponseCommon result) {
                // Old rows and the offset are dropped only when the network result arrives, so
                // cached or earlier rows stay visible until then.
                if (isFreshData) {
                    datas.clear();
                    index = 0;
                }

                // currentDate is static on BaseInfoViewHolder, so each response overwrites the
                // value every holder reads.
                BaseInfoViewHolder.currentDate = result.resultMap.currentDate;
                List<NewInfo> lists = result.resultMap.objectList;

                // The step is fixed at 20, whatever the page size. For example, a refresh
                // returning 20 items moves the offset from 0 to 20. A load-more at 20 that returns
                // 5 items moves it to 40. An empty page stops further loading.
                if (lists != null && lists.size() > 0) {
                    index += 20;
                    canLoadMore = true;
                    parseNewsInfo(lists);
                }else{
                    canLoadMore = false;
                }

                // onDataChanged fires even for an empty page, so the listener can read the new
                // canLoadMore before the end event closes the indicator.
                if (onDataChangeListener != null) {
                    onDataChangeListener.onDataChanged();
                    if (isFreshData) {
                        onDataChangeListener.onDataFreshEnd();
                    } else {
                        onDataChangeListener.onDataLoadEnd();
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                // On failure the rows, the offset and canLoadMore stay as they were, so the next
                // load-more asks for the same page again.
                if (isFreshData) {
                    onDataChangeListener.onDataFreshEnd();
                } else {
                    onDataChangeListener.onDataLoadEnd();
                }
            }

            @Override
            public void onCacheback(ResponseCommon result) {
                // Cache results are used only for a refresh. They set the offset to match the
                // cached page, leave canLoadMore, and do not end the refresh; the network result does that.
                if(isFreshData) {
                    datas.clear();
                    BaseInfoViewHolder.currentDate = result.resultMap.currentDate;
                    List<NewInfo> lists = result.resultMap.objectList;

                    if (lists != null && lists.size() > 0) {
                        // A network success on the same refresh then resets the offset to 0 and
                        // adds 20 again for a non-empty page.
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
     * Appends one row per item, in order, to datas. The "previous item" checks look only at
     * lists.get(i - 1) within this page, so the first video-like item of every page gets
     * VIDEO_BIG.
     */
    private void parseNewsInfo(List<NewInfo> lists) {
        for (int i = 0; i < lists.size(); i++) {
            NewInfo ni = lists.get(i);
            // objectType 3 items are laid out as videos, whatever their layout field says.
            if (ni.objectType == 3) {
                InfoLayoutData infoData = new InfoLayoutData();
                infoData.data = ni;
                if (i == 0) {
                    infoData.layoutType = InfoLayoutType.VIDEO_BIG;
                    infoData.disable = true;
                } else {
                    NewInfo last_ni = lists.get(i - 1);

                    // A video after another video-like item (objectType 3, or objectType 1 with
                    // type 3 or 6) gets VIDEO_SMALL. Otherwise it gets VIDEO_BIG with disable set.
                    // For example, objectTypes [3, 3, 2] give BIG (disabled), SMALL,
                    // ACTIVITY_NORMAL.
                    if (last_ni.objectType == 3 || (last_ni.objectType == 1 && (last_ni.type == 3 || last_ni.type == 6))) {
                        infoData.layoutType = InfoLayoutType.VIDEO_SMALL;
                    } else {
                        infoData.layoutType = InfoLayoutType.VIDEO_BIG;
                        infoData.disable = true;
                    }
                }
                datas.add(infoData);
            } else if (ni.objectType == 2) {
                InfoLayoutData infoData = new InfoLayoutData();
                infoData.data = lists.get(i);
                infoData.layoutType = InfoLayoutType.ACTIVITY_NORMAL;
                datas.add(infoData);
            } else {
                InfoLayoutData infoData = new InfoLayoutData();
                infoData.data = lists.get(i);
                if (ni.layout == 6) {
                    infoData.layoutType = InfoLayoutType.INFO_TEXT;
                } else if (ni.layout == 3) {
                    infoData.layoutType = InfoLayoutType.INFO_IMGS;
                } else if (ni.layout == 2) {
                    infoData.layoutType = InfoLayoutType.INFO_BIGIMG;
                } else {
                    // type 3 or 6 is treated as a video and uses the same previous-item rule as
                    // objectType 3.
                    if (ni.type == 3 || ni.type == 6) {
                        if (i == 0) {
                            infoData.layoutType = InfoLayoutType.VIDEO_BIG;
                            infoData.disable = true;
                        } else {
                            NewInfo last_ni = lists.get(i - 1);

                            if (last_ni.objectType == 3 || (last_ni.objectType == 1 && (last_ni.type == 3 || last_ni.type == 6))) {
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
                datas.add(infoData);
            }
        }
    }
}
