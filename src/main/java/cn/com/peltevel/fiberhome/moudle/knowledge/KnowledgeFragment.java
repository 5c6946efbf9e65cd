/*
 * Shows one tab of the knowledge feed as a paged list that reloads on pull-to-refresh and appends
 * a page when the list asks for more. Every load goes through getKnowLedgeList. It reads the host
 * activity's isMyHelp flag and this fragment's position to choose the server and message, sends
 * the offset in index, and on success either replaces or extends the adapter. The shared index and
 * topicId fields carry paging and topic-filter state between requests. requestSeq lets only the
 * newest reply touch the UI. When the server returns topics, a flow layout of topic tags is added
 * once as a list header, and tapping a tag restarts the load for that topic.
 */
package cn.com.peltevel.fiberhome.moudle.knowledge;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseFragment;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.view.FlowLayout;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.AbsAdapter;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.BaseAdapter;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.BaseHolder;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.DividerItemDecoration;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.MyRecycleView;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.GET_KNOWLEDGE_NEW;
import cn.com.peltevel.fiberhome.http.response.GetKnowledgeListResponse;
import cn.com.peltevel.fiberhome.http.response.GetKnowledgeListResponse.Knowledge;
import cn.com.peltevel.fiberhome.moudle.knowledge.answer.QuestionDetailActivity;
import cn.com.peltevel.fiberhome.moudle.knowledge.article.KnowledgeArticleDetailActivity;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.UIUtils;

import java.util.List;

public class KnowledgeFragment extends BaseFragment {

    /**
     * Page size sent to the server. The same value is the threshold for deciding whether another
     * page may follow.
     */
    private final static int PAGESIZE = 10;
    private MyRecycleView recyclerView;
    private MyAdapter myAdapter;
    /**
     * Offset of the next page, equal to the number of items loaded since the last reset to 0. For
     * example, after pages of 10 and 10 items it is 20.
     */
    private int index;
    /**
     * Topic filter picked from the header tags. It stays set across later refreshes and is sent
     * only while it is not empty.
     */
    private String topicId;
    private int position;   //当前界面是第几个界面，init时从argument中取出
    /**
     * Admin flag from the latest accepted response. The host activity reads it when the tab
     * changes.
     */
    private boolean isAdmin;
    /** Sequence number of the most recently sent page request. */
    private int requestSeq;

    public boolean isAdmin() {
        return isAdmin;
    }

    public class MyAdapter extends BaseAdapter<Knowledge> {

        public MyAdapter(Context context) {
            super(context);
        }

        @Override
        public int getCustomViewType(int position) {
            return 0;
        }

        @Override
        public BaseHolder createCustomViewHolder(ViewGroup parent, int viewType) {
            // Every row uses the same holder. The host activity's isMyHelp value is passed in so
            // that topic taps open in the matching mode.
            return new KnowledgeItemHolder(parent, ((KnowledgeHomeActivity) getActivity()).isMyHelp);
        }
    }

    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected int setContentViewResId() {
        return R.layout.fragment_knowledge_news;
    }

    /**
     * The position argument selects the feed kind inside getKnowLedgeList. In the normal mode, 1
     * is newest, 2 is hottest and 3 is topics. In isMyHelp mode it is sent as menuId.
     */
    public static KnowledgeFragment getInstance(int position) {
        KnowledgeFragment fragment = new KnowledgeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scrolls the list by one pixel horizontally each time the fragment resumes.
        recyclerView.scrollBy(1, 0);
    }
    @Override
    public void initView() {
        // Defaults to 1, the newest feed, when the argument is absent.
        position = getArguments().getInt("position", 1);

        recyclerView = (MyRecycleView) rootView.findViewById(R.id.mlistview);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1, R.drawable.recycleview_line_knowledge_eeeeee));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(myAdapter = new MyAdapter(getActivity()));
        myAdapter.setOnItemClickListener(new AbsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Knowledge knowledge = myAdapter.getItem(position);
                // Type 2 items open as articles. Every other type opens as a question.
                if (knowledge.type == 2) {
                    KnowledgeArticleDetailActivity.toActivity(getActivity(), String.valueOf(knowledge.id));
                } else {
                    if (getActivity() == null || getActivity().isFinishing()) return;
                    QuestionDetailActivity.toActivity(getActivity(), knowledge.id + "", false,((KnowledgeHomeActivity) getActivity()).isMyHelp);
                }
            }
        });
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_view, recyclerView, false);
        // The footer is registered before load-more is wired up, so the list always has a footer
        // row after the items.
        myAdapter.addFooterView(footerView);
        recyclerView.SetOnLoadMoreLister(new MyRecycleView.OnLoadMoreListener() {
            @Override
            public void OnLoad() {
                getKnowLedgeList();
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh re-enables load-more, which a short page may have switched
                // off. It also resets the offset, so the reply replaces the list.
                recyclerView.setCanLoadMore(true);
                index = 0;
                getKnowLedgeList();
            }
        });

    }

    @Override
    public void initData() {
        // Posting defers the first load until the refresh layout is attached, so the spinner can
        // show while the first page loads.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                getKnowLedgeList();
            }
        });
    }


    private void getKnowLedgeList() {
        GET_KNOWLEDGE_NEW request = new GET_KNOWLEDGE_NEW();
        String url ;
        // In isMyHelp mode, every tab uses the bbs server with bbsType 2, and position is passed
        // as the menu id.
        if(getActivity() !=null  && ((KnowledgeHomeActivity) getActivity()).isMyHelp){
            url = Servers.server_network_bbs;
            request.msgId = "GET_BBS_TOPIC_AND_CONTENT";
            request.menuId = position;
            request.bbsType = 2;
            if(!TextUtils.isEmpty(topicId)){
                request.topicId = topicId;
            }
        }else{
            url = Servers.server_network_knowledge  ;
            // A position other than 1, 2 or 3 leaves msgId unset in this branch.
            if (position == 1) {
                request.msgId = "GET_KNOWLEDGE_NEW";
            } else if (position == 2) {
                request.msgId = "GET_KNOWLEDGE_HOT";
            } else if (position == 3) {
                request.msgId = "GET_TOPIC_AND_CONTENT";
                if (!TextUtils.isEmpty(topicId)) {
                    request.topicId = topicId;
                }
            }
        }
        request.index = index;
        request.pagesize = PAGESIZE;
        // Each call takes a new sequence number. Callbacks from older calls then see a mismatch
        // and return without changing the list, the spinner or the offset.
        final int seq = ++requestSeq;
        final YQNetWork yqNetWork = new YQNetWork(this, url , false);
        yqNetWork.postRequest(true, true, request, new YQNetCallBack<GetKnowledgeListResponse>() {
            @Override
            public void onSuccess(GetKnowledgeListResponse response) {
                // Replies to superseded requests are dropped, so an older page cannot be appended
                // after a refresh or a topic change.
                if (seq != requestSeq) return;
                List<GetKnowledgeListResponse.Topic> topicList = response.resultMap.topic;
                // The host activity is told the admin flag on every accepted reply, so it can
                // update the answer button.
                isAdmin = response.resultMap.isAdmin;
                ((KnowledgeHomeActivity)getActivity()).operateAnswerBtn(isAdmin);
                // The topic header is built only while the adapter has no header. Later replies do
                // not add a second copy.
                if (topicList != null && topicList.size() > 0 && myAdapter.getHeaderExtraViewCount() == 0) {
                    View mview = View.inflate(getActivity(), R.layout.layout_myviewgroup, null);

                    FlowLayout myViewGroup = (FlowLayout) mview.findViewById(R.id.myviewgroup);
                    int padding = UIUtils.dip2px(12);
                    myViewGroup.setPadding(padding, padding, padding, padding);
                    myViewGroup.setHorizontalSpacing(UIUtils.dip2px(6));
                    myViewGroup.setVerticalSpacing(UIUtils.dip2px(8));
                    myViewGroup.setOnItemClickListener(new FlowLayout.ItemClickListener() {
                        @Override
                        public void callback(GetKnowledgeListResponse.Topic topic) {
                            // Choosing a tag sets the filter and resets paging before a fresh
                            // load, the same way a pull-to-refresh does.
                            topicId = topic.topicid;
                            recyclerView.setCanLoadMore(true);
                            index = 0;
                            swipeRefreshLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    swipeRefreshLayout.setRefreshing(true);
                                    getKnowLedgeList();
                                }
                            });
                        }
                    });
                    myViewGroup.addValues(topicList);

                    myAdapter.addHeaderView(mview);
                }

                // An offset of 0 means this reply is a first page, so the old items are cleared
                // before the new ones are appended.
                if (index == 0) {
                    swipeRefreshLayout.setRefreshing(false);
                    myAdapter.clearAll();
                }

                List<Knowledge> list = response.resultMap.list;
                if (list != null && list.size() > 0) {
                    // The offset grows by the number of items actually received. A page of 7 moves
                    // index from 10 to 17.
                    index += list.size();
                    myAdapter.appendList(list);

                    //如果一页的数据正好10条，说明后面应该还有数据
                    recyclerView.setloadComplete(list.size() >= PAGESIZE);
                } else {
                    // An empty or missing list tells the recycler view that the load is complete
                    // with nothing more to fetch.
                    recyclerView.setloadComplete(false);
                }
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                // The base handler runs even for stale requests. Only the newest request's error
                // stops the refresh spinner.
                if (seq != requestSeq) return;
                // The spinner only runs for first-page loads, so it is cleared only when index is
                // 0.
                if (index == 0) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFinish() {

            }

            @Override
            public GetKnowledgeListResponse parse(String jsonStr) {

                return GsonUtils.fromJson(jsonStr, GetKnowledgeListResponse.class);
            }
        });

    }


}
