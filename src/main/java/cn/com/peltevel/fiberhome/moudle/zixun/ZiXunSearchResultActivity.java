/*
 * Shows news search results for the keyword passed in the intent extra "word", fetched page by
 * page, and opens the matching screen when a result is tapped. initData reads the user id and
 * keyword and makes the first request011 call; each onLoadMore from the RefreshListView repeats
 * it, with index raised by 20 after every code-0 response. A tap also queues a one-second delayed
 * Handler message carrying the clicked position, which then adds to that item's view count, marks
 * it viewed and posts a PushEvent on EventBus.
 */
package cn.com.peltevel.fiberhome.moudle.zixun;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request011;
import cn.com.peltevel.fiberhome.http.response.NewInfo;
import cn.com.peltevel.fiberhome.http.response.ResponseCommon;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.mainpage.infodetail.InfoDetailsActivity;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.view.refresh.RefreshListView;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 搜索结果
 */
public class ZiXunSearchResultActivity extends BaseActivity implements AdapterView.OnItemClickListener, RefreshListView.OnLoadMoreListener {

    private String word;
    private RefreshListView mListView;
    /**
     * Offset of the next page sent to the server; while it is 0 the response is treated as the
     * first page, which clears the adapter or shows the empty view.
     */
    private int index = 0;
    private ZiXunAdapter mAdapter;
    /**
     * The Handler is created with the activity and so runs on its thread; msg.what is the raw list
     * position, so the header count is subtracted to reach the adapter item, e.g. with one header,
     * position 3 updates item 2.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //阅读数量+1
            EventBus.getDefault().post(new Event.PushEvent(1));
            mAdapter.getList().get(msg.what - mListView.getHeaderViewsCount()).pviews += 1;
            mAdapter.getList().get(msg.what - mListView.getHeaderViewsCount()).isView = true;
            mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_zixun_search_result;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        mListView = (RefreshListView) findViewById(R.id.mlistview);
        mListView.setOnItemClickListener(this);
        mListView.setOnLoadListener(this);
        // Load-more starts enabled; request011 turns it off when a page comes back empty or the
        // total stays under 20.
        mListView.setCanLoadMore(true);
        mAdapter = new ZiXunAdapter(context);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        // userId is set before the first request because request011 sends it as both adminId and
        // userId.
        userId = MyApplication.getApplication().getUserId_2();
        word = getIntent().getStringExtra("word");
        request011(word);
    }

    /**
     * index从0递增，每次20条
     *
     * @param word
     */
    private void request011(String word) {

        Request011 request011 = new Request011();
        request011.msgId = "APP011";
        // The offset goes out as a string: "0" on the first call, then "20", "40" and so on.
        request011.index = "" + index;
        request011.adminId = userId;
        request011.userId = userId;
        request011.keyword = word;
        request011.department = MyApplication.getApplication().getDepartment();
        String requestString = gson.toJson(request011);
        LogUtil.i(context, requestString);
        MyHttpUtils.post(context, Servers.server_network, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                // A null result only stops the refresh and load-more indicators and leaves index
                // unchanged, so the next load-more asks for the same page again.
                if (result == null) {
                    mListView.onRefreshComplete();
                    mListView.onLoadMoreComplete();
                } else {
                    dismissLoadingView();
                    LogUtil.i(context, result);
                    ResponseCommon response = GsonUtils.fromJson(result, ResponseCommon.class);
                    if (response != null) {
                        if (response.code == 0) {
                            mListView.onRefreshComplete();
                            mListView.onLoadMoreComplete();
                            List<NewInfo> lists = response.resultMap.newsList;
                            if (lists != null && lists.size() > 0) {
                                // On the first page old rows are cleared and load-more is
                                // re-enabled before the new rows are added.
                                if (index == 0) {
                                    mAdapter.clear();
                                    mListView.setCanLoadMore(true);
                                }
                                dismissLoadingView();
                                mAdapter.addContent(lists);
                            } else {
                                // An empty page stops further loading, and on the first page it
                                // also shows emptyView, so a keyword with no matches shows the
                                // empty state.
                                mListView.setCanLoadMore(false);
                                if (index == 0) {
                                    mListView.setEmptyView(emptyView);
                                }
                                mListView.setCanLoadMore(false);
                            }
                            // The offset advances after every code-0 response, including one with
                            // an empty page.
                            index = index + 20;
                            //防止没有够20条
                            if (mAdapter.getList().size() < 20) {
                                mListView.setCanLoadMore(false);
                            }
                        } else {
                            // A non-zero code stops the indicators and shows the server message
                            // without advancing index.
                            mListView.onRefreshComplete();
                            mListView.onLoadMoreComplete();
                            ToastUtil.showShort(context, response.message);
                        }
                    } else {
                        mListView.onRefreshComplete();
                        mListView.onLoadMoreComplete();
                    }
                }
            }
        });
    }

    @Override
    public void onLoadMore() {
        request011(word);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The view-count update is queued for one second later whichever screen the tap opens
        // below.
        handler.sendEmptyMessageDelayed(position, 1000);
        // Type 4 opens ZhuanTiActivity; type 2 marked isAtlas opens OnlyAtlasActivity with both
        // positions 0; anything else opens InfoDetailsActivity with the item's position, atlas
        // flag, category and type.
        if (mAdapter.getList().get(position - mListView.getHeaderViewsCount()).type == 4) {
            Bundle bundle = new Bundle();
            bundle.putString("newsId", mAdapter.getList().get(position - mListView.getHeaderViewsCount()).id);
            IntentUtil.goToActivity(context, ZhuanTiActivity.class, bundle);
        } else {
            if (mAdapter.getList().get(position - mListView.getHeaderViewsCount()).type == 2 && mAdapter.getList().get(position - mListView.getHeaderViewsCount()).isAtlas) { //跳到图集列表
                Bundle bundle = new Bundle();
                bundle.putString("newsId", mAdapter.getList().get(position - mListView.getHeaderViewsCount()).id);
                bundle.putInt("position", 0);
                bundle.putInt("position2", 0);
                bundle.putBoolean("isOpenFromTuJi", true);
                IntentUtil.goToActivity(context, OnlyAtlasActivity.class, bundle);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("newsId", mAdapter.getList().get(position - mListView.getHeaderViewsCount()).id);
                bundle.putInt("position", position - mListView.getHeaderViewsCount());
                bundle.putBoolean("isAtlas", mAdapter.getList().get(position - mListView.getHeaderViewsCount()).isAtlas);
                bundle.putString("categoryid", mAdapter.getList().get(position - mListView.getHeaderViewsCount()).categoryId);
                bundle.putInt("type", mAdapter.getList().get(position - mListView.getHeaderViewsCount()).type);
                IntentUtil.goToActivity(context, InfoDetailsActivity.class, bundle);
            }
        }
    }

}
