/*
 * Shows a paged, pull-to-refresh list of questions from either the knowledge service or the BBS
 * service, chosen by the isMyHelp argument, with the list kind chosen by the type argument.
 * buildFragment stores both values in the arguments. initView wires the list, the refresh gesture
 * and the network client, and initData builds one reusable request and starts the first load.
 * Refresh, load-more and the first load all go through getQuestionList, which sends the shared
 * request at the current offset and appends the result through a lazily created adapter. The
 * offset field index is shared state: a refresh resets it to 0, each non-empty page advances it,
 * and callbacks for an offset that is no longer current are ignored.
 */
package cn.com.peltevel.fiberhome.moudle.knowledge.answer;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseFragment;
import cn.com.peltevel.fiberhome.base.MyBaseAdapter;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.view.xlistview.XListView;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.GET_KNOWLEDGE_NEW;
import cn.com.peltevel.fiberhome.http.response.GetKnowledgeListResponse;
import cn.com.peltevel.fiberhome.moudle.knowledge.KnowledgeHomeActivity;
import cn.com.peltevel.fiberhome.moudle.knowledge.TopicActivity;
import cn.com.peltevel.fiberhome.moudle.knowledge.common.SpanTextUtils;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.opensource.view.avatar.AvatarTextImageView;

import java.util.List;

public class QuestionListFragment extends BaseFragment implements XListView.IXListViewListener {
    private XListView mlistview;

    /**
     * 问答列表适配器
     */
    private QuestionListAdapter questionListAdapter;

    private int type;//0:知识库或圈子最新，1：知识库或圈子热门，2:知识库精华或圈子推荐
    private boolean isMyHelp;
    /**
     * listView翻页参数
     */
    private int index;
    private static final int PAGESIZE = 10;
    private SwipeRefreshLayout swipeRefreshLayout;

    private GET_KNOWLEDGE_NEW getQuestionRequest;

    private YQNetWork yqNetWork;

    /**
     * initView and initData read these two argument keys back, so the key strings here must match
     * theirs.
     */
    public static QuestionListFragment buildFragment(int type, boolean isMyHelp) {
        QuestionListFragment questionListFragment = new QuestionListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putBoolean("isMyHelp", isMyHelp);
        questionListFragment.setArguments(bundle);
        return questionListFragment;
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.fragment_question_list;
    }

    @Override
    protected void initView() {
        // initData reads isMyHelp to pick message IDs, so it relies on this line having already
        // run.
        isMyHelp = getArguments().getBoolean("isMyHelp", false);
        mlistview = (XListView) rootView.findViewById(R.id.mlistview);
        mlistview.setXListViewListener(this);
        mlistview.setPullLoadEnable(true);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A refresh restarts from offset 0 and re-enables load-more, which an earlier
                // short or empty page may have switched off; onSuccess then clears the old rows.
                index = 0;
                mlistview.setPullLoadEnable(true);
                getQuestionList();
            }
        });

        // The server is fixed here for the fragment's life; the matching message IDs are set in
        // initData.
        if (isMyHelp) {
            yqNetWork = new YQNetWork(this, Servers.server_network_bbs, false);
        } else {
            yqNetWork = new YQNetWork(this, Servers.server_network_knowledge, false);
        }

        mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (questionListAdapter != null) {
                    // List positions count header views such as the empty view, so the header
                    // count is subtracted; with the empty header present, position 0 becomes -1
                    // and is ignored.
                    int itemPosition = position - mlistview.getHeaderViewsCount();
                    // 点击空布局或底部时不跳转
                    if (itemPosition < 0 || itemPosition >= questionListAdapter.getCount()) {
                        return;
                    }
                    GetKnowledgeListResponse.Knowledge knowledge = questionListAdapter.getItem(itemPosition);
                    QuestionDetailActivity.toActivity(getActivity(), knowledge.id + "", false, isMyHelp);
                }
            }
        });
    }

    @Override
    protected void initData() {
        type = getArguments().getInt("type", 0);

        getQuestionRequest = new GET_KNOWLEDGE_NEW();
        getQuestionRequest.pagesize = PAGESIZE;
        // The request's own type is always 1; the fragment's type field only selects msgId below.
        getQuestionRequest.type = 1;
        // Each tab maps to a knowledge message ID, or, for isMyHelp, to a BBS message ID plus
        // bbsType 2 and the menu ID held statically by KnowledgeHomeActivity; a type outside 0 to
        // 2 sets none of these.
        if (type == 0) {
            if (isMyHelp) {
                getQuestionRequest.msgId = "GET_BBS_NEW";
                getQuestionRequest.bbsType = 2;
                getQuestionRequest.menuId = KnowledgeHomeActivity.menuId;
            } else {
                getQuestionRequest.msgId = "GET_KNOWLEDGE_NEW";
            }
        } else if (type == 1) {
            if (isMyHelp) {
                getQuestionRequest.msgId = "GET_BBS_HOT";
                getQuestionRequest.bbsType = 2;
                getQuestionRequest.menuId = KnowledgeHomeActivity.menuId;
            } else {
                getQuestionRequest.msgId = "GET_KNOWLEDGE_HOT";
            }
        } else if (type == 2) {
            if (isMyHelp) {
                getQuestionRequest.msgId = "GET_BBS_RECOMMEND";
                getQuestionRequest.bbsType = 2;
                getQuestionRequest.menuId = KnowledgeHomeActivity.menuId;
            } else {
                getQuestionRequest.msgId = "GET_KNOWLEDGE_RECOMMEND";
            }
        }

        // Posting defers the spinner and the first request to the view's message queue, so they
        // run once the layout is attached rather than during setup.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                getQuestionList();
            }
        });
    }

    @Override
    public void onLoadMore() {
        // Load-more keeps the current offset, which onSuccess has already advanced past the rows
        // shown.
        getQuestionList();
    }

    private void getQuestionList() {
        // The offset is copied into requestIndex so the callbacks can tell whether a refresh has
        // moved index since this request was sent.
        getQuestionRequest.index = index;
        final int requestIndex = index;

        yqNetWork.postRequest(getQuestionRequest, new YQNetCallBack<GetKnowledgeListResponse>() {

            @Override
            public GetKnowledgeListResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, GetKnowledgeListResponse.class);
            }

            @Override
            public void onSuccess(GetKnowledgeListResponse result) {
                // A response for an offset that is no longer current belongs to an earlier request.
                if (requestIndex != index) {
                    return;
                }
                List<GetKnowledgeListResponse.Knowledge> list = result.resultMap.list;
                // 第一页
                if (index == 0) {
                    // Only a first-page response ends the refresh spinner and drops the old rows,
                    // so a refresh replaces the list rather than appending to it.
                    swipeRefreshLayout.setRefreshing(false);

                    if (questionListAdapter != null) {
                        questionListAdapter.clearAll();
                    }

                }

                // The adapter is created on the first successful response, so until then item
                // clicks do nothing.
                if (questionListAdapter == null) {
                    mlistview.setAdapter(questionListAdapter = new QuestionListAdapter(getActivity()));
                }

                mlistview.stopLoadMore();

                if (list != null && list.size() > 0) {
                    // index counts items: a first page of 10 moves it to 10, and a following page
                    // of 4 moves it to 14 and, being shorter than PAGESIZE, turns load-more off.
                    index = index + list.size();
                    questionListAdapter.addAll(list);

                    if (list.size() < PAGESIZE) {
                        mlistview.setPullLoadEnable(false);
                    }

                    // 移除空布局
                    if (mlistview.getHeaderViewsCount() == 1) {
                        mlistview.removeHeaderView(emptyView);
                    }
                } else {
                    // 第一页没有数据
                    if (index == 0 && mlistview.getHeaderViewsCount() == 0) {
                        emptyView = View.inflate(getActivity(), R.layout.layout_emptyview_knowledge, null);
                        emptyView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mlistview.getMeasuredHeight()));
                        mlistview.addHeaderView(emptyView);
                    }
                    mlistview.setPullLoadEnable(false);
                }

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                // Stale errors are dropped as well; for the current request only the loading
                // indicators stop, and index stays unchanged so load-more retries the same offset.
                if (requestIndex != index) {
                    return;
                }
                if (index == 0) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                mlistview.stopLoadMore();
            }
        });
    }

    /**
     * Binds each Knowledge item into a recycled row, caching the row's views in a Holder stored as
     * the view's tag.
     */
    private class QuestionListAdapter extends MyBaseAdapter<GetKnowledgeListResponse.Knowledge> {
        public QuestionListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_knowledge_question_item, null);
                holder.iv_icon = (AvatarTextImageView) convertView.findViewById(R.id.iv_icon);
                holder.tv_from = (TextView) convertView.findViewById(R.id.tv_from);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tv_read = (TextView) convertView.findViewById(R.id.tv_read);
                holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
                holder.tv_zan = (TextView) convertView.findViewById(R.id.tv_zan);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            final GetKnowledgeListResponse.Knowledge item = getItem(position);

            // The title is set through SpanTextUtils together with rewardPoint rather than with
            // plain setText.
            SpanTextUtils.setRewardTitle(holder.tv_title, item.title, item.rewardPoint);

            holder.tv_from.setText("来自话题：" + item.topicName);
            holder.tv_time.setText(DateUtil.toCommentTime(item.createDate));
            holder.tv_read.setText(item.readNum + "");

            // The listener is set again on every bind so that a recycled row opens the topic of
            // the item it now shows, not the topic of the item it was created for.
            holder.tv_from.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TopicActivity.startActivity(getActivity(), item.topicId + "", isMyHelp);
                }
            });

            holder.iv_icon.setImage(getContext(), ResServer.getUserHeadThumbnail(item.txPic), R.drawable.ic_default_avatar, 4, item.name, 10);
            return convertView;
        }
    }

    /**
     * A per-row cache of view lookups, stored in the row's tag by getView.
     */
    private class Holder {
        public AvatarTextImageView iv_icon;
        public TextView tv_from, tv_time, tv_title, tv_read, tv_comment, tv_zan;
    }
}
