/*
 * Shows a paged, pull-to-refresh list of knowledge entries for one topic, with load-more when the
 * user scrolls down. initView reads the arguments set by getInstance and wires up the adapter,
 * click routing, footer, load-more and refresh; initData then starts the first load. Each
 * getKnowLedgeList call builds a request from the shared paging state, index and createDate. Its
 * callback either replaces the list (index 0) or appends to it, then advances that state and
 * reports counts to the hosting TopicActivity. requestSeq tags each request so that only the
 * response to the newest one is applied.
 */
package cn.com.peltevel.fiberhome.moudle.knowledge;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseFragment;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.AbsAdapter;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.BaseAdapter;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.BaseHolder;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.DividerItemDecoration;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.MyRecycleView;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.QUERY_KNOWLEDGE;
import cn.com.peltevel.fiberhome.http.response.GetKnowledgeListResponse;
import cn.com.peltevel.fiberhome.moudle.knowledge.answer.AnswerDetailsActivity;
import cn.com.peltevel.fiberhome.moudle.knowledge.answer.QuestionDetailActivity;
import cn.com.peltevel.fiberhome.moudle.knowledge.article.KnowledgeArticleDetailActivity;
import cn.com.peltevel.fiberhome.util.GsonUtils;

import java.util.List;

public class TopicFragment extends BaseFragment {
    /**
     * A page with at least this many items keeps load-more enabled; a shorter or empty page turns
     * it off.
     */
    private static final int PAGESIZE = 10;
    /**
     * Number of items loaded so far. Zero means the next applied response replaces the list, and
     * no createDate cursor is sent.
     */
    private int index;
    /** Sequence number of the most recently sent page request. */
    private int requestSeq;
    /**
     * createDate holds the createDate of the last loaded item and serves as the paging cursor for
     * the next page.
     */
    private String createDate, topicId;
    /**
     * Sent as the request's queryType; it defaults to 1 when the argument is missing.
     */
    private int position;
    private MyRecycleView recyclerView;
    private MyAdapter myAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Chooses the BBS endpoint and msgId, and is passed on to the detail screens and item holders.
     */
    private boolean isMyHelp;

    @Override
    protected int setContentViewResId() {
        return R.layout.fragment_knowledge_news;
    }

    public static TopicFragment getInstance(int position, String topicId, boolean isMyHelp) {
        TopicFragment tf = new TopicFragment();
        Bundle b = new Bundle();
        b.putInt("position", position);
        b.putString("topicId", topicId);
        b.putBoolean("isMyHelp", isMyHelp);
        tf.setArguments(b);
        return tf;
    }

    @Override
    public void initView() {
        position = getArguments().getInt("position", 1);
        topicId = getArguments().getString("topicId");
        isMyHelp = getArguments().getBoolean("isMyHelp", false);
        recyclerView = (MyRecycleView) rootView.findViewById(R.id.mlistview);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1, R.drawable.recycleview_line_knowledge_eeeeee));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // myAdapter is assigned inline so that the click listener below can read items from it.
        recyclerView.setAdapter(myAdapter = new TopicFragment.MyAdapter(getActivity()));
        myAdapter.setOnItemClickListener(new AbsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                GetKnowledgeListResponse.Knowledge k = myAdapter.getItem(position);
                // type 2 is an article, everything else is a question
                if (k.type == 2) {
                    KnowledgeArticleDetailActivity.toActivity(getActivity(), String.valueOf(k.id));
                } else {
                    // A question that has at least one answer opens the first answer's details; a
                    // question with no answers opens the question itself.
                    if (k.knowledgeAnswer != null && k.knowledgeAnswer.size() > 0) {
                        AnswerDetailsActivity.toActivity(getActivity(), k.knowledgeAnswer.get(0).id + "", false, isMyHelp);
                    } else {
                        QuestionDetailActivity.toActivity(getActivity(), k.id + "", false, isMyHelp);
                    }
                }
            }
        });
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_view, recyclerView, false);
        myAdapter.addFooterView(footerView);
        // Load-more reuses the current index and createDate, so the request continues after the
        // last loaded item.
        recyclerView.SetOnLoadMoreLister(new MyRecycleView.OnLoadMoreListener() {
            @Override
            public void OnLoad() {
                getKnowLedgeList();

            }
        });
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh turns load-more back on, since a short page may have disabled it. It
                // also resets index, so the response clears the list and the request goes out
                // without a cursor.
                recyclerView.setCanLoadMore(true);
                index = 0;
                getKnowLedgeList();
            }
        });
    }

    @Override
    public void initData() {
        // Posted to the view's queue so the refresh indicator is switched on once the layout is in
        // place.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                getKnowLedgeList();
            }
        });
    }

    private void getKnowLedgeList() {
        QUERY_KNOWLEDGE request = new QUERY_KNOWLEDGE();
        request.topicId = topicId;
        request.queryType = position;
        // Only later pages carry the cursor. For example, after 10 items the request sends the
        // tenth item's createDate.
        if (index > 0) {
            request.createDate = createDate;
        }
        final String url;
        if (isMyHelp) {
            request.msgId = "QUERY_BBS";
            url = Servers.server_network_bbs;
        } else {
            url = Servers.server_network_knowledge;
        }
        // Each call takes a new sequence number. If a load-more holds seq 3 and a refresh then
        // takes seq 4, the late response for 3 is dropped.
        final int seq = ++requestSeq;
        YQNetWork yqNetWork = new YQNetWork(this, url, false);
        yqNetWork.postRequest(true,true,request, new YQNetCallBack<GetKnowledgeListResponse>() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(GetKnowledgeListResponse response) {
                if (seq != requestSeq) return;
                // The first page or a refresh: stop the spinner and clear the old rows before
                // appending.
                if (index == 0) {
                    swipeRefreshLayout.setRefreshing(false);
                    myAdapter.clearAll();
                }
                List<GetKnowledgeListResponse.Knowledge> list = response.resultMap.list;
                if (list != null && list.size() > 0) {
                    // Example: a first page of 10 gives index 10 and keeps load-more on; a next
                    // page of 4 gives index 14 and turns it off.
                    index = index + list.size();
                    myAdapter.appendList(list);
                    recyclerView.setloadComplete(list.size() >= PAGESIZE ? true: false);

                    createDate = list.get(list.size() - 1).createDate;
                } else {
                    recyclerView.setloadComplete(false);
                }
                ((TopicActivity)getActivity()).update(response.resultMap.questionCount,response.resultMap.articleCount,response.resultMap.bestCount);
            }

            @Override
            public void onError(int errCode, String msg) {
                super.onError(errCode, msg);
                // A stale error is ignored. An error on a later page leaves the spinner and the
                // loaded list untouched.
                if (seq != requestSeq) return;
                if (index == 0) {
                    swipeRefreshLayout.setRefreshing(false);
                }

            }

            @Override
            public GetKnowledgeListResponse parse(String resultJson) {
                return GsonUtils.fromJson(resultJson, GetKnowledgeListResponse.class);
            }
        });
    }

    /**
     * Inner class with a single view type, so every row uses the same holder; it reads the
     * fragment's isMyHelp.
     */
    public class MyAdapter extends BaseAdapter<GetKnowledgeListResponse.Knowledge> {

        public MyAdapter(Context context) {
            super(context);
        }

        @Override
        public int getCustomViewType(int position) {
            return 0;
        }

        @Override
        public BaseHolder createCustomViewHolder(ViewGroup parent, int viewType) {
            return new TopicKnowledgeItemHoder(parent,isMyHelp);
        }
    }
}
