/*
 * Fills RecyclerView rows with task groups, each showing the task name, its initiator and a
 * two-part progress bar of completed versus uncompleted counts. onCreateViewHolder inflates
 * item_task_group, and ViewHolder looks up the row's views once. onBindViewHolder parses the count
 * strings, sizes the completed part in pixels from the screen width, and sets a click that opens
 * TaskMemembersActivity with the adapter's id and the row's task id.
 */
package cn.com.peltevel.fiberhome.moudle.party.taskreceiver;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.response.TaskGroupReponse;
import cn.com.peltevel.fiberhome.moudle.party.TaskMemembersActivity;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.DensityUtils;

import java.util.List;

public class TaskGroupAdapter extends RecyclerView.Adapter<TaskGroupAdapter.ViewHolder> {

    private Context context;
    private List<TaskGroupReponse.TaskGroup> groupList;
    /**
     * Passed unchanged as the "id" extra to every member screen this adapter opens.
     */
    private int id;
    /**
     * Reassigned on every bind, so it only ever holds the last row's params; each row keeps the
     * instance it was given.
     */
    private LinearLayout.LayoutParams params;

    public TaskGroupAdapter(Context context, List<TaskGroupReponse.TaskGroup> groupList, int id
    ) {
        this.groupList = groupList;
        this.context = context;
        this.id = id;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_task_group, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final TaskGroupReponse.TaskGroup taskGroup = groupList.get(position);
        holder.activityname.setText("任务名称:" + taskGroup.activityname);
        holder.createusername.setText("发起人:" + taskGroup.createusername);
        // Both counts arrive as strings, and text that is not a whole number throws
        // NumberFormatException during the bind.
        int totalnum = Integer.parseInt(taskGroup.totalnum);
        int uncompletenum = Integer.parseInt(taskGroup.uncompletenum);
        int completenum = totalnum - uncompletenum;

        // The bar spans the screen width less a 37dp margin on each side.
        int progress_width = BaseUtils.getScreenWidth(context) - DensityUtils.dip2px(context, 37) * 2;
        int complete_width;
        // With no tasks, the completed part fills the whole bar, and the division by zero is never
        // reached.
        if (totalnum == 0) {
            complete_width = progress_width;
        } else {
            // For example, a 600px bar with 3 of 4 tasks complete gives 600 * 0.75 = 450px.
            complete_width = (int) (progress_width * (completenum * 1.0f / totalnum));
        }

        // Keep both parts of the progress bar wide enough to show their numbers
        int min_width = DensityUtils.dip2px(context, 15);
        int max_width = progress_width - DensityUtils.dip2px(context, 15);

        // At 2px per dp the bounds on a 600px bar are 30px and 570px, so 0 completed still shows a
        // 30px part.
        if (complete_width < min_width) {
            complete_width = min_width;
        } else if (complete_width > max_width) {
            complete_width = max_width;
        }

        holder.completenum.setText(completenum + "");
        holder.uncompletenum.setText(uncompletenum + "");
        holder.showMemembers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TaskMemembersActivity.class);
                intent.putExtra("id", id);
                // The task id is read at click time from the list entry at the bound position.
                intent.putExtra("taskId", Integer.parseInt(groupList.get(position).taskid));
                context.startActivity(intent);
            }
        });

        // Only the completed label gets an explicit pixel width, with its height matching the
        // parent.
        params = new LinearLayout.LayoutParams(complete_width, LinearLayout.LayoutParams.MATCH_PARENT);
        holder.completenum.setLayoutParams(params);
    }

    @Override
    public int getItemCount() {
        return groupList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public LinearLayout showMemembers;
        public TextView activityname;
        public TextView createusername;
        public TextView uncompletenum;
        public TextView completenum;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            showMemembers = (LinearLayout) itemView.findViewById(R.id.showMemembers);
            activityname = (TextView) itemView.findViewById(R.id.activityname);
            createusername = (TextView) itemView.findViewById(R.id.createusername);
            uncompletenum = (TextView) itemView.findViewById(R.id.uncompletenum);
            completenum = (TextView) itemView.findViewById(R.id.completenum);
        }
    }
}
