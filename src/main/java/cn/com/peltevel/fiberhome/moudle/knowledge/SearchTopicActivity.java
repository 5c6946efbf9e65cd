/*
 * Shows a paged list of topics matching a search key passed in the launching Intent. initView
 * reads the extras and wires the list, its footer and a load-more listener. initData and each
 * load-more event call searchData, which posts an INDEX_SEARCH request from the current offset. A
 * successful reply wraps each returned topic in a KnowledgeSearch, advances the offset and appends
 * the rows to MyAdapter. The isMyHelp flag chooses both the server and the row holder's mode.
 */
package cn.com.peltevel.fiberhome.moudle.knowledge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.BaseAdapter;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.BaseHolder;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.DividerItemDecoration;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.MyRecycleView;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.INDEX_SEARCH;
import cn.com.peltevel.fiberhome.http.response.KnowledgeSearch;
import cn.com.peltevel.fiberhome.http.response.KnowledgeSearchesponse;
import cn.com.peltevel.fiberhome.util.GsonUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchTopicActivity extends BaseActivity {
    //-----------setting-------------//
    private static final int PAGESIZE = 10;
    //-----------setting-------------//
    private int index;
    private String key;
    private MyRecycleView recyclerView;
    private MyAdapter myAdapter;
    /**
     * Read from the Intent in initView. It picks the bbs or knowledge server in searchData and is
     * passed to every TopicHolder.
     */
    private boolean isMyHelp;

    /**
     * Both values are put as Intent extras under the names that initView reads back.
     */
    public static void startActivity(Context context,String key,boolean isMyHelp){
        Intent i = new Intent(context, SearchTopicActivity.class);
        i.putExtra("key",key);
        i.putExtra("isMyHelp",isMyHelp);
        context.startActivity(i);
    }
    @Override
    protected int setContentViewResId() {
        return R.layout.activity_knowledge_search_topic;
    }

    @Override
    protected void initData() {
        // Uses the key that initView stored, so initView must have run before this.
        searchData(key);
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        KnowledgeActivityManager.getInstance().onActivityCreated(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KnowledgeActivityManager.getInstance().onActivityDestroyed(this);
    }

    @Override
    protected void initView() {
        isMyHelp = getIntent().getBooleanExtra("isMyHelp",false);
        titleView.addLeftDrawableMenuWithText(this, R.drawable.ic_back, 20, 20, onBackClickListener);

        key = getIntent().getStringExtra("key");
        recyclerView = (MyRecycleView) findViewById(R.id.search_list);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1, R.drawable.recycleview_line_knowledge));//添加分割线
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(myAdapter = new MyAdapter(this));
        View footerView = LayoutInflater.from(this).inflate(R.layout.footer_view, recyclerView, false);
        myAdapter.addFooterView(footerView, recyclerView);
        // Load-more repeats the same key. The next page is selected only by the offset that the
        // previous success already advanced.
        recyclerView.SetOnLoadMoreLister(new MyRecycleView.OnLoadMoreListener() {
            @Override
            public void OnLoad() {
                searchData(key);
            }
        });
    }

    /**
     * 搜索话题(index_search)
     *
     * @param key
     */
    private void searchData(String key) {
        // The blocking dialog appears only for the first page. Later pages rely on the list's own
        // load-more footer.
        if (index == 0) {
            showLoadingDialog();
        }
        final INDEX_SEARCH reqObject = new INDEX_SEARCH();
        reqObject.keyWord = key;
        reqObject.index = index;
        reqObject.isMoreTopic = true;
        reqObject.pagesize = 10;
        String url;
        // The bbs variant also sets msgId, menuId and bbsType. The knowledge variant leaves those
        // fields at their INDEX_SEARCH defaults.
        if (isMyHelp){
            reqObject.msgId = "BBS_INDEX_SEARCH";
            reqObject.menuId = KnowledgeHomeActivity.menuId;
            reqObject.bbsType = 2;
            url = Servers.server_network_bbs;
        }else {
            url = Servers.server_network_knowledge;
        }
        YQNetWork yqNetWork = new YQNetWork(this, url, false);
        yqNetWork.postRequest(true, true, reqObject, new YQNetCallBack<KnowledgeSearchesponse>() {
            @Override
            public void onSuccess(KnowledgeSearchesponse response) {
                List<KnowledgeSearchesponse.ResultMapBean.TopicListBean> topicList = response.resultMap.topicList;
                List<KnowledgeSearch> list = new ArrayList<>();
                // A null topicList still appends an empty list, so the adapter is always touched
                // on success.
                if (topicList != null) {
                    for (KnowledgeSearchesponse.ResultMapBean.TopicListBean topicListBean : topicList) {
                        list.add(new KnowledgeSearch(topicListBean, 1, key));
                    }
                }
                // With a page size of 10, a reply of 10 topics moves the offset from 0 to 10 and
                // passes true. A reply of 4 moves it to 14 and passes false. An empty or null
                // reply leaves the offset unchanged and passes false.
                if (topicList != null && topicList.size() > 0) {
                    index += topicList.size();
                    recyclerView.setloadComplete(topicList.size() < PAGESIZE ? false : true);
                } else {
                    recyclerView.setloadComplete(false);
                }

                // Rows are appended, never replaced, so every page accumulates in the adapter.
                myAdapter.appendList(list);
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
            }

            @Override
            public void onFinish() {
                // Runs after success or error. It therefore also dismisses for later pages, where
                // no dialog was shown.
                dismissLoadingDialog();
            }

            @Override
            public KnowledgeSearchesponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, KnowledgeSearchesponse.class);
            }
        });
    }

    /**
     * Uses a single view type. Every row is a TopicHolder that reads the activity's isMyHelp.
     */
    public class MyAdapter extends BaseAdapter<KnowledgeSearch> {
        public MyAdapter(Context context) {
            super(context);
        }

        @Override
        public int getCustomViewType(int position) {
            return 0;
        }

        @Override
        public BaseHolder createCustomViewHolder(ViewGroup parent, int viewType) {
            return new TopicHolder(parent,isMyHelp);
        }
    }
}
