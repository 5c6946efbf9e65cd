/*
 * Shows each TaskStatResponse.Task as a striped row with its name, a topic label and a coloured
 * status label. convert hands off to setCommonViewHolder, which turns the numeric topicId and
 * status into Chinese display text and an ARGB colour through three lookup methods. Codes those
 * methods do not list fall back to an empty label and grey text.
 */
package cn.com.peltevel.fiberhome.moudle.party.partystat.adapter;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.response.TaskStatResponse;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class TaskCommonAdapter extends BaseQuickAdapter<TaskStatResponse.Task, BaseViewHolder> {
    public TaskCommonAdapter() {
        super(R.layout.layout_task_commonparty_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, TaskStatResponse.Task item) {
        setCommonViewHolder(helper, item);
    }

    /**
     * Sets every text, the colour and the background on each bind, so a recycled row shows only
     * this item's data.
     */
    private void setCommonViewHolder(BaseViewHolder helper, TaskStatResponse.Task item) {
        helper.setText(R.id.text_task_name, item.name);
        helper.setText(R.id.text_task_theme, getTaskTheme(item.topicId));
        helper.setText(R.id.text_task_status, getTaskStatus(item.status));
        helper.setTextColor(R.id.text_task_status, getStatusColor(item.status));

        if (helper.getLayoutPosition() % 2 == 1) {
            helper.setBackgroundColor(R.id.itemview,
                    0xfff4f4f4);
        } else {
            helper.setBackgroundColor(R.id.itemview,
                    0xffffffff);
        }
    }

    /**
     * Maps topic codes 1 to 4 and 99 to their meeting or work-deployment labels. Any other code,
     * including 0, returns the empty string and leaves the theme view blank.
     */
    private String getTaskTheme(int topicId) {
        String theme = "";
        // 1支部党员大会 2党支部委员会 3党小组会 4党课 99重要工作部署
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
        }
        return theme;
    }

    /**
     * 2进行中 3已完成  4未完成
     */
    private String getTaskStatus(int status) {
        // Codes 2, 3 and 4 give in progress, completed and not completed. Any other code gives an
        // empty label, while getStatusColor still returns grey for it.
        String taskStatus = "";
        // 2进行中 3已完成  4未完成
        switch (status) {
            case 2:
                taskStatus = "进行中";
                break;
            case 3:
                taskStatus = "已完成";
                break;
            case 4:
                taskStatus = "未完成";
                break;
        }
        return taskStatus;
    }
    /**
     * Starts from grey 0xffBBBBBB, so code 4 and every unlisted code share it. Code 2 gives
     * 0xFFFFAE00 and code 3 gives 0xFF00AEFF, which pairs each colour with the label from
     * getTaskStatus.
     */
    private int getStatusColor(int status) {
        int color = 0xffBBBBBB;
        // 2进行中 3已完成  4未完成
        switch (status) {
            case 2:
                color = 0xFFFFAE00;
                break;
            case 3:
                color = 0xFF00AEFF;
                break;
            case 4:
                color = 0xffBBBBBB;
                break;
        }
        return color;
    }
}
