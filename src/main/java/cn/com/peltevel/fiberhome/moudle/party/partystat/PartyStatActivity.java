/*
 * Shows task statistics for a party organisation in one of two modes, chosen from the intent in
 * initData. With both "post" and "season" extras, the selector is preloaded and requestStat runs
 * from onSelected; without them, keyword, level and partyId come from extras and requestStat runs
 * at once. requestStat fills the first chart and, through setListData, either the level-1 lists or
 * the common list. For level 1 it also calls requestBasePartyStat for the subordinate
 * organisations, and in the preloaded mode at levels other than 3 it calls requestTaskList for a
 * second chart and list at level "3". The level field is a numeric string that is parsed each time
 * it is used.
 */
package cn.com.peltevel.fiberhome.moudle.party.partystat;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.DividerItemDecoration;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.TASK_STATISTICS_TX;
import cn.com.peltevel.fiberhome.http.request.TASK_STAT_TX;
import cn.com.peltevel.fiberhome.http.response.TaskStatResponse;
import cn.com.peltevel.fiberhome.http.response.TaskStatTxResponse;
import cn.com.peltevel.fiberhome.moudle.party.FullyLinearLayoutManager;
import cn.com.peltevel.fiberhome.moudle.party.partyroom.PartyTaskDetailActivity;
import cn.com.peltevel.fiberhome.moudle.party.partyroom.PartyTaskProgressActivity;
import cn.com.peltevel.fiberhome.moudle.party.partyroom.bean.UserLevel;
import cn.com.peltevel.fiberhome.moudle.party.partystat.adapter.TaskBasePartyAdapter;
import cn.com.peltevel.fiberhome.moudle.party.partystat.adapter.TaskCommonAdapter;
import cn.com.peltevel.fiberhome.moudle.party.partystat.adapter.TaskImportWorkAdapter;
import cn.com.peltevel.fiberhome.moudle.party.partystat.bean.SeasonBean;
import cn.com.peltevel.fiberhome.util.GsonUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

/***
 * 线上统计页面
 */
public class PartyStatActivity extends BaseActivity implements SelectViewCallBack {

    private StatSelectView statSelectView;
    private StatChartView chartView, chartView1;
    private RecyclerView rcy_import_work;
    private RecyclerView rcy_baseparty;
    private RecyclerView rcy_commonparty, rcy_commonparty1;
    private LinearLayout layout_0, layout_1, layout_2, layout_3;
    private TextView text_partyname;

    /**
     * These strings are sent with each stat request. level goes through Integer.parseInt in many
     * places, so a null or non-numeric value throws NumberFormatException.
     */
    private String keyword, level, partyId;
    private TaskImportWorkAdapter taskImportWorkAdapter;
    private TaskBasePartyAdapter taskBasePartyAdapter;
    private TaskCommonAdapter taskCommonAdapter, taskCommonAdapter1;

    /**
     * Set from the "fromBase" extra, and true only when a subordinate row with hasChild 0 opened
     * this screen. When set, taps on the common list do nothing.
     */
    private boolean fromBase;

    private UserLevel currentLevel;//当前选中的岗位或党组织
    private SeasonBean currentSeason;//选择的季度

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_party_stat;
    }

    @Override
    protected void initView() {
        statSelectView = (StatSelectView) findViewById(R.id.selectView);
        statSelectView.setCallBack(this);
        chartView = (StatChartView) findViewById(R.id.chartView);
        chartView1 = (StatChartView) findViewById(R.id.chartView1);

        text_partyname = (TextView) findViewById(R.id.text_partyname);
        layout_0 = (LinearLayout) findViewById(R.id.layout_0);
        layout_1 = (LinearLayout) findViewById(R.id.layout_1);
        layout_2 = (LinearLayout) findViewById(R.id.layout_2);
        layout_3 = (LinearLayout) findViewById(R.id.layout_3);

        rcy_import_work = (RecyclerView) findViewById(R.id.rcy_import_work);
        rcy_baseparty = (RecyclerView) findViewById(R.id.rcy_baseparty);
        rcy_commonparty = (RecyclerView) findViewById(R.id.rcy_commonparty);
        rcy_commonparty1 = (RecyclerView) findViewById(R.id.rcy_commonparty1);

        rcy_import_work.setLayoutManager(new FullyLinearLayoutManager(context));
        rcy_import_work.setNestedScrollingEnabled(false);
        rcy_import_work.addItemDecoration(new DividerItemDecoration(this, 1, R.drawable.recycleview_line_member));

        rcy_baseparty.setLayoutManager(new FullyLinearLayoutManager(context));
        rcy_baseparty.setNestedScrollingEnabled(false);
        rcy_baseparty.addItemDecoration(new DividerItemDecoration(this, 1, R.drawable.recycleview_line_member));

        rcy_commonparty.setLayoutManager(new FullyLinearLayoutManager(context));
        rcy_commonparty.setNestedScrollingEnabled(false);
        rcy_commonparty.addItemDecoration(new DividerItemDecoration(this, 1, R.drawable.recycleview_line_member));

        rcy_commonparty1.setLayoutManager(new FullyLinearLayoutManager(context));
        rcy_commonparty1.setNestedScrollingEnabled(false);
        rcy_commonparty1.addItemDecoration(new DividerItemDecoration(this, 1, R.drawable.recycleview_line_member));
    }

    @Override
    protected void initData() {
        // currentLevel and currentSeason stay null unless the starting intent carried both extras;
        // requestStat uses that to decide whether to call requestTaskList.
        currentLevel = (UserLevel) getIntent().getSerializableExtra("post");

        currentSeason = (SeasonBean) getIntent().getSerializableExtra("season");
        fromBase = getIntent().getBooleanExtra("fromBase", false);
        // Both extras are needed to use the selector mode. If either is missing, the screen falls
        // back to the extras-driven mode below.
        if (currentLevel != null && currentSeason != null) {
            statSelectView.hideSeason();
            statSelectView.setCurrentSeason(currentSeason);
            ArrayList<UserLevel> list = new ArrayList<>();
            list.add(currentLevel);
            // The selector only offers the passed level. No request is sent here; requestStat runs
            // when onSelected fires.
            statSelectView.setPostList(list);

        } else {
            statSelectView.setVisibility(View.GONE);
            text_partyname.setVisibility(View.VISIBLE);
            keyword = getIntent().getStringExtra("keyword");
            level = getIntent().getStringExtra("level");
            partyId = getIntent().getStringExtra("partyId");
            text_partyname.setText(getIntent().getStringExtra("partyName"));
            titleView.setTitle("各级党组织三会一课情况");
            // The chart gets the level before any data arrives. A missing "level" extra makes
            // parseInt throw here.
            chartView.setLevel(Integer.parseInt(level));
            requestStat();
        }
    }

    /**
     * Level 1 shows layout_0 and layout_1 with the important-work list and hides layout_2. Every
     * other level shows only layout_2 with the common list. A null list is replaced by an empty
     * one, so the header still shows.
     */
    private void setListData(List<TaskStatResponse.Task> taskList) {
        if (taskList == null) {
            taskList = new ArrayList<>();
        }
        if (Integer.parseInt(level) == 1) {
            layout_0.setVisibility(View.VISIBLE);
            layout_1.setVisibility(View.VISIBLE);
            layout_2.setVisibility(View.GONE);
            taskImportWorkAdapter = new TaskImportWorkAdapter();
            taskImportWorkAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    TaskStatResponse.Task task = (TaskStatResponse.Task) adapter.getItem(position);
                    // task.userId is turned into a string before comparing. For example, a userId
                    // of 42 matches a current user id of "42".
                    boolean isSend = MyApplication.getApplication().getUserId_2().equals(task.userId + "");
                    // This is reached only in the level-1 branch, so the level test inside
                    // isShowPartyRemind passes here.
                    boolean isShowRemind = isShowPartyRemind(task, isSend);

                    // The boolean argument is true when the task has at least one party counted in
                    // allPartyCount.
                    PartyTaskProgressActivity.startAct(context, Integer.parseInt(partyId), task.id, task.allPartyCount > 0, isShowRemind, isSend);

                }
            });
            if (taskImportWorkAdapter.getHeaderLayoutCount() > 0) {
                taskImportWorkAdapter.removeAllHeaderView();
            }
            // Unlike the common lists, this adapter sets no empty view, so an empty list shows
            // only the header.
            taskImportWorkAdapter.addHeaderView(LayoutInflater.from(this).inflate(R.layout.layout_task_importwork_head, null));
            rcy_import_work.setAdapter(taskImportWorkAdapter);
            taskImportWorkAdapter.addData(taskList);
        } else {
            layout_0.setVisibility(View.GONE);
            layout_1.setVisibility(View.GONE);
            layout_2.setVisibility(View.VISIBLE);
            taskCommonAdapter = new TaskCommonAdapter();
            taskCommonAdapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.layout_stat_nodata, null));
            taskCommonAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Rows opened from a subordinate entry (fromBase) cannot be tapped through to
                    // details.
                    if (!fromBase) {
                        TaskStatResponse.Task task = (TaskStatResponse.Task) adapter.getItem(position);
                        boolean isSend = MyApplication.getApplication().getUserId_2().equals(task.userId + "");
                        // At level 3 the task is never treated as sent by the current user, even
                        // if the ids match.
                        if (Integer.parseInt(level) == 3) {
                            isSend = false;
                        }

                        PartyTaskDetailActivity.startAct(context, task.id, task.topicId, Integer.parseInt(partyId), isSend, Integer.parseInt(level));
                    }
                }
            });
            if (taskCommonAdapter.getHeaderLayoutCount() > 0) {
                taskCommonAdapter.removeAllHeaderView();
            }
            taskCommonAdapter.addHeaderView(LayoutInflater.from(this).inflate(R.layout.layout_task_commonparty_head, null));
            rcy_commonparty.setAdapter(taskCommonAdapter);
            taskCommonAdapter.addData(taskList);
        }
    }

    /**
     * 各级三会一课情况统计
     */
    private void requestStat() {
        showLoadingDialog();
        TASK_STATISTICS_TX request = new TASK_STATISTICS_TX();
        request.keyword = keyword;
        request.partyId = partyId;
        request.level = level;

        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_taskTX, false);
        yqNetWork.postRequest(true, true, request, new YQNetCallBack<TaskStatResponse>() {
            @Override
            public void onSuccess(TaskStatResponse result) {
                // A response without a result map updates nothing, and no follow-up requests are
                // sent.
                if (result.resultMap != null) {
                    chartView.setChartData(result.resultMap.totalPercentList);
                    chartView.addStatView(result.resultMap.typeNumList);
                    setListData(result.resultMap.taskList);

                    // For example, level "1" in selector mode sends both follow-up requests, level
                    // "2" in selector mode sends only requestTaskList, and level "3" or the extras
                    // mode at level 2 sends neither.
                    if (Integer.parseInt(level) == 1) {
                        requestBasePartyStat();//如果是本级党组织，请求下级党组织统计列表
                    }
                    if (Integer.parseInt(level) != 3 && currentLevel != null && currentSeason != null) {
                        requestTaskList();
                    }
                }
            }

            @Override
            public TaskStatResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, TaskStatResponse.class);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Shows the second chart and layout_3 before the request is sent. It then asks for the same
     * keyword and party at fixed level "3", separate from the selected level.
     */
    private void requestTaskList() {
        chartView1.setVisibility(View.VISIBLE);
        chartView1.setLevel(3);
        layout_3.setVisibility(View.VISIBLE);
        showLoadingDialog();
        TASK_STATISTICS_TX request = new TASK_STATISTICS_TX();
        request.keyword = keyword;
        request.partyId = partyId;
        request.level = "3";
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_taskTX, false);
        yqNetWork.postRequest(true, true, request, new YQNetCallBack<TaskStatResponse>() {
            @Override
            public void onSuccess(TaskStatResponse result) {
                if (result.resultMap != null) {
                    chartView1.setChartData(result.resultMap.totalPercentList);
                    chartView1.addStatView(result.resultMap.typeNumList);

                    // The click handler below passes the page's own level, not "3", to the detail
                    // screen, and always passes isSend as false.
                    taskCommonAdapter1 = new TaskCommonAdapter();
                    taskCommonAdapter1.setEmptyView(LayoutInflater.from(PartyStatActivity.this).inflate(R.layout.layout_stat_nodata, null));
                    taskCommonAdapter1.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                            TaskStatResponse.Task task = (TaskStatResponse.Task) adapter.getItem(position);

                            boolean isSend = false;//三级都不是本级创建的
                            PartyTaskDetailActivity.startAct(context, task.id, task.topicId, Integer.parseInt(partyId), isSend, Integer.parseInt(level));
                        }
                    });
                    if (taskCommonAdapter1.getHeaderLayoutCount() > 0) {
                        taskCommonAdapter1.removeAllHeaderView();
                    }
                    taskCommonAdapter1.addHeaderView(LayoutInflater.from(PartyStatActivity.this).inflate(R.layout.layout_task_commonparty_head, null));
                    rcy_commonparty1.setAdapter(taskCommonAdapter1);
                    // A null task list leaves only the header and the empty view in the second
                    // list.
                    if (result.resultMap.taskList != null) {
                        taskCommonAdapter1.addData(result.resultMap.taskList);
                    }
                }
            }

            @Override
            public TaskStatResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, TaskStatResponse.class);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Requests the subordinate organisations' statistics for the current keyword and party. Unlike
     * requestStat, this request carries no level.
     */
    private void requestBasePartyStat() {
        showLoadingDialog();
        TASK_STAT_TX request = new TASK_STAT_TX();
        request.keyword = keyword;
        request.partyId = partyId;
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_taskTX, false);
        yqNetWork.postRequest(true, true, request, new YQNetCallBack<TaskStatTxResponse>() {
            @Override
            public void onSuccess(TaskStatTxResponse result) {

                if (result != null && result.resultMap != null) {
                    List<TaskStatTxResponse.BasePartyStat> list = result.resultMap.downPartyList;
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    taskBasePartyAdapter = new TaskBasePartyAdapter();
                    taskBasePartyAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                            TaskStatTxResponse.BasePartyStat item = (TaskStatTxResponse.BasePartyStat) adapter.getItem(position);
                            // When hasChild is 0, this screen is reopened at level "2" without
                            // post or season extras. initData then takes the extras path, requests
                            // stats right away, sends no follow-up requests, and sets fromBase to
                            // block row taps. Other rows open PartyBaseStatActivity with the row
                            // item and keyword.
                            if (item.hasChild == 0) {//当前的党组织作为二级党组织进行统计
                                Intent i = new Intent(PartyStatActivity.this, PartyStatActivity.class);
                                i.putExtra("keyword", keyword);
                                i.putExtra("partyId", item.id + "");
                                i.putExtra("level", "2");
                                i.putExtra("partyName", item.fullName);
                                i.putExtra("fromBase", true);
                                startActivity(i);
                            } else {//当前党组织作为本级党组织进行统计
                                Intent i = new Intent(PartyStatActivity.this, PartyBaseStatActivity.class);
                                i.putExtra("keyword", keyword);
                                i.putExtra("item", item);
                                startActivity(i);
                            }
                        }
                    });

                    // Only this subordinate list adds a header and an empty view on top of the
                    // rows.
                    taskBasePartyAdapter.setEmptyView(LayoutInflater.from(PartyStatActivity.this).inflate(R.layout.layout_stat_nodata, null));
                    if (taskBasePartyAdapter.getHeaderLayoutCount() > 0) {
                        taskBasePartyAdapter.removeAllHeaderView();
                    }
                    taskBasePartyAdapter.addHeaderView(LayoutInflater.from(PartyStatActivity.this).inflate(R.layout.layout_task_baseparty_head, null));
                    rcy_baseparty.setAdapter(taskBasePartyAdapter);
                    taskBasePartyAdapter.addData(list);
                }
            }

            @Override
            public TaskStatTxResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, TaskStatTxResponse.class);
            }

            @Override
            public void onFinish() {
                // Each of the three request methods opens its own loading dialog and closes it in
                // onFinish.
                super.onFinish();
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Every condition must hold: sent by the user, status 2, isStop 0, and a level other than 3.
     * For example, a sender's task with status 2 and isStop 0 at level "1" returns true.
     */
    private boolean isShowPartyRemind(TaskStatResponse.Task item, boolean isSender) {
        return isSender && item.status == 2 && item.isStop == 0 && Integer.parseInt(level) != 3;//自己发布的进行中的非三级党组织主题才显示
    }

    @Override
    public void onSelected(UserLevel level, SeasonBean seasonBean) {
        // Switching selection replaces keyword, level and partyId and reloads the whole page
        // through requestStat, which may then send the follow-up requests again.
        keyword = seasonBean.getParams();
        this.level = level.getLevel();
        partyId = level.getPartyid();
        chartView.setLevel(Integer.parseInt(this.level));
        requestStat();
    }
}
