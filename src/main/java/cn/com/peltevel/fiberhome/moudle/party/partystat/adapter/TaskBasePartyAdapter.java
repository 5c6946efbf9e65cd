/*
 * Fills one striped row per BasePartyStat with its name, member count and two percentages, and
 * underlines the text_show label on every bind.
 */
package cn.com.peltevel.fiberhome.moudle.party.partystat.adapter;

import android.graphics.Paint;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.response.TaskStatTxResponse;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class TaskBasePartyAdapter extends BaseQuickAdapter<TaskStatTxResponse.BasePartyStat, BaseViewHolder> {
    public TaskBasePartyAdapter() {
        super(R.layout.layout_task_baseparty_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, TaskStatTxResponse.BasePartyStat item) {
        helper.setText(R.id.text_partyname, item.name);
        helper.setText(R.id.text_mem_count, "" + item.partyMemNum);
        helper.setText(R.id.text_party_percent, item.partyPercentage + "%");
        // A value of 75 shows as "75%"; the member count is written as a plain number string.
        helper.setText(R.id.text_mem_percent, "" + item.memPercentage + "%");
        TextView text_show = helper.getView(R.id.text_show);
        // setFlags replaces the paint's whole flag set with the underline flag rather than adding
        // to it. It is applied again on each bind because rows are recycled.
        text_show.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Striping rule: odd positions are grey 0xfff4f4f4 and even ones white.
        if (helper.getLayoutPosition() % 2 == 1) {
            helper.setBackgroundColor(R.id.itemview,
                    0xfff4f4f4);
        } else {
            helper.setBackgroundColor(R.id.itemview,
                    0xffffffff);
        }
    }
}
