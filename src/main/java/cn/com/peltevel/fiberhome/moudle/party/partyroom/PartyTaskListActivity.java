/*
 * Shows a paged list of party tasks that two drop-down popups filter by sender and by status,
 * fetched from the task service. The intent extras post level, module and party id pick the title
 * and which controls stay visible, and some cases also override the default filters before the
 * first request. The fields index, sendFlag and status feed every request. index is both the
 * paging offset and the signal that a load starting at 0 replaces the list. Pull-to-refresh, a
 * popup choice, a successful create-task result and most refresh events reset index to 0 and
 * reload, while scrolling to the end fetches the next page.
 */
package cn.com.peltevel.fiberhome.moudle.party.partyroom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.DividerItemDecoration;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.TASK_LIST_TX;
import cn.com.peltevel.fiberhome.http.response.GetTaskListResponse;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.party.partyroom.adapter.NewTaskListAdapter;
import cn.com.peltevel.fiberhome.moudle.party.partyroom.popu.PopuBean;
import cn.com.peltevel.fiberhome.moudle.party.partyroom.popu.PopuCallBack;
import cn.com.peltevel.fiberhome.moudle.party.partyroom.popu.TaskPopuWindow;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Handles clicks for the two filter headers and the create button itself and dispatches on the
 * clicked view in onClick.
 */
public class PartyTaskListActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout lay_top_container;
    private LinearLayout task_belongto;
    private LinearLayout task_status;
    private TaskPopuWindow popuWindow0;
    private TaskPopuWindow popuWindow1;
    private RecyclerView recyclerview;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout container_createTask;
    private Button createTask;

    private NewTaskListAdapter adapter;
    /**
     * Request code for the create-task screen; onActivityResult reloads only when this code comes
     * back with RESULT_OK.
     */
    private static final int REQUEST_CODE_NEW_TASK = 22;

    /**
     * Option list for the sender popup, parsed in initData. The first entry's id, 2, equals the
     * initial sendFlag, so the unfiltered default matches the first choice.
     */
    private String jsonStr0 = "[{\"name\":\"全部\",\"id\":2},{\"name\":\"发出的\",\"id\":1},{\"name\":\"收到的\",\"id\":0}]";
    /**
     * Option list for the status popup. The first entry's id, 1, equals the initial status.
     */
    private String jsonStr1 = "[{\"name\":\"全部\",\"id\":1},{\"name\":\"进行中\",\"id\":2},{\"name\":\"已截止\",\"id\":3}]";

    private TextView text_task_belongto;
    private TextView text_task_status;
    private int module;
    private String partyId;
    private int postLevel;
    /**
     * Request filters. refreshTopAndBottom may overwrite these defaults for some module and level
     * combinations, and the popups overwrite them when the user picks an entry.
     */
    private int status = 1;
    private int sendFlag = 2;
    private String keyword = "";
    private View emptyView;
    /**
     * Offset of the next page, kept equal to the number of items loaded. 0 means the next response
     * replaces the list rather than appending to it.
     */
    private int index;
    private int pageSize = 20;

    @Override
    protected int setContentViewResId() {
        // Asks the base class to register for events so onEventMainThread receives refresh events;
        // onDestroy unregisters from the default EventBus.
        setRegisterEvent(true);
        return R.layout.activity_party_tasklist;
    }

    /**
     * The bundle keys here must match those read in initView. partyId is carried as a String and
     * later parsed to an int.
     */
    public static void startAct(Context fromAct, int postLevel, int module, String partyId) {
        Bundle b = new Bundle();
        b.putInt("post_level", postLevel);
        b.putInt("module", module);
        b.putString("partyId", partyId);
        IntentUtil.goToActivity(fromAct, PartyTaskListActivity.class, b);
    }

    @Override
    protected void initView() {
        // A missing extra gives -1, which matches no case in refreshTopAndBottom or getTaskTheme.
        postLevel = getIntent().getIntExtra("post_level", -1);
        module = getIntent().getIntExtra("module", -1);
        partyId = getIntent().getStringExtra("partyId");

        // The search screen receives the current filters and scope so its results match this list.
        // Note its key "postLevel" differs from the "post_level" key used by startAct.
        titleView.setRightDrawableMenu(this, R.drawable.icon_search, 20, 20, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putInt("sendFlag", sendFlag);
                b.putInt("status", status);
                b.putInt("postLevel", postLevel);
                b.putInt("module", module);
                b.putString("partyId", partyId);
                IntentUtil.goToActivity(PartyTaskListActivity.this, PartyTaskSearchActivity.class, b);
            }
        });
        // Inflated without a parent; the adapter shows it whenever its data is empty.
        emptyView = LayoutInflater.from(this).inflate(R.layout.layout_common_empty, null);

        lay_top_container = (LinearLayout) findViewById(R.id.lay_top_container);
        task_belongto = (LinearLayout) findViewById(R.id.task_belongto);
        task_status = (LinearLayout) findViewById(R.id.task_status);
        text_task_belongto = (TextView) findViewById(R.id.text_task_belongto);
        text_task_status = (TextView) findViewById(R.id.text_task_status);

        container_createTask = (LinearLayout) findViewById(R.id.container_createTask);
        createTask = (Button) findViewById(R.id.createTask);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                doOnRefresh();
            }
        });

        recyclerview = (RecyclerView) this.findViewById(R.id.recyclerview);

        task_belongto.setOnClickListener(this);
        task_status.setOnClickListener(this);
        createTask.setOnClickListener(this);

        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.addItemDecoration(new DividerItemDecoration(this, 1, R.drawable.recycleview_line_knowledge));
        // Integer.parseInt expects partyId to be a numeric string.
        adapter = new NewTaskListAdapter(this, module, postLevel, Integer.parseInt(partyId));

        // Load-more keeps index unchanged, so getTaskList requests the page starting after the
        // items already shown.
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
                // Any isSender value other than "0" is passed on as true.
                PartyTaskDetailActivity.startAct(PartyTaskListActivity.this.context, item.taskId, module, Integer.parseInt(partyId), !"0".equals(item.isSender), postLevel);

            }
        });
        adapter.setEmptyView(emptyView);
        recyclerview.setAdapter(adapter);
        initPopu();
        // Must run after initPopu because some branches resize popuWindow1.
        refreshTopAndBottom();
    }

    /**
     * Resetting index makes the next response clear and replace the list instead of appending.
     */
    private void doOnRefresh() {
        index = 0;
        getTaskList();
    }

    private void initPopu() {
        // Each popup is half the screen wide by default, one under each filter header.
        int width = ScreenUtil.screenWidth / 2;
        popuWindow0 = new TaskPopuWindow<PopuBean>(this, width, new PopuCallBack() {
            @Override
            public void OnItemClick(PopuBean bean) {
                text_task_belongto.setText(bean.getName());
                // A new filter starts a fresh first page, so index returns to 0 before the reload.
                sendFlag = bean.getId();
                index = 0;
                getTaskList();
            }
        });
        popuWindow1 = new TaskPopuWindow<PopuBean>(this, ScreenUtil.screenWidth / 2, new PopuCallBack() {
            @Override
            public void OnItemClick(PopuBean bean) {
                text_task_status.setText(bean.getName());
                status = bean.getId();
                index = 0;
                getTaskList();
            }
        });

    }

    /**
     * Sets the title and hides controls by module and post level. For example, with module
     * MODULE_0 and postLevel 3 the whole filter bar and the create button are hidden, and sendFlag
     * 0 and status 3 are forced for every request.
     */
    private void refreshTopAndBottom() {

        titleView.setTitle(getTaskTheme(module));
        if (module == PartyRoomHelper.MODULE_0) {
            switch (postLevel) {

                case 1:
                    break;
                case 2:
                    task_belongto.setVisibility(View.GONE);
                    createTask.setVisibility(View.GONE);
                    container_createTask.setVisibility(View.GONE);
                    // With the sender filter hidden, the status popup spans the full screen width.
                    popuWindow1.setPopWidth(ScreenUtil.screenWidth);
                    sendFlag = 0;
                    break;
                case 3:
                    lay_top_container.setVisibility(View.GONE);
                    createTask.setVisibility(View.GONE);
                    container_createTask.setVisibility(View.GONE);
                    sendFlag = 0;
                    status = 3;
                    break;
            }
        } else {
            switch (postLevel) {
                case 1:
                    // At level 1 only MODULE_1 keeps the create-task button.
                    if (module != PartyRoomHelper.MODULE_1) {
                        createTask.setVisibility(View.GONE);
                        container_createTask.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    break;
                case 3:
                    task_belongto.setVisibility(View.GONE);
                    createTask.setVisibility(View.GONE);
                    container_createTask.setVisibility(View.GONE);
                    popuWindow1.setPopWidth(ScreenUtil.screenWidth);
                    sendFlag = 0;
                    break;
                case 4:
                    break;
                case 5:
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Maps a module id to its title; an unlisted id yields an empty title.
     */
    private String getTaskTheme(int topicId) {
        String theme = "";
        switch (topicId) {
            case 1:
                theme = "支部党员大会";
                break;
            case 2:
                theme = "党支部委员会";
                break;
            case 3:
                theme = "党小组会";
                break;
            case 4:
                theme = "党课";
                break;
            case 99:
                theme = "重要工作部署";
                break;
            default:
                break;
        }

        return theme;

    }

    @Override
    protected void initData() {
        // Expects initView to have created the popups. Fills them from the JSON option lists, then
        // loads the first page.
        popuWindow0.setList(GsonUtils.fromJsonList(jsonStr0, PopuBean.class));
        popuWindow1.setList(GsonUtils.fromJsonList(jsonStr1, PopuBean.class));
        getTaskList();
    }

    private void getTaskList() {

        // The blocking dialog appears only for a first page; later pages rely on the adapter's
        // load-more footer.
        if (index == 0)
            showLoadingDialog();

        TASK_LIST_TX request = new TASK_LIST_TX();
        request.topicId = module;
        request.level = postLevel;
        request.status = status;
        request.upPartyId = partyId;
        request.sendFlag = sendFlag;
        request.index = index;
        request.pageSize = pageSize;
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_taskTX, false);
        yqNetWork.postRequest(true, true, request, new YQNetCallBack<GetTaskListResponse>() {

            @Override
            public void onSuccess(GetTaskListResponse result) {
                // If any part of the payload is null, the list and index stay unchanged, and
                // onFinish still stops the spinners.
                if (result != null && result.resultMap != null && result.resultMap.taskList != null) {
                    if (index == 0) {
                        adapter.getData().clear();
                        adapter.addData(result.resultMap.taskList);
                        recyclerview.smoothScrollToPosition(0);
                    } else
                        adapter.addData(result.resultMap.taskList);
                    // Worked example: a first page of 20 items sets index to 20, so the next
                    // request starts at offset 20. A later page of 7 is below pageSize, so
                    // load-more is ended.
                    index += result.resultMap.taskList.size();
                    if (result.resultMap.taskList.size() < pageSize) {
                        adapter.loadMoreEnd(false);
                    } else
                        adapter.loadMoreComplete();
                }
            }

            @Override
            public GetTaskListResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, GetTaskListResponse.class);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                refreshLayout.setRefreshing(false);
                dismissLoadingDialog();
                // On success the load-more state was already completed or ended above. If it is
                // still loading here, the request failed or returned no list, so the footer is
                // switched to its failed state.
                if (adapter.isLoading())
                    adapter.loadMoreFail();
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v == task_belongto) {
            if (!popuWindow0.isShowing()) {
                popuWindow0.showAsDropDown(task_belongto);
            } else {
                popuWindow0.dismiss();
            }
        } else if (v == task_status) {
            if (!popuWindow1.isShowing()) {
                popuWindow1.showAsDropDown(task_status);
            } else {
                popuWindow1.dismiss();
            }
        } else if (v == createTask) {
            // Passes REQUEST_CODE_NEW_TASK so a successful result triggers a reload in
            // onActivityResult.
            NewPartyTaskActivity.startActivity(this, partyId, module, postLevel, REQUEST_CODE_NEW_TASK);
        }
    }

    /**
     * Type 3 removes one task locally and lowers index by one, keeping the next page's offset
     * aligned with the server after the removal. Any other type reloads from the first page.
     */
    public void onEventMainThread(Event.TaskListRefreshEvent event) {
        if (event.type == 3) {
            // The event's taskId is a string and must parse as an int to compare with the list
            // items.
            int taskId = Integer.parseInt(event.taskId);
            List<GetTaskListResponse.TaskItem> taskList = adapter.getData();
            for (int i = 0; i < taskList.size(); i++) {
                if (taskList.get(i).taskId == taskId) {
                    adapter.remove(i);
                    index--;
                    // Stops after the first match; if no item matches, nothing changes.
                    return;
                }
            }
        } else {
            doOnRefresh();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_NEW_TASK)
            doOnRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the event registration requested in setContentViewResId.
        EventBus.getDefault().unregister(this);
    }

}
