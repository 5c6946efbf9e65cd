/*
 * Loads a paged feed of news, activities and videos from the server and turns each page into
 * layout cells that a list reads through the InfoLayoutDataSource methods. setType chooses which
 * request the feed sends by setting its message id. freshData restarts paging at offset zero, and
 * loadMore continues from the running offset. Each reply appends cells to the shared datas list,
 * and the listener hears when data changes and when each refresh or load ends.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage;

import android.content.Context;
import android.text.TextUtils;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request149;
import cn.com.peltevel.fiberhome.http.response.NewInfo;
import cn.com.peltevel.fiberhome.http.response.ResponseCommon;
import cn.com.peltevel.fiberhome.moudle.mainpage.viewholder.BaseInfoViewHolder;
import cn.com.peltevel.fiberhome.moudle.mainpage.viewholder.VideoTwoHolder;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class AllInfoDataSource implements InfoLayoutDataSource {

    /**
     * getDatas hands out this same list, so callers see every later clear and append.
     */
    private List<InfoLayoutData> datas;
    private Context context;
    private Request149 request149;
    /**
     * The server offset for the next page, advanced by the size of each non-empty page.
     */
    private int index;
    private boolean canLoadMore = true;

    private OnDataChangeListener onDataChangeListener;

    /**
     * The user id and department are read once here and sent with every later request.
     */
    public AllInfoDataSource(Context context, OnDataChangeListener onDataChangeListener) {
        this.context = context;
        this.onDataChangeListener = onDataChangeListener;
        datas = new ArrayList<>();
        request149 = new Request149();
        request149.userId = MyApplication.getApplication().getUserId_2();
        request149.department = MyApplication.getApplication().getUserInfo().orgid;
    }

    /**
     * Only the four codes -1, -2, -6 and -3 set a message id; any other value keeps the previous
     * one. The clear sends no listener callback.
     */
    public void setType(int type) {
        datas.clear();
        if (type == -1) {
            request149.msgId = "APP147";
        } else if (type == -2) {
            request149.msgId = "APP148";
        } else if (type == -6) {
            request149.msgId = "APP149";
        } else if (type == -3) {
            request149.msgId = "APP015";
        }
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
        index = 0;
        requestInfo(true);
    }

    @Override
    public boolean canLoadMore() {
        return canLoadMore;
    }

    @Override
    public void loadMore() {
        // Sends the current index, so after a first page of 10 items this asks from offset 10.
        requestInfo(false);
    }

    @Override
    public void setDataListener(OnDataChangeListener dataListener) {
        onDataChangeListener = dataListener;
    }

    private void requestInfo(final boolean isFreshData) {
        // onDataFreshStart fires only for refreshes; loadMore gets no start callback.
        request149.index = index;
        if (isFreshData) {
            if (onDataChangeListener != null) {
                onDataChangeListener.onDataFreshStart();
            }
        }

        MyHttpUtils.post(true, Servers.server_network_newsactivity, request149, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                if (!TextUtils.isEmpty(result)) {
                    ResponseCommon responseCommon = GsonUtils.fromJson(result, ResponseCommon.class);
                    if (responseCommon != null && responseCommon.code == 0) {
                        // currentDate is a static field, so every BaseInfoViewHolder sees the date
                        // of the latest reply from any source.
                        BaseInfoViewHolder.currentDate = responseCommon.resultMap.currentDate;
                        List<NewInfo> lists = responseCommon.resultMap.objectList;
                        // Clearing here rather than in freshData keeps the old cells on screen if
                        // the refresh fails.
                        if (isFreshData) {
                            AllInfoDataSource.this.datas.clear();
                        }
                        if (lists != null && lists.size() > 0) {
                            // For pages of 10 and then 10, index goes 0, 10, 20.
                            AllInfoDataSource.this.index += lists.size();
                            AllInfoDataSource.this.canLoadMore = true;
                            parseNewsInfo(lists);
                        } else {
                            // An empty page stops paging until a later non-empty reply sets
                            // canLoadMore back to true.
                            canLoadMore = false;
                        }
                        if (AllInfoDataSource.this.onDataChangeListener != null) {
                            AllInfoDataSource.this.onDataChangeListener.onDataChanged();
                        }
                    } else if (responseCommon != null && responseCommon.code == 5) {
                        ToastUtil.showShort(responseCommon.message);
                    } else {
                        ToastUtil.showShort(AllInfoDataSource.this.context, "数据加载失败");
                    }
                }
                // The end callback fires even for an empty result or an error code, so loading
                // indicators always stop.
                if (AllInfoDataSource.this.onDataChangeListener != null) {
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
     * Pairs back-to-back videos (objectType 3) into VIDEO_TWO cells and gives a lone video a
     * VIDEO_BIG cell. For types [3,3,3,1], items 0 and 1 become one VIDEO_TWO cell, item 2 waits,
     * and item 3 flushes it as VIDEO_BIG before adding its own cell.
     */
    private void parseNewsInfo(List<NewInfo> lists) {
        // This local shadows the paging field and holds the position of a video still waiting for
        // a partner, with -1 meaning none.
        int index = -1;
        for (int i = 0; i < lists.size(); i++) {
            NewInfo ni = lists.get(i);
            if (ni.objectType == 3) {
                if (index >= 0) {
                    VideoTwoHolder.TwoVideo twoVideo = new VideoTwoHolder.TwoVideo();
                    twoVideo.firstVideo = lists.get(index);
                    twoVideo.secondVideo = lists.get(i);
                    InfoLayoutData infoData = new InfoLayoutData();
                    infoData.data = twoVideo;
                    infoData.layoutType = InfoLayoutType.VIDEO_TWO;
                    infoData.disable = true;
                    datas.add(infoData);
                    index = -1;
                } else {
                    index = i;
                }
            } else {
                // A non-video ends the run, so a waiting video is emitted alone before the current
                // item.
                if (index >= 0) {
                    InfoLayoutData infoData = new InfoLayoutData();
                    infoData.data = lists.get(index);
                    infoData.layoutType = InfoLayoutType.VIDEO_BIG;
                    infoData.disable = true;
                    datas.add(infoData);
                    index = -1;
                }
                if (ni.objectType == 2) {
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
                        infoData.layoutType = InfoLayoutType.INFO_NORMAL;
                    }
                    datas.add(infoData);
                }
            }
        }
        // A video left waiting at the end of the page becomes VIDEO_BIG; pairing never spans two
        // pages because this index is local.
        if (index >= 0) {
            InfoLayoutData infoData = new InfoLayoutData();
            infoData.data = lists.get(index);
            infoData.layoutType = InfoLayoutType.VIDEO_BIG;
            infoData.disable = true;
            datas.add(infoData);
        }
    }

}
