/*
 * Loads the news items related to one item and turns each into a display entry tagged with a
 * layout type. setCategory supplies the item and organization ids that requestInfo sends.
 * freshData and loadMore both send the same request; on reply the held list is rebuilt and the
 * listener is notified. Only one page is ever fetched, since canLoadMore reports false.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage;

import android.content.Context;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request008;
import cn.com.peltevel.fiberhome.http.response.NewInfo;
import cn.com.peltevel.fiberhome.http.response.Response008;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ReleatedInfoDataSource implements InfoLayoutDataSource {
    private Context context;
    private String newsId;
    private String orgId;
    private OnDataChangeListener onDataChangeListener;
    private List<InfoLayoutData> datas;

    public ReleatedInfoDataSource(Context context, OnDataChangeListener onDataChangeListener) {
        this.context = context;
        this.onDataChangeListener = onDataChangeListener;
        datas = new ArrayList<>();
    }

    /**
     * Must be called before freshData, otherwise the request is sent with null ids.
     */
    public void setCategory(String newsId, String orgId) {
        this.newsId = newsId;
        this.orgId = orgId;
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
        // Returns the current list object. A successful reload assigns a new list, so callers
        // should fetch it again after onDataChanged rather than keep an older reference.
        return datas;
    }

    @Override
    public void freshData() {
        requestInfo();
    }

    @Override
    public boolean canLoadMore() {
        return false;
    }

    @Override
    public void loadMore() {
        // Sends the same first-page request again, so this just reloads the same data.
        requestInfo();
    }

    @Override
    public void setDataListener(OnDataChangeListener dataListener) {
        this.onDataChangeListener = dataListener;
    }

    private void requestInfo() {
        Request008 request008 = new Request008();
        request008.msgId = "APP008";
        request008.objectId = newsId;
        request008.userId = MyApplication.getApplication().getUserId_2();
        request008.department = MyApplication.getApplication().getDepartment();
        request008.orgId = orgId;
        String requestString = GsonUtils.toJson(request008);
        MyHttpUtils.post(false, true, context, Servers.server_network_newsactivity, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                // The list is cleared before parsing, so an error code, a zero count or a null
                // resultMap each leave it empty.
                datas.clear();
                Response008 response = GsonUtils.fromJson(result, Response008.class);
                // If the reply cannot be parsed, the list stays empty and listeners are told so.
                if (response != null) {
                    if (response.code == 0) {
                        // Assumes newsList is present whenever count is positive.
                        if (response.resultMap != null && response.resultMap.count > 0) {
                            datas = parseNewsInfo(response.resultMap.newsList);
                        }
                    } else if (5 == response.code) {
                        // Code 5 shows the server's message as a toast; other non-zero codes show
                        // nothing.
                        ToastUtil.showShort(response.message);

                    }
                }
                if (onDataChangeListener != null) {
                    onDataChangeListener.onDataChanged();
                }
            }
        });
    }

    /**
     * A video is shown big and marked disable when it is the first item or follows a non-video,
     * and small when the item before it is a video. For example, [normal article, video, video,
     * article] gives INFO_NORMAL, VIDEO_BIG, VIDEO_SMALL, INFO_NORMAL.
     */
    private List<InfoLayoutData> parseNewsInfo(List<NewInfo> lists) {
        List<InfoLayoutData> datas = new ArrayList<>();
        for (int i = 0; i < lists.size(); i++) {
            NewInfo ni = lists.get(i);
            if (ni.objectType == 3) {//视频
                InfoLayoutData infoData = new InfoLayoutData();
                infoData.data = ni;
                if (i == 0) {
                    infoData.layoutType = InfoLayoutType.VIDEO_BIG;
                    infoData.disable = true;
                } else {
                    NewInfo last_ni = lists.get(i - 1);
                    // The previous item counts as a video if its objectType is 3, or if it is an
                    // article (objectType 1) with type 3 or 6, whatever that item's layout value
                    // is.
                    if (last_ni.objectType == 3 || ((last_ni.objectType == 1) && (last_ni.type == 3 || last_ni.type == 6))) {
                        infoData.layoutType = InfoLayoutType.VIDEO_SMALL;
                    } else {
                        infoData.layoutType = InfoLayoutType.VIDEO_BIG;
                        infoData.disable = true;
                    }
                }
                datas.add(infoData);
            } else if (ni.objectType == 2) {//活动
                InfoLayoutData infoData = new InfoLayoutData();
                infoData.data = lists.get(i);
                infoData.layoutType = InfoLayoutType.ACTIVITY_NORMAL;
                datas.add(infoData);
            } else {//文章
                // Every objectType other than 3 and 2 lands here and is treated as an article.
                InfoLayoutData infoData = new InfoLayoutData();
                infoData.data = lists.get(i);
                // Explicit layout values take precedence. An article with type 3 and layout 2 is
                // shown as INFO_BIGIMG, not as a video.
                if (ni.layout == 6) {
                    infoData.layoutType = InfoLayoutType.INFO_TEXT;
                } else if (ni.layout == 3) {
                    infoData.layoutType = InfoLayoutType.INFO_IMGS;
                } else if (ni.layout == 2) {
                    infoData.layoutType = InfoLayoutType.INFO_BIGIMG;
                } else if (ni.type == 3 || ni.type == 6) {//视频
                    if (i == 0) {
                        infoData.layoutType = InfoLayoutType.VIDEO_BIG;
                        infoData.disable = true;
                    } else {
                        NewInfo last_ni = lists.get(i - 1);
                        if (last_ni.objectType == 3 || ((last_ni.objectType == 1) && (last_ni.type == 3 || last_ni.type == 6))) {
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
        return datas;
    }
}
