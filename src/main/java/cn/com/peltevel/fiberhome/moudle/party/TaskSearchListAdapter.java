/*
 * Supplies a ListView with two kinds of rows: task rows, and section dividers whose taskid is null
 * or empty. setData copies the given list into searchList, stores the keyword handed to each task
 * row's bindView, and triggers a redraw. getView reuses a recycled row view by reading its holder
 * back from the view tag. A tap on a task row reaches holderCb, which opens TaskDetailActivity.
 */
package cn.com.peltevel.fiberhome.moudle.party;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.party.task.TaskDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class TaskSearchListAdapter extends BaseAdapter {
    private Context context;
    private String searchStr;

    /**
     * The adapter owns this list. setData copies items into it, so later changes to the caller's
     * list show only after the next setData.
     */
    private List<TaskListItemModel> searchList = new ArrayList<TaskListItemModel>();

    TaskSearchListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return searchList.size();
    }

    @Override
    public Object getItem(int i) {
        return searchList.get(i);
    }

    private static final int TYPE_DATA = 1;
    private static final int TYPE_DIVIDE = 2;

    @Override
    public int getItemViewType(int position) {
        // TextUtils.isEmpty covers both a null and an empty taskid; the divider rows built by the
        // search activity use null.
        if (TextUtils.isEmpty(searchList.get(position).taskid)) {
            return TYPE_DIVIDE;
        } else {
            return TYPE_DATA;
        }
    }

    @Override
    public int getViewTypeCount() {
        // View types must lie below this count, and both types in use, 1 and 2, fit under 3.
        return 3;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // ListView recycles views per view type, so a reused view here always carries the holder
        // of the matching kind, and the tag casts below hold.
        if (getItemViewType(i) == TYPE_DATA) {
            TaskListItemHolder holder = null;
            if (view == null) {
                holder = new TaskListItemHolder(context, holderCb, TaskListItemHolder.MODE_SEARCH);
                view = holder.getHolderView();
            } else {
                holder = (TaskListItemHolder) view.getTag();
            }
            holder.bindView(searchList.get(i), searchStr);
        } else {
            TaskDividerHolder taskDividerHolder = null;
            if (view == null) {
                taskDividerHolder = new TaskDividerHolder();
                view = taskDividerHolder.getHolderView();
            } else {
                taskDividerHolder = (TaskDividerHolder) view.getTag();
            }
            taskDividerHolder.bindView(searchList.get(i));
        }
        return view;
    }

    /**
     * The code argument is ignored; every callback opens the task detail screen with the model's
     * taskid and usertaskid.
     */
    private TaskListItemHolder.IHolderCb holderCb = new TaskListItemHolder.IHolderCb() {

        @Override
        public void callback(int code, TaskListItemModel model) {
            TaskDetailActivity.toActivity(context, model.taskid, model.usertaskid);
        }
    };

    private class TaskDividerHolder {
        private View holderView;
        private TextView dividerName;

        TaskDividerHolder() {
            holderView = View.inflate(context, R.layout.common_divide_item, null);
            // Storing the holder as the tag lets getView retrieve it when this view is recycled.
            holderView.setTag(this);
            dividerName = (TextView) holderView.findViewById(R.id.divider_name);
        }

        View getHolderView() {
            return holderView;
        }

        void bindView(TaskListItemModel model) {
            dividerName.setText(model.taskname);
        }
    }

    public void setData(List<TaskListItemModel> data, String searchStr) {
        this.searchList.clear();
        // A null list simply clears all rows.
        if (data != null) {
            for (TaskListItemModel m : data) {
                searchList.add(m);
            }
        }
        this.searchStr = searchStr;
        notifyDataSetChanged();
    }
}
