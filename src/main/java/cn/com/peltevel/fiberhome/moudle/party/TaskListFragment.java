/*
 * Shows a party's task list in a fragment: it fetches tasks and reminder items from the task
 * server, merges them into one shared static list, and filters that list by the chosen tab (all,
 * sent, received or reminders) before handing it to the adapter. Pull-to-refresh, load-more and
 * EventBus events all end in refreshSelectList and showEmptyView, which redraw the filtered list,
 * the empty view and the footer. Load-more pages by the creation date of the last non-reminder
 * task and stays on only while pages come back full. setCategoryData must be called before
 * initData, since every request reads the category type.
 */
package cn.com.peltevel.fiberhome.moudle.party;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseFragment;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.REQ_TASK_LIST;
import cn.com.peltevel.fiberhome.http.response.Response155;
import cn.com.peltevel.fiberhome.http.response.TaskListResp;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.party.newtask.NewTaskActivity;
import cn.com.peltevel.fiberhome.moudle.party.task.TaskDetailActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.ViewUtils;
import cn.com.peltevel.opensource.view.refresh.RefreshListView;

import com.nineoldandroids.view.ViewHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务列表
 */
public class TaskListFragment extends BaseFragment implements RefreshListView.OnRefreshListener,
        RefreshListView.OnLoadMoreListener, View.OnClickListener, View.OnTouchListener {

    /**
     * Filter tabs; currentSelect holds one of these and getSelectedList and showEmptyView branch
     * on it.
     */
    private static final int SELECT_TYPE_ALL = 0;
    private static final int SELECT_TYPE_SENT = 1;
    private static final int SELECT_TYPE_RECEIVED = 2;
    private static final int SELECT_TYPE_REMIND = 3;

    private RefreshListView taskListview;
    /**
     * Static, so every instance of this fragment in the process shares it; onDestroy clears it. A
     * successful first load or refresh replaces it with the server's list object, and reminders
     * are appended at the end.
     */
    static List<TaskListItemModel> taskModelList = new ArrayList<>();//列表总数据
    /**
     * Reminder items from the last first load or refresh, each with isRemind set to true; they are
     * also held in taskModelList, so its size minus this size gives the real task count.
     */
    static List<TaskListItemModel> taskRemindList = new ArrayList<TaskListItemModel>();
    private TaskListAdapter adapter;
    private ViewGroup searchLay;

    private ViewGroup selectBtn;
    private TextView selectText;
    private ImageView selectIcon;
    private TextView createView;
    private TextView editView;
    private ViewGroup selectLay;
    private TextView selectAll;
    private TextView selectSent;
    private TextView selectReceived;
    private TextView selectRemind;
    private ViewGroup emptyView;
    private TextView emptyText;
    private TextView selectAllView;

    private int currentSelect = SELECT_TYPE_ALL;
    /**
     * Must be set through setCategoryData before any request, search or create; a null value makes
     * the type read throw a NullPointerException.
     */
    private Response155.CategoryItem mCategoryData;
    /**
     * Page size: a first load or refresh with at least this many real tasks, or a load-more page
     * of this size, turns load-more on.
     */
    static final int ONEPAGE_CNT = 20;

    /**
     * Routes the item holder's callback codes to the detail, user info or progress screens,
     * passing the ids and counts of the tapped item.
     */
    private TaskListItemHolder.IHolderCb itemClickCb = new TaskListItemHolder.IHolderCb() {
        @Override
        public void callback(int respCode, TaskListItemModel item) {
            switch (respCode) {
                case TaskListItemHolder.CB_DETAIL:
                    TaskDetailActivity.toActivity(getActivity(), item.taskid, item.usertaskid, item.isRemind);
                    break;
                case TaskListItemHolder.CB_USERINFO:
                    QuanZiInfoDetailActivity.into(getActivity(), item.userid);
                    break;
                case TaskListItemHolder.CB_PROGRESS:
                    TaskProgressActivity.into(getActivity(), item.taskid, item.membercount, item.finishedcount);
                    break;
            }
        }
    };

    @Override
    protected int setContentViewResId() {
        return R.layout.task_fresh_listview;
    }

    @Override
    protected void initView() {
        this.taskListview = (RefreshListView) findViewById(R.id.mlistview);
        // The header is added before the adapter is set, so it scrolls as the first row and
        // getListHeaderY can measure it.
        View headView = View.inflate(context, R.layout.task_list_header, null);
        taskListview.addHeaderView(headView);

        searchLay = (ViewGroup) findViewById(R.id.search_layout);
        searchLay.setOnClickListener(this);
        selectBtn = (ViewGroup) findViewById(R.id.select_btn);
        selectBtn.setOnClickListener(this);
        selectText = (TextView) findViewById(R.id.select_text);
        selectIcon = (ImageView) findViewById(R.id.select_icon);
        createView = (TextView) findViewById(R.id.create_btn);
        createView.setOnClickListener(this);
        editView = (TextView) findViewById(R.id.edit_btn);
        editView.setOnClickListener(this);

        selectLay = (ViewGroup) findViewById(R.id.select_lay);
        selectAll = (TextView) findViewById(R.id.select_all);
        selectAll.setOnClickListener(this);
        selectSent = (TextView) findViewById(R.id.select_sent);
        selectSent.setOnClickListener(this);
        selectReceived = (TextView) findViewById(R.id.select_received);
        selectReceived.setOnClickListener(this);
        selectRemind = (TextView) findViewById(R.id.select_remind);
        selectRemind.setOnClickListener(this);

        this.adapter = new TaskListAdapter(activity, itemClickCb);

        taskListview.setAdapter(adapter);
        taskListview.setOverScrollMode(View.OVER_SCROLL_NEVER);
        taskListview.setOnRefreshListener(this);
        // The touch listener only closes the filter drop-down and does not consume events, so
        // scrolling still works.
        taskListview.setOnTouchListener(this);
        taskListview.setOnLoadListener(this);

        this.currentSelect = SELECT_TYPE_ALL;
        emptyView = (ViewGroup) findViewById(R.id.no_task_lay);
        emptyText = (TextView) findViewById(R.id.empty_text);
        selectAllView = (TextView) findViewById(R.id.select_all_btn);
        // Users who cannot send get a plain label in place of the filter button, so they stay on
        // the "all" filter; senders get the create button instead.
        if (!PartyMemberWorldActivity.isCansend) {
            this.selectAllView.setVisibility(View.VISIBLE);
            this.selectBtn.setVisibility(View.GONE);
        } else {
            createView.setVisibility(View.VISIBLE);
        }
    }

    public void setCategoryData(Response155.CategoryItem data) {
        this.mCategoryData = data;
    }

    @Override
    protected void initData() {
        // Needs mCategoryData already set, because the request reads its type.
        getTaskListData();
        // Events are received from here until onDestroyView, which unregisters (onCreateView registers a reused view again).
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onDestroyView unregistered the fragment; a reused view (initData does not run again) registers it again.
        if (rootView != null)
            EventBus.getDefault().register(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_all:
                switchSelectType(SELECT_TYPE_ALL);
                break;
            case R.id.select_sent:
                switchSelectType(SELECT_TYPE_SENT);
                break;
            case R.id.select_received:
                switchSelectType(SELECT_TYPE_RECEIVED);
                break;
            case R.id.select_remind:
                switchSelectType(SELECT_TYPE_REMIND);
                break;
            case R.id.search_layout:
                // Opens search scoped to the current party and this fragment's category type.
                TaskSearchListActivity.into(getActivity(), PartyMemberWorldActivity.mPartyId, mCategoryData.type);
                break;
            case R.id.select_btn:
                // Toggles the drop-down: a hidden menu is shown, any other state hides it.
                setSelectVisible(selectLay.getVisibility() == View.GONE);
                break;
            case R.id.edit_btn:
                TaskEditActivity.into(getActivity());
                break;
            case R.id.create_btn:
                //发起任务
                NewTaskActivity.startActivity(getActivity(), PartyMemberWorldActivity.mPartyId, mCategoryData.type);
                break;
        }
    }

    /**
     * First load: asks for the party's tasks of this category for the current user with no paging
     * cursor; the onSuccess, onError and parse callbacks match refreshList except that no
     * pull-to-refresh indicator is ended.
     */
    private void getTaskListData() {
        YQNetWork network = YQNetWork.newIns(this, Servers.server_network_task);
        REQ_TASK_LIST req = new REQ_TASK_LIST();
        req.id = PartyMemberWorldActivity.mPartyId;
        req.userId = MyApplication.getApplication().getUserId_2();
        req.type = mCategoryData.type;

        network.postRequest(req, new YQNetCallBack<TaskListResp>() {

            @Override
            public void onSuccess(TaskListResp result) {
                if (result != null && result.resultMap != null && result.resultMap.taskList != null) {
                    // The list from the response becomes the shared list, so the reminders
                    // appended below are added to that same object.
                    taskModelList = result.resultMap.taskList;

                    // Cleared before refilling so reminders from an earlier load are not counted
                    // twice.
                    taskRemindList.clear();
                    if (result.resultMap.remindList != null && result.resultMap.remindList.size() > 0) {
                        for (int i = 0; i < result.resultMap.remindList.size(); i++) {
                            result.resultMap.remindList.get(i).isRemind = true;
                            taskRemindList.add(result.resultMap.remindList.get(i));
                        }
                    }
                    taskModelList.addAll(taskRemindList);

                    refreshSelectList();
                    // The count leaves out the appended reminders: 15 tasks plus 5 reminders gives
                    // 15, which keeps load-more off.
                    setCanLoad(taskModelList.size() - taskRemindList.size() >= ONEPAGE_CNT);
                    showEmptyView();
                    updateEditEnable();
                } else {
                    // A null result or missing task list keeps whatever list was already held and
                    // turns load-more off.
                    adapter.setData(taskModelList);
                    setCanLoad(false);
                    showEmptyView();
                }
            }

            @Override
            public void onError(int errorNo, String reason) {
                super.onError(errorNo, reason);
                setCanLoad(false);
                showEmptyView();
            }

            @Override
            public TaskListResp parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, TaskListResp.class);
            }

            // Left empty since this load is not started from pull-to-refresh, so there is no
            // indicator to end.
            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Pull-to-refresh reload: same request and result handling as getTaskListData plus a message
     * id, and onFinish ends the refresh indicator whether the call succeeded or failed.
     */
    private void refreshList() {
        YQNetWork network = YQNetWork.newIns(this, Servers.server_network_task);
        REQ_TASK_LIST req = new REQ_TASK_LIST();
        req.msgId = "TASK_LIST";
        req.id = PartyMemberWorldActivity.mPartyId;
        req.userId = MyApplication.getApplication().getUserId_2();
        req.type = mCategoryData.type;

        network.postRequest(req, new YQNetCallBack<TaskListResp>() {

            @Override
            public void onSuccess(TaskListResp result) {
                if (result != null && result.resultMap != null && result.resultMap.taskList != null) {
                    taskModelList = result.resultMap.taskList;

                    taskRemindList.clear();
                    if (result.resultMap.remindList != null && result.resultMap.remindList.size() > 0) {
                        for (int i = 0; i < result.resultMap.remindList.size(); i++) {
                            result.resultMap.remindList.get(i).isRemind = true;
                            taskRemindList.add(result.resultMap.remindList.get(i));
                        }
                    }
                    taskModelList.addAll(taskRemindList);

                    setCanLoad(taskModelList.size() - taskRemindList.size() >= ONEPAGE_CNT);
                    refreshSelectList();
                    showEmptyView();
                    updateEditEnable();
                } else {
                    adapter.setData(taskModelList);
                    setCanLoad(false);
                    showEmptyView();
                }
            }

            @Override
            public void onError(int errorNo, String reason) {
                super.onError(errorNo, reason);
                setCanLoad(false);
                showEmptyView();
            }

            @Override
            public TaskListResp parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, TaskListResp.class);
            }

            @Override
            public void onFinish() {
                // The view may be gone by the time the response arrives, hence the null check.
                if (taskListview != null) {
                    taskListview.onRefreshComplete();
                }
            }
        });
    }

    /**
     * Choosing the current filter again only closes the drop-down; otherwise the label, filter,
     * list and empty view are updated and the menu closes.
     */
    private void switchSelectType(int type) {
        if (currentSelect == type) {
            setSelectVisible(false);
            return;
        }

        if (type == SELECT_TYPE_ALL) {
            selectText.setText("全部");
        } else if (type == SELECT_TYPE_SENT) {
            selectText.setText("发出的");
        } else if (type == SELECT_TYPE_RECEIVED) {
            selectText.setText("参与的");
        } else if (type == SELECT_TYPE_REMIND) {
            selectText.setText("收到的");
        }
        currentSelect = type;
        setSelectVisible(false);
        refreshSelectList();
        showEmptyView();
    }

    /**
     * Edit is enabled when the shared list has any item, reminders included, and shown at full
     * alpha in blue; otherwise it is grey at 0.75 alpha.
     */
    private void updateEditEnable() {
        if (editView != null) {
            boolean enable = taskModelList.size() > 0 ? true : false;
            editView.setEnabled(enable);
            if (enable) {
                editView.setTextColor(Color.parseColor("#007aff"));
                editView.setAlpha(1f);
            } else {
                editView.setTextColor(Color.parseColor("#333333"));
                editView.setAlpha(0.75f);
            }
        }
    }

    /**
     * Always filters the full shared list, so switching tabs needs no new request.
     */
    private void refreshSelectList() {
        if (adapter != null)
            adapter.setData(getSelectedList());
    }

    /**
     * While a pull-to-refresh is still running this only ends it and leaves the drop-down as it
     * is; the caller's request to show or hide is dropped.
     */
    private void setSelectVisible(boolean visible) {
        if (!taskListview.isRefreshComplete()) {
            taskListview.onRefreshComplete();
        } else if (visible) {
            // Places the drop-down just below the top of the first visible row before animating it
            // in from the top.
            ViewHelper.setTranslationY(selectLay, getListHeaderY());
            ViewUtils.setVisible(selectLay, true, R.anim.slide_top_enter);
            selectLay.setVisibility(View.VISIBLE);
            selectIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_arroe_up));
        } else {
            ViewUtils.setVisible(selectLay, false);
            selectIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_arroe_down));
        }
    }

    /**
     * Returns the top of the first visible child plus one, or 0 with no children. Example: header
     * scrolled up by 30 px has top -30, giving -29.
     */
    private int getListHeaderY() {
        int headTop = 0;
        if (taskListview.getChildCount() > 0) {
            View childView = taskListview.getChildAt(0);
            if (childView != null) {
                headTop = childView.getTop() + 1;
            }
        }
        return headTop;
    }

    @Override
    public void onLoadMore() {
        if (taskListview != null) {
            // A pull-to-refresh in progress cancels the load-more instead of running both requests
            // at once.
            if (taskListview.isRefreshComplete()) {
                loadMoreData();
            } else {
                taskListview.onLoadMoreComplete();
            }
        }
    }

    /**
     * 加载更多
     */
    private void loadMoreData() {
        YQNetWork network = YQNetWork.newIns(this, Servers.server_network_task);
        REQ_TASK_LIST req = new REQ_TASK_LIST();
        req.id = PartyMemberWorldActivity.mPartyId;
        req.userId = MyApplication.getApplication().getUserId_2();
        req.type = mCategoryData.type;
        // The paging cursor is the creation date of the last real task in the list, skipping
        // reminder items wherever they sit. When there is no real task no cursor is sent.
        for (int i = taskModelList.size() - 1; i >= 0; i--) {
            if (!taskModelList.get(i).isRemind) {
                req.createDate = taskModelList.get(i).createdate;
                break;
            }
        }

        network.postRequest(req, new YQNetCallBack<TaskListResp>() {

            @Override
            public void onSuccess(TaskListResp result) {
                if (result != null && result.resultMap != null && result.resultMap.taskList != null) {
                    // Later pages are appended after the reminders, so reminders can end up in the
                    // middle, which is why the cursor loop above skips them.
                    taskModelList.addAll(result.resultMap.taskList);
                    refreshSelectList();
                    // Example: a page of 20 keeps load-more on, a page of 12 turns it off.
                    setCanLoad(result.resultMap.taskList.size() >= ONEPAGE_CNT);
                    showEmptyView();
                    updateEditEnable();
                } else {
                    setCanLoad(false);
                    showEmptyView();
                }
            }

            @Override
            public void onError(int errorNo, String reason) {
                super.onError(errorNo, reason);
                // After a failed page load-more stays on so the user can scroll to try again.
                setCanLoad(true);
            }

            @Override
            public TaskListResp parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, TaskListResp.class);
            }

            @Override
            public void onFinish() {
                // Always ends the footer's loading state, whatever the outcome.
                taskListview.onLoadMoreComplete();
            }
        });
    }

    @Override
    public void onRefresh() {
        refreshList();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch on the list closes an open drop-down.
        if (selectLay.getVisibility() == View.VISIBLE) {
            setSelectVisible(false);
        }
        // Returning false leaves the event to the list so it still scrolls and clicks.
        return false;
    }

    /**
     * Null-safe so late network callbacks after the view is gone do nothing.
     */
    private void setCanLoad(boolean can) {
        if (taskListview != null) {
            taskListview.setCanLoadMore(can);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the drop-down when the fragment stops so it is not left open on return.
        if (selectLay.getVisibility() == View.VISIBLE) {
            setSelectVisible(false);
        }
    }

    /**
     * For "all" this returns the shared list itself rather than a copy; other filters build a new
     * list each call.
     */
    private List<TaskListItemModel> getSelectedList() {
        List<TaskListItemModel> listTmp;
        if (currentSelect == SELECT_TYPE_ALL) {
            listTmp = taskModelList;
        } else {
            listTmp = new ArrayList<TaskListItemModel>();
            for (TaskListItemModel itemTmp : taskModelList) {
                // The reminder filter keeps only items marked isRemind.
                if (currentSelect == SELECT_TYPE_REMIND) {
                    if (itemTmp.isRemind) {
                        listTmp.add(itemTmp);
                    }
                } else {
                    // Sent and received filters skip reminders, then split real tasks by issender:
                    // true goes to sent, false to received.
                    if (!itemTmp.isRemind) {
                        if (currentSelect == SELECT_TYPE_SENT) {
                            if (itemTmp.issender) {
                                listTmp.add(itemTmp);
                            }
                        } else if (currentSelect == SELECT_TYPE_RECEIVED) {
                            if (!itemTmp.issender) {
                                listTmp.add(itemTmp);
                            }
                        }
                    }
                }
            }
        }
        return listTmp;
    }

    /**
     * Recomputes the filtered list to decide emptiness, then shows the empty view and hides the
     * footer when nothing matches.
     */
    private void showEmptyView() {
        List<TaskListItemModel> remindTmp = getSelectedList();
        boolean empty = remindTmp.size() == 0;
        if (emptyView != null) {
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
        // The reminder filter sets no message, so the empty view keeps whatever text it last
        // showed.
        if (empty && emptyText != null) {
            switch (currentSelect) {
                case SELECT_TYPE_ALL:
                    emptyText.setText("您还没有收发过任务！");
                    break;
                case SELECT_TYPE_SENT:
                    emptyText.setText("您没有发出的任务！");
                    break;
                case SELECT_TYPE_RECEIVED:
                    emptyText.setText("您没有接收的任务！");
                    break;
            }
        }
        showFootView(!empty);
    }

    private void showFootView(boolean show) {
        if (taskListview != null) {
            taskListview.setFootVisible(show);
        }
    }

    /**
     * 收到任务列表刷新的event后刷新列表
     *
     * @param event
     */
    public void onEventMainThread(Event.TaskListRefreshEvent event) {
        // Type 1 clears both new-reply flags on the first task with a matching id and redraws; no
        // request is sent.
        if (event.type == 1) {// 已读 更新小圆点
            for (TaskListItemModel item : taskModelList) {
                if (item.taskid.equals(event.taskId)) {
                    item.hasnewreply = false;
                    item.returnhasnewreply = false;
                    refreshSelectList();
                    break;
                }
            }
        } else if (event.type == 2) {
            refreshList();
        } else if (event.type == 3) {
            // Type 3 with an empty list resets the filter to "all" and reloads from the first
            // page; otherwise it just reapplies the filter.
            if (taskModelList.size() == 0) {
                currentSelect = SELECT_TYPE_ALL;
                selectText.setText("全部");
                getTaskListData();
            } else {
                refreshSelectList();
                showEmptyView();
            }
        }else if(event.type == 4 || event.type == 5){
        	refreshList();
        }
    }

    /**
     * 任务进度更新
     *
     * @param event
     */
    public void onEventMainThread(Event.TaskProcessRefreshEvent event) {
        // 更新进度
        for (TaskListItemModel item : taskModelList) {
            if (item.taskid.equals(event.taskId)) {
                // The event carries the unfinished count, so finished is derived from membership:
                // 10 members with 3 unfinished gives 7.
                item.finishedcount = item.membercount - event.unFinishedCnt;
                refreshSelectList();
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the shared static list stops the next instance from showing this one's tasks
        // before its own load finishes.
        taskModelList.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initData or onCreateView, so events never reach a
        // fragment without a view.
        EventBus.getDefault().unregister(this);
    }
}
