/*
 * Searches a party's tasks as the user types and shows the matches in two labelled groups. Each
 * text change cancels any request held in lastReq and posts a new keyword query; the reply
 * replaces resultList, and showResult rebuilds the adapter rows from it. Reaching the list's end
 * calls onLoadMore, which only runs while lastReq is null, so a page request waits for any search
 * or page already in flight; it asks for items after the last one's createdate and appends them.
 * EventBus events change the read flags or status of a matching item in place and redraw the list,
 * with registration in initData and removal in onDestroy.
 */
package cn.com.peltevel.fiberhome.moudle.party;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.REQ_TASK_LIST;
import cn.com.peltevel.fiberhome.http.response.TaskListResp;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.contacts.SearchEditText;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.ViewUtils;
import cn.com.peltevel.opensource.view.refresh.RefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TaskSearchListActivity extends BaseActivity implements View.OnClickListener, RefreshListView.OnLoadMoreListener {
    /**
     * Holds the request in flight, or null; it is set before each post and cleared in onFinish,
     * and onLoadMore treats a non-null value as busy.
     */
    private YQNetWork lastReq;
    private String searchStr;
    private String partyId;

    private SearchEditText searchEditText;
    private TextView cancelBtn;
    private ViewGroup emptyView;
    private ViewGroup emptyResultView;
    private RefreshListView taskListview;
    private TaskSearchListAdapter adapter;

    /**
     * Raw server items in server order, with no divider rows; a search reply replaces the list and
     * each page reply appends to it.
     */
    private List<TaskListItemModel> resultList = new ArrayList<TaskListItemModel>();

    /**
     * The -1 start value is overwritten in initView by the "type" extra, which falls back to 0
     * when the extra is absent.
     */
    private int taskType = -1;

    @Override
    protected int setContentViewResId() {
        return R.layout.task_search_list;
    }

    @Override
    protected void initView() {
        taskType = getIntent().getIntExtra("type", 0);
        partyId = getIntent().getStringExtra("partyId");
        emptyView = (ViewGroup) getViewById(R.id.empty_view);
        emptyResultView = (ViewGroup) getViewById(R.id.emptyview);

        cancelBtn = (TextView) getViewById(R.id.cancel);
        cancelBtn.setOnClickListener(this);

        searchEditText = (SearchEditText) getViewById(R.id.search_edit);
        searchEditText.setHint("搜索发起人、主题、类型或关键字");
        searchEditText.setOnTextChangeListener(new SearchEditText.OnTextChangeListener() {

            @Override
            public void doTextChange(Editable s) {
                searchStr = s.toString();
                // The footer is hidden on every edit; only a search reply that carries a task list
                // shows it again.
                taskListview.setFootVisible(false);
                if (TextUtils.isEmpty(searchStr)) {
                    // An empty query cancels any pending request and clears lastReq, empties the
                    // rows and shows the placeholder emptyView again.
                    if (lastReq != null) {
                        lastReq.cancel();
                        lastReq = null;
                    }
                    adapter.setData(null, "");
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                     startSearch();
                }
            }
        });
        taskListview = (RefreshListView) getViewById(R.id.task_search_list);
        // Pull-to-refresh is switched off, so the list is driven only by typing and by load-more
        // at the bottom.
        taskListview.setCanRefresh(false);
        taskListview.setOnLoadListener(this);
        adapter = new TaskSearchListAdapter(this);
        taskListview.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        EventBus.getDefault().register(this);

    }

    /**
     * Sets the "partyId" and "type" extras that initView reads into partyId and taskType.
     */
    public static void into(Context context, String pid, int type) {
        Intent i = new Intent(context, TaskSearchListActivity.class);
        i.putExtra("partyId", pid);
        i.putExtra("type", type);
        context.startActivity(i);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                finish();
                break;
            default:
                break;
        }
    }

    private void setCanload(boolean canload) {
        if (taskListview != null) {
            taskListview.setCanLoadMore(canload);
        }
    }

    /**
     * Cancels any earlier request, then posts the current searchStr with no createDate, which
     * makes this the first page, unlike loadMoreData.
     */
    private void startSearch() {
        if (lastReq != null) {
            lastReq.cancel();
        }
        YQNetWork requ = YQNetWork.newIns(this, Servers.server_network_task);
        REQ_TASK_LIST req = new REQ_TASK_LIST();
        req.userId = MyApplication.getApplication().getUserId_2();
        req.keyword = searchStr;
        req.type = taskType;
        req.id = partyId;
        lastReq = requ;
        requ.postSilent(req, new YQNetCallBack<TaskListResp>() {
            @Override
            public void onSuccess(TaskListResp result) {
                if (result != null && result.resultMap != null && result.resultMap.taskList != null) {
                    if (taskListview != null) {
                        taskListview.setFootVisible(true);
                    }
                    resultList = result.resultMap.taskList;
                    // A page shorter than 20 is taken as the last one, so load-more is turned off.
                    // For example, 7 results disable paging, while exactly 20 keep it enabled.
                    if (resultList.size() < 20) {
                        setCanload(false);
                    } else {
                        setCanload(true);
                    }
                    showResult();
                } else {
                    // A reply with no task list counts as zero results, so emptyResultView is
                    // shown, yet load-more stays enabled.
                    resultList = new ArrayList<TaskListItemModel>();
                    setCanload(true);
                    showResult();
                }
            }

            @Override
            public void onError(int errcode, String msg) {
                super.onError(errcode, msg);
            }

            @Override
            public TaskListResp parse(String json) {
                return GsonUtils.fromJson(json, TaskListResp.class);
            }

            @Override
            public void onFinish() {
                // Clearing lastReq here lets paging run again, whether the request succeeded or
                // failed. A search cancelled because the query was cleared keeps the placeholder.
                lastReq = null;
                if (!TextUtils.isEmpty(searchStr)) {
                    ViewUtils.setVisible(emptyView, false);
                }
            }
        });
    }

    /**
     * Rebuilds every row from resultList. Items whose username contains searchStr come first under
     * a "发起人" divider, then all others under a "任务" divider, with server order kept inside each
     * group. For example, users "张三", "李四" and "张三丰" with query "张三" give the rows [发起人, 张三, 张三丰,
     * 任务, 李四]. A divider is added only when its group has at least one item, and it is marked by a
     * null taskid, which the adapter uses to pick the divider view type.
     */
    private void showResult() {
        if (resultList.size() == 0) {
            adapter.setData(null, "");
            emptyResultView.setVisibility(View.VISIBLE);
        } else {
            //先显示发起人中包含关键字的，再显示其余的
            List<TaskListItemModel> dataList = new ArrayList<TaskListItemModel>();

            Boolean addDivider = false;
            for (TaskListItemModel itemModel : resultList) {
                if (itemModel.username.contains(searchStr)) {
                    if (!addDivider) {
                        TaskListItemModel taskListItemModel = new TaskListItemModel();
                        taskListItemModel.taskid = null;
                        taskListItemModel.taskname = "发起人";
                        dataList.add(taskListItemModel);
                        addDivider = true;
                    }
                    dataList.add(itemModel);
                }
            }

            addDivider = false;
            for (TaskListItemModel itemModel : resultList) {
                if (!itemModel.username.contains(searchStr)) {
                    if (!addDivider) {
                        TaskListItemModel taskListItemModel = new TaskListItemModel();
                        taskListItemModel.taskid = null;
                        taskListItemModel.taskname = "任务";
                        dataList.add(taskListItemModel);
                        addDivider = true;
                    }
                    dataList.add(itemModel);
                }
            }

            adapter.setData(dataList, searchStr);
            // The hide is posted to the view's message queue, so it takes effect after the current
            // pass rather than at once.
            emptyResultView.post(new Runnable() {
                @Override
                public void run() {
                    emptyResultView.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onLoadMore() {
        // Load-more requests are dropped while a search or an earlier page is still pending.
        if (lastReq == null) {
            loadMoreData();
        }
    }

    private void loadMoreData() {
        YQNetWork requ = YQNetWork.newIns(this, Servers.server_network_task);
        REQ_TASK_LIST req = new REQ_TASK_LIST();
        req.userId = MyApplication.getApplication().getUserId_2();
        req.keyword = searchStr;
        req.type = taskType;
        req.id = partyId;
        // The last item's createdate serves as the paging cursor. When resultList is empty, no
        // cursor is sent and the query matches a first-page search.
        if (resultList.size() > 0) {
            req.createDate = resultList.get(resultList.size() - 1).createdate;
        }
        lastReq = requ;
        requ.postRequest(req, new YQNetCallBack<TaskListResp>() {
                    @Override
                    public void onSuccess(TaskListResp result) {
                        // An empty or missing page leaves resultList and the rows unchanged and
                        // keeps load-more enabled.
                        if (result != null && result.resultMap != null && result.resultMap.taskList != null && result.resultMap.taskList.size() != 0) {
                            resultList.addAll(result.resultMap.taskList);
                            showResult();
                            if (result.resultMap.taskList.size() < 20) {
                                setCanload(false);
                            } else {
                                setCanload(true);
                            }
                        } else {
                            setCanload(true);
                        }
                    }

                    @Override
                    public TaskListResp parse(String json) {
                        return GsonUtils.fromJson(json, TaskListResp.class);
                    }

                    @Override
                    public void onFinish() {
                        lastReq = null;
                        if (taskListview != null) {
                            // Ends the footer's loading state whether the page arrived or not.
                            taskListview.onLoadMoreComplete();
                        }
                    }
                }
        );
    }

    /**
     * 根据事件更新对应任务项的状态并刷新列表
     *
     * @param msg
     */
    public void onEventMainThread(final Event.TaskListRefreshEvent msg) {
        // resultList holds only server items, never the null-taskid divider rows, so the lookup
        // compares real task ids; only the first match is changed, and with no match nothing is
        // redrawn.
        if (msg.type == 1) {//消除未读回复标记
            TaskListItemModel itemModel = null;
            for (TaskListItemModel item : resultList) {
                if (item.taskid.equals(msg.taskId)) {
                    itemModel = item;
                    break;
                }
            }
            if (itemModel != null) {
                itemModel.hasnewreply = false;
                itemModel.returnhasnewreply = false;
                showResult();
            }
        } else if (msg.type == 2) {
            TaskListItemModel itemModel = null;
            for (TaskListItemModel item : resultList) {
                if (item.taskid.equals(msg.taskId)) {
                    itemModel = item;
                    break;
                }
            }
            if (itemModel != null) {
                // For items where issender is set, status 2 becomes 5 and status 3 becomes 2, and
                // any other status is left unchanged. For all other items, status becomes 3.
                if (itemModel.issender) {
                    if (itemModel.status == 2) {
                        itemModel.status = 5;
                    } else if (itemModel.status == 3) {
                        itemModel.status = 2;
                    }
                } else {
                    itemModel.status = 3;
                }
                showResult();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initData, so events stop reaching this activity once it
        // is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
