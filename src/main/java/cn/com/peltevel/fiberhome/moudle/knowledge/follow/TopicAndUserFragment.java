/*
 * Shows the current user's followed topics or followed users as a paged list with pull-to-refresh
 * and load-more; the position argument picks which one. initView builds the list and listeners,
 * initData clears it and asks for the first page, and getTopicAndUserList appends pages from
 * offset index. Each request takes a fresh number from requestSeq, and onSuccess ignores any reply
 * that is not from the latest request sent. Rows are bound by FollowTopicAndUserItemHolder, which
 * receives this adapter, the position and the isMyHelp flag.
 */
package cn.com.peltevel.fiberhome.moudle.knowledge.follow;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseFragment;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.BaseAdapter;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.BaseHolder;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.MyRecycleView;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.RequestMyFollow;
import cn.com.peltevel.fiberhome.http.response.MyFollowListResponse;
import cn.com.peltevel.fiberhome.util.GsonUtils;

import java.util.List;

public class TopicAndUserFragment extends BaseFragment {
    private int position;
    private MyRecycleView recyclerView;
    private MyAdapter myAdapter;
    /**
     * Offset of the next page in items already received; 0 means the next accepted reply replaces
     * the list.
     */
    private int index = 0;
    /** Sequence number of the most recently sent page request. */
    private int requestSeq;
    /**
     * Page size sent to the server and the threshold for deciding that more pages may exist.
     */
    private int PAGESIZE = 10;
    private SwipeRefreshLayout swipeRefreshLayout;
    private boolean isMyHelp;

    public static TopicAndUserFragment getInstance(int position, boolean isMyHelp) {
        TopicAndUserFragment newsFragment = new TopicAndUserFragment();
        Bundle b = new Bundle();
        b.putInt("position", position);
        b.putBoolean("isMyHelp", isMyHelp);
        newsFragment.setArguments(b);
        return newsFragment;
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.fragment_knowledge_news;
    }

    @Override
    public void initView() {
        // The default 2 means topics; MyFollowActivity passes 2 for topics and 3 for users.
        position = getArguments().getInt("position", 2);
        isMyHelp = getArguments().getBoolean("isMyHelp", false);
        recyclerView = (MyRecycleView) rootView.findViewById(R.id.mlistview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(myAdapter = new MyAdapter(getActivity()));

        //添加底部
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_view, recyclerView, false);
        myAdapter.addFooterView(footerView);
        recyclerView.SetOnLoadMoreLister(new MyRecycleView.OnLoadMoreListener() {
            @Override
            public void OnLoad() {
                getTopicAndUserList();
            }
        });
        //刷新监听
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        //下拉刷新动画的颜色
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting index before sending makes the reply replace the list, and the new
                // request takes a higher sequence number, which discards any load-more reply still
                // in flight.
                index = 0;
                recyclerView.setCanLoadMore(true);
                getTopicAndUserList();
            }
        });
    }

    @Override
    public void initData() {
        index = 0;
        // The list is cleared at once, and the request is posted so the spinner shows once the
        // layout is ready.
        myAdapter.clearAll();
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                getTopicAndUserList();
            }
        });
    }

    private void getTopicAndUserList() {
        RequestMyFollow request = new RequestMyFollow();
        request.userId = MyApplication.getApplication().getUserId_2();
        // Any position other than 2 asks for users (type 3), including 3 and any unexpected value.
        if (position == 2) {
            request.type = 2;
        } else {
            request.type = 3;
        }
        request.index = index;
        request.pagesize = PAGESIZE;
        String url;
        if (isMyHelp) {
            request.msgId = "GET_BBS_FOLLOW";
	        url = Servers.server_network_bbs;
	        request.bbsType = 2;
        } else {
            url = Servers.server_network_knowledge;
        }
        // Example: a load-more takes seq 5, then a refresh takes seq 6; when reply 5 arrives, 5 !=
        // 6, so it is dropped. This also drops a load-more reply overtaken by a newer load-more,
        // not only by a reload.
        final int seq = ++requestSeq;
        YQNetWork yqNetWork = new YQNetWork(this, url, false);
        yqNetWork.postRequest(true, true, request, new YQNetCallBack<MyFollowListResponse>() {
            @Override
            public void onSuccess(MyFollowListResponse response) {
                if (seq != requestSeq) return;
                swipeRefreshLayout.setRefreshing(false);
                // index 0 marks the first page of a load, so that reply replaces the rows.
                if (index == 0) {
                    myAdapter.clearAll();
                }
                List<MyFollowListResponse.Follow> followList = response.resultMap.list;
                if (followList != null && followList.size() > 0) {
                    myAdapter.appendList(followList);
                    // Example with PAGESIZE 10: replies of 10 and then 3 items move index 0 → 10 →
                    // 13; the first keeps load-more on and the second turns it off. A null or
                    // empty list turns it off and leaves index unchanged.
                    index += followList.size();
                    recyclerView.setloadComplete(followList.size() >= PAGESIZE);
                } else {
                    recyclerView.setloadComplete(false);
                }
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFinish() {
                // The spinner also stops here, so it stops even for replies that onSuccess drops
                // by sequence.
                swipeRefreshLayout.setRefreshing(false);

            }

            @Override
            public MyFollowListResponse parse(String jsonStr) {
                Log.i("TAG", "jsonStr=" + jsonStr);
                return GsonUtils.fromJson(jsonStr, MyFollowListResponse.class);
            }
        });
    }

    public class MyAdapter extends BaseAdapter<MyFollowListResponse.Follow> {

        public MyAdapter(Context context) {
            super(context);
        }

        @Override
        public int getCustomViewType(int position) {
            return 0;
        }

        @Override
        public BaseHolder createCustomViewHolder(ViewGroup parent, int viewType) {
            // Each holder gets this adapter, the page position and the isMyHelp flag.
            return new FollowTopicAndUserItemHolder(parent, this, position,isMyHelp);
        }

    }
}
