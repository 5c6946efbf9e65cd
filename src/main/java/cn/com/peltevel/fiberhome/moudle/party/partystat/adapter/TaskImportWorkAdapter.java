/*
 * Shows each TaskStatResponse.Task as a striped row with its name, combined party and member
 * totals, two percentages and an underlined text_show label.
 */
package cn.com.peltevel.fiberhome.moudle.party.partystat.adapter;

import android.graphics.Paint;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.response.TaskStatResponse;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class TaskImportWorkAdapter extends BaseQuickAdapter<TaskStatResponse.Task, BaseViewHolder> {
    public TaskImportWorkAdapter() {
        super(R.layout.layout_task_importwork_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, TaskStatResponse.Task item) {
        helper.setText(R.id.text_taskname,item.name);
        // Joins the two totals with a slash, so 12 parties and 340 members show as "12/340".
        helper.setText(R.id.text_all_count,""+item.allPartyCount+"/"+item.allMemCount);
        helper.setText(R.id.text_party_percent,""+item.partyPercentage+"%");
        helper.setText(R.id.text_mem_percent,""+item.memPercentage+"%");
        TextView text_show = helper.getView(R.id.text_show);
        // setFlags overwrites the paint's existing flags with the underline flag alone. It is
        // reapplied on each bind because rows are recycled.
        text_show.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );

        // Odd positions are grey and even ones white, the same alternation as the other statistic
        // lists.
        if (helper.getLayoutPosition() % 2 == 1) {
            helper.setBackgroundColor(R.id.itemview,
                    0xfff4f4f4);
        } else {
            helper.setBackgroundColor(R.id.itemview,
                    0xffffffff);
        }
    }
}
