/*
 * Shows a party-task ranking screen. initData only hides the post picker, so nothing loads until
 * the selector calls onSelected. getRankList then posts the chosen season's keyword, and its
 * success callback does three things: it stores the result map, lets setUi build the two coloured
 * ranking sentences and the list title, and numbers the returned rows before binding them to a new
 * adapter. setSpan colours the first occurrence of each key inside a formatted sentence.
 */
package cn.com.peltevel.fiberhome.moudle.party.partystat;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.DividerItemDecoration;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.TASK_RANK_TX;
import cn.com.peltevel.fiberhome.http.response.TaskRankTxResponse;
import cn.com.peltevel.fiberhome.moudle.party.FullyLinearLayoutManager;
import cn.com.peltevel.fiberhome.moudle.party.partyroom.bean.UserLevel;
import cn.com.peltevel.fiberhome.moudle.party.partystat.adapter.PartyRankAdapter;
import cn.com.peltevel.fiberhome.moudle.party.partystat.bean.SeasonBean;
import cn.com.peltevel.fiberhome.util.GsonUtils;

import java.util.ArrayList;
import java.util.List;

public class PartyRankingActivity extends BaseActivity implements SelectViewCallBack {
    private StatSelectView statSelectView;
    private RecyclerView recyclerview;
    /**
     * keyword holds the selected season's params string and is the only field copied into the rank
     * request.
     */
    private String partyId, keyword;
    private PartyRankAdapter adapter;

    private TextView text_ranking0, text_ranking1, text_lable;

    /**
     * Takes four positional arguments: the unit's name, the larger body it is ranked in, its rank
     * and the total count. For example, ("A", "B", "3", "10") gives "您所在的A\n位于B排名：3/10".
     */
    private String template = "您所在的%1$s\n位于%2$s排名：%3$s/%4$s";
    /**
     * Holds the result map from the last successful rank response, and setUi reads its names and
     * counts. It stays unchanged when a response has no map.
     */
    private TaskRankTxResponse.ResultMap resultMap;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_party_ranking;
    }

    @Override
    protected void initView() {
        statSelectView = (StatSelectView) findViewById(R.id.selectView);
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new FullyLinearLayoutManager(context));
        recyclerview.setNestedScrollingEnabled(false);
        recyclerview.addItemDecoration(new DividerItemDecoration(this, 1, R.drawable.recycleview_line_member));
        statSelectView.setCallBack(this);

        text_ranking0 = (TextView) findViewById(R.id.text_ranking0);
        text_ranking1 = (TextView) findViewById(R.id.text_ranking1);
        text_lable = (TextView) findViewById(R.id.text_lable);
    }

    /**
     * Loops over each index i and colours the first match of keys[i] with colors[i], using
     * indexOf, so later repeats stay plain. Keys that are not found are skipped. colors must be at
     * least as long as keys, and each entry must be a colour string that Color.parseColor accepts.
     */
    private SpannableString setSpan(String payLoad, String[] keys, String[] colors) {
        SpannableString ss = new SpannableString(payLoad);
        for (int i = 0; i < keys.length; i++) {
            int start = payLoad.indexOf(keys[i]);
            if (start != -1) {
                int end = start + keys[i].length();
                ss.setSpan(new ForegroundColorSpan(Color.parseColor(colors[i])), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return ss;
    }

    @Override
    protected void initData() {
        // Only the season selector stays visible, and the rank request waits for onSelected.
        statSelectView.hidePost();
    }

    private void getRankList() {
        showLoadingDialog();
        TASK_RANK_TX req = new TASK_RANK_TX();
        req.keyword = keyword;
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_taskTX, false);
        yqNetWork.postRequest(true, true, req, new YQNetCallBack<TaskRankTxResponse>() {
            @Override
            public void onSuccess(TaskRankTxResponse result) {

                // If the response or its map is null, the screen keeps its previous content.
                // onFinish still closes the dialog.
                if (result != null && result.resultMap != null) {
                    PartyRankingActivity.this.resultMap = result.resultMap;

                    setUi();
                    List<TaskRankTxResponse.RankListBean> list = result.resultMap.rankList;
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    // The rank comes from list position and starts at 1, so the server's order is
                    // taken as the ranking. For example, the third row gets rank 3.
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).rank = i + 1;
                    }
                    // A new adapter is built for each response, so addData shows only this
                    // season's rows instead of adding them after the previous ones.
                    adapter = new PartyRankAdapter();
                    adapter.setEmptyView(LayoutInflater.from(PartyRankingActivity.this).inflate(R.layout.layout_stat_nodata, null));
                    if (adapter.getHeaderLayoutCount() > 0) {
                        adapter.removeAllHeaderView();
                    }
                    adapter.addHeaderView(LayoutInflater.from(PartyRankingActivity.this).inflate(R.layout.layout_party_ranking_head, null));
                    recyclerview.setAdapter(adapter);
                    adapter.addData(list);
                }
            }

            @Override
            public TaskRankTxResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, TaskRankTxResponse.class);
            }

            @Override
            public void onFinish() {
                // Closes the loading dialog that getRankList opened before posting.
                super.onFinish();
                dismissLoadingDialog();
            }
        });
    }

    private void setUi() {

        if (resultMap != null) {
            // The first sentence ranks the company inside the top party, with companyRank out of
            // allCompanyRank. Only the company name and its rank are coloured.
            String rank_str0 = String.format(template, resultMap.companyName, resultMap.topPartyName, String.valueOf(resultMap.companyRank), String.valueOf(resultMap.allCompanyRank));

            text_ranking0.setText(setSpan(rank_str0, new String[]{resultMap.companyName, String.valueOf(resultMap.companyRank)}, new String[]{"#0079fe", "#0079fe"}));
            // When DZZName is empty, the second sentence is hidden and the title uses the company
            // name. Otherwise the second sentence ranks DZZName inside the company, with partyRank
            // out of allPartyRank.
            if (TextUtils.isEmpty(resultMap.DZZName)) {//没有党组织名称  
                text_ranking1.setVisibility(View.GONE);
                text_lable.setText(String.format("%s 党建任务排行榜", resultMap.companyName));
            } else {
                text_ranking1.setVisibility(View.VISIBLE);
                String rank_str1 = String.format(template, resultMap.DZZName, resultMap.companyName, String.valueOf(resultMap.partyRank), String.valueOf(resultMap.allPartyRank));
                text_ranking1.setText(setSpan(rank_str1, new String[]{resultMap.DZZName, String.valueOf(resultMap.partyRank)}, new String[]{"#0079fe", "#0079fe"}));
                text_lable.setText(String.format("%s 党建任务排行榜", resultMap.DZZName));

            }
        }
    }

    @Override
    public void onSelected(UserLevel level, SeasonBean seasonBean) {
        // Only the season's params are used here. The selected level is ignored on this screen.
        keyword = seasonBean.getParams();
        getRankList();
    }
}
