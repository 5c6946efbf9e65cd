/*
 * A ListView adapter that keeps its own copy of the task models and binds each row through a
 * TaskListItemHolder created with the callback given at construction.
 */
package cn.com.peltevel.fiberhome.moudle.party;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class TaskListAdapter extends BaseAdapter {
    private Context context;
    private List<TaskListItemModel> taskModelList = new ArrayList<>();
    private TaskListItemHolder.IHolderCb callback;

    public TaskListAdapter(Context c, TaskListItemHolder.IHolderCb cb) {
        context = c;
        callback = cb;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list appear
     * only after the next setData.
     */
    public void setData(List<TaskListItemModel> data){
        taskModelList.clear();
        for (TaskListItemModel itemModel : data) {
            taskModelList.add(itemModel);
        }
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return taskModelList.size();
    }

    @Override
    public Object getItem(int i) {
        return i < taskModelList.size() ? taskModelList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TaskListItemHolder holder;
        if (view == null) {
            // Reuse in the else branch casts getTag, so the holder must store itself as its view's
            // tag.
            holder = new TaskListItemHolder(context, callback);
            view = holder.getHolderView();
        } else {
            holder = (TaskListItemHolder) view.getTag();
        }

        holder.bindView(taskModelList.get(i));

        return view;
    }
}
