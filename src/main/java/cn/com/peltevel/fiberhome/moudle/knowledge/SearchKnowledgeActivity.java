/*
 * Knowledge search page: typing a query cancels any pending request, resets paging, records the
 * query in a local history of at most ten entries, and fetches the first page. An empty box
 * instead clears the results and shows the saved history. searchData builds an INDEX_SEARCH
 * request from the shared mSearchStr and index. It targets either the knowledge server or, in
 * family-help mode, the BBS server with extra fields, and appends topics, an optional "more" row
 * and articles to MyAdapter. The list's load-more callback reuses searchData, so index must only
 * be reset when a new query starts.
 */
package cn.com.peltevel.fiberhome.moudle.knowledge;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.view.BrowsingHistoryView;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.BaseAdapter;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.BaseHolder;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.DividerItemDecoration;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.MyRecycleView;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.INDEX_SEARCH;
import cn.com.peltevel.fiberhome.http.response.GetKnowledgeListResponse;
import cn.com.peltevel.fiberhome.http.response.KnowledgeSearch;
import cn.com.peltevel.fiberhome.http.response.KnowledgeSearchesponse;
import cn.com.peltevel.fiberhome.moudle.contacts.SearchEditText;
import cn.com.peltevel.fiberhome.moudle.contacts.newfamily.SearchUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.KeyBoardUtils;
import cn.com.peltevel.fiberhome.util.SerializableUtil;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件描述：知识库搜索页
 */

public class SearchKnowledgeActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Also serves as the storage key under which SerializableUtil keeps the search history list.
     */
    public static final String TAG = "SearchKnowledgeActivity";
    private SearchEditText mSearchEdit;
    private ImageView mBack;
    private TextView mCancel;
    private MyRecycleView recyclerView;
    private MyAdapter myAdapter;
    private String mSearchStr;
    private ArrayList<String> familydataList;
    private YQNetWork yqNetWork;
    /**
     * Offset sent as the next page's start; it advances only by the number of articles received,
     * never by topics.
     */
    private int index;
    /**
     * Used both as the request page size and as the maximum number of history entries kept.
     */
    private static final int PAGESIZE = 10;
    private BrowsingHistoryView browsinghistoryview;
    private View mEmptyView;
    private TextView mSearchStrTextView;
    private TextView mNoResultText;
    /**
     * 是否是家庭互助搜索
     */
    private boolean isMyHelp;

    public static void startActivity(Context context){
        Intent intent = new Intent(context, SearchKnowledgeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_knowledge_search;
    }

    @Override
    protected void initData() {
        showHistoryView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;
            case R.id.cancel:
                KeyBoardUtils.closeKeybord(this);
                // finish is posted 100 ms later on the main thread, so it runs after the keyboard
                // close call rather than in the same click handling.
                BGTaskExecutors.executors().postTaskOnMainDelay(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                },100);

                break;
        }
    }

    @Override
    protected void initView() {
        // startActivity here adds no extras, so both this flag and the "key" extra read below are
        // absent unless another caller supplies them; the flag then defaults to false.
        isMyHelp = getIntent().getBooleanExtra("isMyHelp", false);
        familydataList = SearchUtil.getFamilyList();
        browsinghistoryview = (BrowsingHistoryView) getViewById(R.id.browsinghistoryview);
        browsinghistoryview.setOnItemClickListener(new BrowsingHistoryView.ItemClickListener() {
            @Override
            public void onClick(String value) {
                mSearchEdit.setText(value);
                mSearchEdit.setSelection(value.length());
                browsinghistoryview.setVisibility(View.GONE);
            }

            @Override
            public void clearAll() {
                // Storing null clears the history; showHistoryView treats a null list the same as
                // an empty one and hides the view.
                SerializableUtil.SerializableToLocal(SearchKnowledgeActivity.TAG, SearchKnowledgeActivity.this, null);
                browsinghistoryview.setVisibility(View.GONE);
            }

            @Override
            public void clear(String value) {
                // Removes one entry, hides the view once nothing is left, and writes the shorter
                // list back.
                List<String> list = SerializableUtil.SerializableFromLocal(SearchKnowledgeActivity.TAG, SearchKnowledgeActivity.this, List.class);
                if(list.contains(value)){
                    list.remove(value);
                }
                if(list.size()==0){
                    browsinghistoryview.setVisibility(View.GONE);
                }
                SerializableUtil.SerializableToLocal(SearchKnowledgeActivity.TAG, SearchKnowledgeActivity.this, list);
            }
        });
        mBack = (ImageView) findViewById(R.id.back);
        mSearchEdit = (SearchEditText) findViewById(R.id.search_edit);
        mSearchEdit.setHint("搜索问题、文章、话题或其他");
        mCancel = (TextView) findViewById(R.id.cancel);
        mBack.setOnClickListener(this);
        // The back icon is hidden, so the cancel text is the visible way out of the page.
        mBack.setVisibility(View.GONE);
        mBack.setBackgroundResource(R.drawable.ic_arrow_left);
        mCancel.setOnClickListener(this);
        mEmptyView= findViewById(R.id.empty_view);
        mEmptyView.setVisibility(View.GONE);
        mSearchStrTextView = (TextView) findViewById(R.id.search_str_text);
        recyclerView = (MyRecycleView) findViewById(R.id.search_list);

        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, R.drawable.recycleview_line_knowledge));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(myAdapter = new MyAdapter(this));
        View footerView = LayoutInflater.from(this).inflate(R.layout.footer_view, recyclerView, false);
        myAdapter.addFooterView(footerView, recyclerView);

        // Load-more reuses the current query and the running index, fetching the page after the
        // articles already shown.
        recyclerView.SetOnLoadMoreLister(new MyRecycleView.OnLoadMoreListener() {
            @Override
            public void OnLoad() {
                //通过索引加载更多数据
                searchData(mSearchStr);
            }
        });
        mNoResultText = (TextView) findViewById(R.id.no_result_text);

        mSearchEdit.setOnTextChangeListener(new SearchEditText.OnTextChangeListener() {
            @Override
            public void doTextChange(Editable s) {
                // Any previous request is cancelled and dropped before the query changes, so the
                // new search starts from a cleared list.
                if(yqNetWork!=null){
                    yqNetWork.cancel();
                    yqNetWork = null;
                }
                mSearchStr = s.toString();
                mNoResultText.setVisibility(View.GONE);
                // An empty box shows saved history instead of results; index is not reset here but
                // is set to 0 as soon as a non-empty query arrives.
                if (TextUtils.isEmpty(s.toString())) {
                    myAdapter.clearAll();
                    recyclerView.setCanLoadMore(true);
                    showHistoryView();

                } else {
                    mEmptyView.setVisibility(View.GONE);
                    // A new query restarts paging from offset 0.
                    index = 0;
                    recyclerView.setCanLoadMore(true);
                    browsinghistoryview.setVisibility(View.GONE);
                    myAdapter.clearAll();
                    List<String> list = SerializableUtil.SerializableFromLocal(SearchKnowledgeActivity.TAG, SearchKnowledgeActivity.this, List.class);
                    if(list==null){
                        list = new ArrayList<>();
                    }
                    // Moves the query to the front without duplicates, for example [a, b, c] with
                    // query b becomes [b, a, c]; when an eleventh entry appears, the one at index
                    // 10, the oldest, is dropped, so the list holds at most ten.
                    if(list.contains(mSearchStr)){
                        list.remove(mSearchStr);
                    }
                    list.add(0,mSearchStr);
                    if(list.size()>PAGESIZE){
                        list.remove(PAGESIZE);
                    }
                    SerializableUtil.SerializableToLocal(SearchKnowledgeActivity.TAG, SearchKnowledgeActivity.this, list);
                    searchData(mSearchStr);
                }
            }
        });

        // An optional "key" extra prefills the box with the cursor placed at the end.
        mSearchStr =  getIntent().getStringExtra("key");
        if(!TextUtils.isEmpty(mSearchStr)){
            mSearchEdit.setText(mSearchStr);
            mSearchEdit.setSelection(mSearchStr.length());
        }

    }

    /**
     * Refills the history view from storage each time it is shown, so edits made by the clear
     * callbacks are reflected.
     */
    private void showHistoryView() {
        List<String> list = SerializableUtil.SerializableFromLocal(SearchKnowledgeActivity.TAG, SearchKnowledgeActivity.this, List.class);
        if(list!=null&&list.size()>0){
            browsinghistoryview.addContent(list);
            browsinghistoryview.setVisibility(View.VISIBLE);

        } else {
            browsinghistoryview.setVisibility(View.GONE);

        }
    }

    private void searchData(final String key) {
        INDEX_SEARCH request = new INDEX_SEARCH();
        request.keyWord = key;
        request.index = index;
        request.pagesize = PAGESIZE;
        String url;
        // Family-help mode adds a BBS message id, the menu id held statically by
        // KnowledgeHomeActivity and bbsType 2, and posts to the BBS server; otherwise the request
        // goes to the knowledge server unchanged.
        if(isMyHelp) {
            request.msgId = "BBS_INDEX_SEARCH";
            request.menuId = KnowledgeHomeActivity.menuId;
            request.bbsType = 2;
            url = Servers.server_network_bbs;
        } else {
            url = Servers.server_network_knowledge;
        }
        // Kept in a field so the next text change can cancel it.
        yqNetWork = new YQNetWork(this, url, false);
        yqNetWork.postSilent(request, new YQNetCallBack<KnowledgeSearchesponse>() {
            @Override
            public KnowledgeSearchesponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, KnowledgeSearchesponse.class);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onError(int code, String message) {
                ToastUtil.showShort(message);
            }

            @Override
            public void onSuccess(KnowledgeSearchesponse response) {
                super.onSuccess(response);
                // Items are appended in a fixed order: all topics, then one "more" row if the
                // server flags more topics, then the articles.
                List<KnowledgeSearchesponse.ResultMapBean.TopicListBean> topicList = response.resultMap.topicList;
                List<KnowledgeSearch> list = new ArrayList<>();
                for (KnowledgeSearchesponse.ResultMapBean.TopicListBean topicListBean : topicList) {
                    list.add(new KnowledgeSearch(topicListBean, MyAdapter.VIEW_TOPIC, key));
                }
                if(response.resultMap.isMoreTopic){
                    list.add(new KnowledgeSearch(MyAdapter.VIEW_MORE, key));
                }
                List<GetKnowledgeListResponse.Knowledge> infoList = response.resultMap.infoList;
                if (infoList != null) {
                    for (GetKnowledgeListResponse.Knowledge infoListBean : infoList) {
                        list.add(new KnowledgeSearch(infoListBean, MyAdapter.VIEW_INFO, key));
                    }
                }
                // Only a full page keeps loading enabled. For example, index 0 with 10 articles
                // returned gives index 10 and true; a following page of 4 gives index 14 and
                // false; no articles at all also gives false.
                if (infoList != null && infoList.size() > 0) {
                    index += infoList.size();
                    recyclerView.setloadComplete(infoList.size() < PAGESIZE ? false : true);
                } else {
                    recyclerView.setloadComplete(false);
                }
                myAdapter.appendList(list);
            }
        });
    }

    /**
     * Each row's view type is the type stored in its KnowledgeSearch item, which selects one of
     * three holders, each told the current mode.
     */
    public class MyAdapter extends BaseAdapter<KnowledgeSearch> {

        /**
         * 显示专题
         */
        public static final int VIEW_TOPIC = 1;
        /**
         * 显示内容
         */
        public static final int VIEW_INFO = 2;
        /**
         * 查看更多
         */
        public static final int VIEW_MORE = -1;

        public MyAdapter(Context context) {
            super(context);
        }

        @Override
        public int getCustomViewType(int position) {
            KnowledgeSearch knowledgeSearch = getItem(position);
            return knowledgeSearch.type;
        }

        @Override
        public BaseHolder createCustomViewHolder(ViewGroup parent, int viewType) {
            BaseHolder<KnowledgeSearch> holder = null;
            // Only the three declared types produce a holder; any other type leaves holder null.
            switch (viewType) {
                case VIEW_TOPIC:
                    holder = new TopicHolder(parent, isMyHelp);
                    break;
                case VIEW_INFO:
                    holder = new InfoHolder(parent, isMyHelp);
                    break;
                case VIEW_MORE:
                    holder = new MoreHolder(parent, isMyHelp);
                    break;
            }
            return holder;
        }
    }

}
