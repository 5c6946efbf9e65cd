/*
 * Shows the current user's followed questions as a paged list with pull-to-refresh and load-more.
 * initView builds the list, adapter and listeners, initData clears the list and asks for the first
 * page, and getQuestionList sends one page request from offset index and appends the reply. Each
 * full reload bumps loadGeneration, and a reply captured under an older generation is dropped, so
 * a slow answer to an earlier load cannot mix into the new list. Each item holder can remove its
 * row from the adapter through a callback.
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

public class QuestionFragment extends BaseFragment {
    private int position;
    private MyRecycleView recyclerView;
    private List<MyFollowListResponse.Follow> followList;
    private MyAdapter myAdapter;
    /**
     * Offset of the next page, counted in items already received rather than pages; 0 means the
     * next accepted reply replaces the list.
     */
    private int index = 0;
    /**
     * Bumped whenever the list is reloaded from the start, so replies to earlier requests are skipped.
     */
    private int loadGeneration = 0;
    /**
     * Page size sent to the server and the threshold for deciding that more pages may exist.
     */
    private int PAGESIZE = 10;
    /**
     * Only the most recently created holder is kept here.
     */
    private FollowQuestItemHolder followQuestItemHolder;
    private SwipeRefreshLayout swipeRefreshLayout;
    private boolean isMyHelp;

    public static QuestionFragment getInstance(int position, boolean isMyHelp) {
        QuestionFragment newsFragment = new QuestionFragment();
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
        // Arguments come from getInstance; the defaults apply only when they are absent.
        position = getArguments().getInt("position", 1);
        isMyHelp = getArguments().getBoolean("isMyHelp", false);
        recyclerView = (MyRecycleView) rootView.findViewById(R.id.mlistview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(myAdapter = new MyAdapter(getActivity()));
        //添加底部
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_view, recyclerView, false);
        myAdapter.addFooterView(footerView);
        // Load-more sends the current index, so it continues after the items already appended and
        // keeps the current generation.
        recyclerView.SetOnLoadMoreLister(new MyRecycleView.OnLoadMoreListener() {
            @Override
            public void OnLoad() {
                getQuestionList();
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
                // Refresh resets the offset and bumps the generation before sending, so its reply
                // replaces the list and any load-more reply still in flight is ignored.
                recyclerView.setCanLoadMore(true);
                index = 0;
                loadGeneration++;
                getQuestionList();
            }
        });
    }

    @Override
    public void initData() {
        index = 0;
        loadGeneration++;
        // The list is cleared at once so old rows vanish before the spinner shows; the request is
        // posted so setRefreshing takes effect once the layout is ready.
        myAdapter.clearAll();
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                getQuestionList();
                myAdapter.notifyDataSetChanged();
            }
        });

    }

    private void getQuestionList() {
        // The generation at send time, compared with the current one when the reply arrives.
        final int generation = loadGeneration;
        RequestMyFollow request = new RequestMyFollow();
        request.userId = MyApplication.getApplication().getUserId_2();
        // Type 1 selects questions, whatever position holds.
        request.type = 1;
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
	    
	    
        YQNetWork yqNetWork = new YQNetWork(this, url, false);
        yqNetWork.postRequest(true, true, request, new YQNetCallBack<MyFollowListResponse>() {
            @Override
            public void onSuccess(MyFollowListResponse response) {
                // Example: a load-more sent under generation 3, then a refresh bumps it to 4; the
                // load-more reply sees 3 != 4 and is dropped.
                if (generation != loadGeneration) {
                    return;
                }
                swipeRefreshLayout.setRefreshing(false);
                // index is still 0 only for the first page of a load, so that reply replaces the
                // rows.
                if (index == 0) {
                    myAdapter.clearAll();
                }
                followList = response.resultMap.list;
                if (followList != null && followList.size() > 0) {
                    myAdapter.appendList(followList);
                    // Example with PAGESIZE 10: replies of 10 and then 4 items move index 0 → 10 →
                    // 14; the first keeps load-more on (10 >= 10) and the second turns it off (4 <
                    // 10). A null or empty list also turns it off and leaves index unchanged.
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
                // The spinner also stops here, so it stops even when onSuccess drops a reply by
                // the generation check.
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
            // Each new holder gets the isMyHelp flag and a callback that removes its item from
            // this adapter.
            followQuestItemHolder = new FollowQuestItemHolder(parent,isMyHelp);
            followQuestItemHolder.setOnDataSetChanged(new FollowQuestItemHolder.OnDataSetChanged() {
                @Override
                public void update(MyFollowListResponse.Follow item) {
                    myAdapter.removeItem(item);
                }
            });
            return followQuestItemHolder;
        }

    }
}
