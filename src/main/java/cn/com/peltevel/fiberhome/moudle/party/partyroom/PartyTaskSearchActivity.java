/*
 * Shows a paged, keyword-filtered task list and opens a task's detail page when a row is tapped.
 * Each text change in the search box resets the paging offset and clears the list. An empty
 * keyword then just shows the empty list, and any other keyword fetches the first page. Scrolling
 * to the end fetches the next page from the same offset. At most one request is kept in lastReq,
 * and it is cancelled before a new one starts, so results from a superseded keyword are not
 * appended.
 */
package cn.com.peltevel.fiberhome.moudle.party.partyroom;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.DividerItemDecoration;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.TASK_LIST_TX;
import cn.com.peltevel.fiberhome.http.response.GetTaskListResponse;
import cn.com.peltevel.fiberhome.moudle.contacts.SearchEditText;
import cn.com.peltevel.fiberhome.moudle.party.partyroom.adapter.NewTaskListAdapter;
import cn.com.peltevel.fiberhome.util.GsonUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

public class PartyTaskSearchActivity extends BaseActivity {

    /**
     * Filter values read from the launching intent in initView and copied into every request;
     * sendFlag defaults to 0 and the others to -1 when the extra is absent.
     */
    private String partyId;
    private int status;
    private int sendFlag;
    private int postLevel;//职务等级
    private int module;//模块分类

    //task list
    private RecyclerView recyclerview;
    /**
     * Offset of the next page, equal to the number of rows already loaded for the current keyword;
     * reset by init and advanced in onSuccess.
     */
    private int index;
    private int pageSize = 20;
    private NewTaskListAdapter adapter;
    private YQNetWork lastReq;
    private SearchEditText searchEditText;
    private TextView cancelBtn;
    /**
     * Starts empty so no request is sent until the user types.
     */
    private String keyword = "";

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_partytask_search;
    }

    @Override
    protected void initView() {
        sendFlag = getIntent().getIntExtra("sendFlag", 0);
        status = getIntent().getIntExtra("status", -1);
        postLevel = getIntent().getIntExtra("postLevel", -1);
        module = getIntent().getIntExtra("module", -1);
        partyId = getIntent().getStringExtra("partyId");
        searchEditText = (SearchEditText) getViewById(R.id.search_edit);
        searchEditText.setHint("搜索发起人,类型或关键字");
        searchEditText.setOnTextChangeListener(new SearchEditText.OnTextChangeListener() {
            @Override
            public void doTextChange(Editable s) {
                keyword = s.toString();
                // Clearing happens before either branch, so the old rows are dropped even when no
                // new request follows.
                init();
                if (TextUtils.isEmpty(keyword)) {
                    // Cancelling keeps a still-running request for the previous keyword from
                    // filling the list that was just cleared.
                    if (lastReq != null) {
                        lastReq.cancel();
                    }
                    // Needed because init cleared the adapter's backing list directly, without
                    // notifying the view.
                    adapter.notifyDataSetChanged();
                } else {
                    getTaskList();
                }

            }
        });
        cancelBtn = (TextView) getViewById(R.id.cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, R.drawable.recycleview_line_knowledge));
        // The partyId extra must be a decimal integer string here, since Integer.parseInt throws
        // NumberFormatException otherwise.
        adapter = new NewTaskListAdapter(this, module, postLevel, Integer.parseInt(partyId));
        // Fired when the list is scrolled to its end; the request continues from the current index
        // with the current keyword.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                getTaskList();
            }
        }, recyclerview);
        adapter.openLoadAnimation(4);
        adapter.setNotDoAnimationCount(3);
        adapter.setEnableLoadMore(true);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                GetTaskListResponse.TaskItem item = (GetTaskListResponse.TaskItem) adapter.getItem(position);
                // Any isSender value other than "0", including null, is passed to the detail page
                // as sent by the user.
                PartyTaskDetailActivity.startAct(context, item.taskId, module, Integer.parseInt(partyId), !"0".equals(item.isSender), postLevel);
            }
        });
        recyclerview.setAdapter(adapter);
    }

    @Override
    protected void initData() {

    }

    /**
     * Does not notify the adapter itself; callers either notify or add data through the adapter.
     */
    private void init() {
        this.index = 0;
        adapter.getData().clear();
    }

    /**
     * Builds one page request from the intent filters plus the current index, pageSize and
     * keyword, and replaces lastReq with it.
     */
    private void getTaskList() {

        if (lastReq != null) {
            lastReq.cancel();
        }

        TASK_LIST_TX request = new TASK_LIST_TX();
        request.topicId = module;
        request.level = postLevel;
        request.status = status;
        request.upPartyId = partyId;
        request.sendFlag = sendFlag;
        request.index = index;
        request.pageSize = pageSize;
        request.keyword = keyword;

        lastReq = new YQNetWork(this, Servers.server_network_taskTX, false);
        lastReq.postRequest(false, true, request, new YQNetCallBack<GetTaskListResponse>() {

            @Override
            public void onFinish() {
                super.onFinish();
                // If the adapter is still in its loading state when the request ends, the
                // load-more footer is put into its failed state so the user can retry.
                if (adapter.isLoading())
                    adapter.loadMoreFail();
            }


            @Override
            public void onSuccess(GetTaskListResponse result) {
                if (result != null && result.resultMap != null && result.resultMap.taskList != null) {
                    // The offset grows by the rows actually received, e.g. a first page of 20
                    // gives index 20, and a second page of 7 gives 27.
                    index = index + result.resultMap.taskList.size();
                    adapter.addData(result.resultMap.taskList);
                    // A short page means nothing is left: 7 < 20 ends paging. A full page of
                    // exactly 20 allows another request, and if that returns 0 rows paging ends
                    // then. A null result or list leaves the list and paging state untouched.
                    if (result.resultMap.taskList.size() < pageSize) {
                        adapter.loadMoreEnd(false);
                    } else {
                        adapter.loadMoreComplete();
                    }
                }
            }

            @Override
            public GetTaskListResponse parse(String jsonStr) {
                //对返回的数据进行json解析
                return GsonUtils.fromJson(jsonStr, GetTaskListResponse.class);
            }
        });
    }
}
