/*
 * A fragment that shows one tab of a paged list of locked entries, with pull-to-refresh and
 * load-more. getInstance fixes two arguments: position picks the request type, and isMyHelp picks
 * the server and extra request fields. initData starts the first load through the refresh layout
 * that initView finds, so initView has to run first. Each request sends index as the offset, and
 * each successful page moves index forward by the number of items received. A sequence counter
 * drops answers from any request that a newer one has replaced.
 */
package cn.com.peltevel.fiberhome.moudle.knowledge.mylock;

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
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.BaseAdapter;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.BaseHolder;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.MyRecycleView;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.RequestMyLock;
import cn.com.peltevel.fiberhome.http.response.MyLockListResponse;
import cn.com.peltevel.fiberhome.util.GsonUtils;

import java.util.List;

/**
 * 我的锁定
 */

public class LockFragment extends BaseFragment {
    private MyRecycleView recyclerView;
    private MyAdapter myAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private boolean isMoreData = true;
    /**
     * Offset of the next item to request. A refresh resets it to 0, and 0 also marks a first page,
     * whose answer clears the list before appending.
     */
    private int index;
    /** Sequence number of the most recently sent page request. */
    private int requestSeq;
    /**
     * A page shorter than this tells the list that no more pages remain.
     */
    private static final int PAGESIZE = 10;
    private boolean isMyHelp;
    private int position;
    private String topicId;

    @Override
    protected int setContentViewResId() {
        return R.layout.fragment_knowledge_news;
    }

    /**
     * Values go into the arguments Bundle so they survive when the fragment is recreated.
     */
    public static LockFragment getInstance(int position, boolean isMyHelp) {
        LockFragment f = new LockFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putBoolean("isMyHelp", isMyHelp);
        f.setArguments(args);
        return f;
    }

    @Override
    public void initView() {
        isMyHelp = getArguments().getBoolean("isMyHelp", false);
        // If the argument is missing, the fragment falls back to position 1.
        position = getArguments().getInt("position", 1);
        recyclerView = (MyRecycleView) rootView.findViewById(R.id.mlistview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter is assigned inside the call, so myAdapter exists before the footer is added.
        recyclerView.setAdapter(myAdapter = new MyAdapter(getActivity()));
        /**添加footer view**/
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_view, recyclerView, false);
        myAdapter.addFooterView(footerView);
        recyclerView.SetOnLoadMoreLister(new MyRecycleView.OnLoadMoreListener() {
            @Override
            public void OnLoad() {
                getQuestionList();
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        // Setup refresh listener which triggers new data loading
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refreshing turns load-more back on and resets the offset, so the answer replaces
                // the list instead of appending to it.
                recyclerView.setCanLoadMore(true);
                index = 0;
                getQuestionList();
            }
        });
    }

    @Override
    public void initData() {
        // Posting puts off the spinner and the first load until the refresh layout has been
        // attached.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                getQuestionList();
            }
        });
    }


    private void getQuestionList() {
        RequestMyLock request = new RequestMyLock();
        // Any other position leaves request.type as RequestMyLock initialises it.
        if (position == 1) {
            request.type = 1;
        } else if (position == 2) {
            request.type = 2;
        }

        request.index = index;
        request.pagesize = PAGESIZE;
        String url = "";
        // In help mode the request goes to the bbs server with a fixed msgId and bbsType 2;
        // otherwise it goes to the knowledge server and sets neither field.
        if (isMyHelp) {
            url = Servers.server_network_bbs;
            request.msgId = "BBS_LOCK_INFO";
            request.bbsType = 2;
        } else {
            url = Servers.server_network_knowledge;
        }
        // Each call takes a new number, and every callback compares it with the latest. For
        // example, load-more sends 3 and a refresh then sends 4; when reply 3 arrives, 3 != 4, so
        // it is ignored and cannot append to the refreshed list.
        final int seq = ++requestSeq;
        YQNetWork yqNetWork = new YQNetWork(this, url, false);
        yqNetWork.postRequest(true, true, request, new YQNetCallBack<MyLockListResponse>() {
            @Override
            public void onSuccess(MyLockListResponse response) {
                if (seq != requestSeq) return;
                if (index == 0) {
                    swipeRefreshLayout.setRefreshing(false);
                    myAdapter.clearAll();
                }

                List<MyLockListResponse.Lock> list = response.resultMap.list;
                if (list != null && list.size() > 0) {
                    // Example: a full first page of 10 moves index to 10 and passes true; a next
                    // page of 7 moves it to 17 and passes false, because 7 < PAGESIZE.
                    index += list.size();
                    recyclerView.setloadComplete(list.size() >= PAGESIZE);
                    myAdapter.appendList(list);
                } else {
                    // A null or empty list also passes false, which stops further load-more calls.
                    recyclerView.setloadComplete(false);
                }
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                if (seq != requestSeq) return;
                if (index == 0) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFinish() {
                // This runs without the sequence check, so any request that finishes hides the
                // spinner.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public MyLockListResponse parse(String jsonStr) {
                Log.i("TAG", "jsonStr=" + jsonStr);
                // Logs the raw reply, then parses it into the response type with the Gson helper.
                return GsonUtils.fromJson(jsonStr, MyLockListResponse.class);
            }
        });
    }

    /**
     * There is one view type, so every row is a LockItemHolder that gets this fragment's isMyHelp.
     */
    public class MyAdapter extends BaseAdapter<MyLockListResponse.Lock> {

        public MyAdapter(Context context) {
            super(context);
        }

        @Override
        public int getCustomViewType(int position) {
            return 0;
        }

        @Override
        public BaseHolder createCustomViewHolder(ViewGroup parent, int viewType) {
            return new LockItemHolder(parent, isMyHelp);
        }
    }

}
