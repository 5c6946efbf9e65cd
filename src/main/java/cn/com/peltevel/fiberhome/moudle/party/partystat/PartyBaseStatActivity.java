/*
 * Lists the sub-organisations of one party organisation along with their task statistics. The
 * organisation arrives as the "item" extra, and a search keyword arrives as the "keyword" extra.
 * initData reads both and requestBasePartyStat posts a TASK_STAT_TX request for that organisation;
 * the returned downPartyList is shown through a new TaskBasePartyAdapter. Tapping a child with no
 * children of its own opens PartyStatActivity at level 2. Tapping a child that has children
 * relaunches this activity as single-top, and onNewIntent then reloads the list for the new
 * organisation in the same instance.
 */
package cn.com.peltevel.fiberhome.moudle.party.partystat;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.DividerItemDecoration;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.TASK_STAT_TX;
import cn.com.peltevel.fiberhome.http.response.TaskStatTxResponse;
import cn.com.peltevel.fiberhome.moudle.party.partystat.adapter.TaskBasePartyAdapter;
import cn.com.peltevel.fiberhome.util.GsonUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class PartyBaseStatActivity extends BaseActivity {
    private RecyclerView rcy_baseparty;
    private TextView text_partyname;
    private TaskBasePartyAdapter taskBasePartyAdapter;
    private String keyword;
    /**
     * The organisation being shown. initData replaces it for each new intent, and the request
     * reads its id.
     */
    private TaskStatTxResponse.BasePartyStat item;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_party_base_stat;
    }

    @Override
    protected void initView() {
        text_partyname = (TextView) findViewById(R.id.text_partyname);
        rcy_baseparty = (RecyclerView) findViewById(R.id.rcy_baseparty);
        rcy_baseparty.setLayoutManager(new LinearLayoutManager(context));
        // Nested scrolling is turned off, so the list scrolls with its parent layout instead of on
        // its own.
        rcy_baseparty.setNestedScrollingEnabled(false);
        rcy_baseparty.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, R.drawable.recycleview_line_member));
    }

    @Override
    protected void initData() {
        // The "item" extra must be present, because its name is used straight away for the title
        // and its id is used by the request.
        item = (TaskStatTxResponse.BasePartyStat) getIntent().getSerializableExtra("item");
        keyword = getIntent().getStringExtra("keyword");
        text_partyname.setText(item.name);
        requestBasePartyStat();
    }

    private void requestBasePartyStat() {
        showLoadingDialog();
        TASK_STAT_TX request = new TASK_STAT_TX();
        request.keyword = keyword;
        // The organisation id is sent as a string. An id of 15 is sent as "15".
        request.partyId = item.id + "";
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_taskTX, false);
        yqNetWork.postRequest(true, true, request, new YQNetCallBack<TaskStatTxResponse>() {
            @Override
            public void onSuccess(TaskStatTxResponse result) {
                // A null response or a missing resultMap leaves the list as it was. The loading
                // dialog is still closed in onFinish.
                if (result != null && result.resultMap != null) {
                    List<TaskStatTxResponse.BasePartyStat> downPartyList = result.resultMap.downPartyList;
                    // A missing list becomes empty, so the adapter shows its no-data view instead
                    // of nothing.
                    if (downPartyList == null) {
                        downPartyList = new ArrayList<>();
                    }
                    // A new adapter is built for every response, so reloading after onNewIntent
                    // replaces the old rows instead of appending to them.
                    taskBasePartyAdapter = new TaskBasePartyAdapter();
                    taskBasePartyAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                            TaskStatTxResponse.BasePartyStat item = (TaskStatTxResponse.BasePartyStat) adapter.getItem(position);
                            // 基层党组织下若无子级，则进入查看任务完成情况(党支部级)
                            if (item.hasChild == 0) {
                                Intent intent = new Intent(PartyBaseStatActivity.this, PartyStatActivity.class);
                                intent.putExtra("keyword", keyword);
                                intent.putExtra("partyId", item.id + "");
                                // Level "2" and fromBase tell PartyStatActivity that it was opened
                                // from this screen for an organisation without children. The same
                                // keyword is forwarded.
                                intent.putExtra("level", "2");
                                intent.putExtra("partyName", item.fullName);
                                intent.putExtra("fromBase", true);
                                startActivity(intent);
                            } else {
                                // 基层党组织下有子级 平行跳转
                                Intent intent = new Intent(PartyBaseStatActivity.this, PartyBaseStatActivity.class);
                                intent.putExtra("item", item);
                                intent.putExtra("keyword", keyword);
                                // Because this activity is already on top, SINGLE_TOP delivers the
                                // intent to onNewIntent here instead of stacking a new copy. Back
                                // therefore leaves this screen rather than returning to the parent
                                // organisation.
                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                            }
                        }
                    });
                    // The empty view is shown whenever the adapter has no rows.
                    taskBasePartyAdapter.setEmptyView(LayoutInflater.from(PartyBaseStatActivity.this).inflate(R.layout.layout_stat_nodata, null));
                    rcy_baseparty.setAdapter(taskBasePartyAdapter);
                    taskBasePartyAdapter.addData(downPartyList);
                }
            }

            @Override
            public TaskStatTxResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, TaskStatTxResponse.class);
            }

            // onFinish closes the loading dialog opened in requestBasePartyStat whether or not the
            // response was usable.
            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must run first, so that initData reads the new item and keyword instead of the
        // original launch extras.
        setIntent(intent);
        initData();
    }
}
