/*
 * Binds each ranking entry from a TaskRankTxResponse rank list into a striped row that shows rank,
 * party name, member count and three percentages. BaseQuickAdapter calls convert once for each
 * bound row. Every call writes every field and the background, so a recycled row keeps nothing
 * from an earlier item.
 */
package cn.com.peltevel.fiberhome.moudle.party.partystat.adapter;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.response.TaskRankTxResponse;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class PartyRankAdapter extends BaseQuickAdapter<TaskRankTxResponse.RankListBean, BaseViewHolder> {
    public PartyRankAdapter() {
        super(R.layout.layout_party_ranking_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, TaskRankTxResponse.RankListBean item) {
        // Odd layout positions get light grey 0xfff4f4f4 and even ones white, so row 0 is white
        // and row 1 grey.
        if (helper.getLayoutPosition() % 2 == 1) {
            helper.setBackgroundColor(R.id.itemview,
                    0xfff4f4f4);
        } else {
            helper.setBackgroundColor(R.id.itemview,
                    0xffffffff);
        }

        helper.setText(R.id.text_ranking,""+item.rank);
        helper.setText(R.id.text_partyname,""+item.partyName);
        // Percentages are joined to a trailing percent sign, e.g. 80 becomes "80%"; counts and
        // rank are turned into strings with an empty-string prefix.
        helper.setText(R.id.text_party_percent,item.partyPercentage+"%");
        helper.setText(R.id.text_mem_percent,item.memPercentage+"%");
        helper.setText(R.id.text_mem_count,""+item.partyMemNum);
        helper.setText(R.id.text_mem_active,item.activePercentage+"%");
    }
}
