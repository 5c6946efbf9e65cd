/*
 * RecyclerView adapter that shows one row for each TaskRateResponse.TaskInfo, with its name, task
 * count, completed count and completion rate, and passes taps on a row's detail text to the
 * registered listener.
 */
package cn.com.peltevel.fiberhome.moudle.party;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.response.TaskRateResponse;

import java.util.ArrayList;
import java.util.List;

public class TaskRateAdapter extends RecyclerView.Adapter<TaskRateAdapter.MyViewHolder> {

    private Context context;
    private LayoutInflater inflate;
    private List<TaskRateResponse.TaskInfo> detailList = new ArrayList<>();
    /**
     * Optional; taps are ignored while it is null.
     */
    private OnItemClickLinstener onItemClickLinstener;

    public TaskRateAdapter(Context context){
        this.context = context;
        inflate = LayoutInflater.from(context);
    }

    public void setOnItemClickLinstener(OnItemClickLinstener onItemClickLinstener) {
        this.onItemClickLinstener = onItemClickLinstener;
    }

    /**
     * Keeps the caller's list itself instead of a copy, so clearData later empties that same list;
     * the argument must not be null, because getItemCount calls size on it.
     */
    public void addData(List<TaskRateResponse.TaskInfo> detailList){
        this.detailList = detailList;
        notifyDataSetChanged();
    }

    public void clearData(){
        this.detailList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return detailList.size();
    }

    @Override
    public TaskRateAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        vh = new MyViewHolder(inflate.inflate(R.layout.item_task_rate, parent, false));
        return vh;
    }

    private MyViewHolder vh;

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final TaskRateResponse.TaskInfo taskInfo = detailList.get(position);
        holder.tv_part.setText(taskInfo.name);
        // Appending an empty string turns each count into a String, so the CharSequence overload
        // of setText is used.
        holder.tv_task_count.setText(taskInfo.totalnum + "");
        holder.tv_completion_count.setText(taskInfo.completenum + "");
        holder.tv_task_rate.setText(taskInfo.completeper);

        // A new listener on each bind captures this position's TaskInfo, so a recycled holder
        // reports the item it now shows.
        holder.tv_task_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickLinstener != null){
                    onItemClickLinstener.OnItemClick(v, taskInfo);
                }
            }
        });
    }

    public interface OnItemClickLinstener{
        void OnItemClick(View view, TaskRateResponse.TaskInfo taskInfo);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout ll_task_tate;
        public TextView tv_part;
        public TextView tv_task_count;
        public TextView tv_completion_count;
        public TextView tv_task_rate;
        public TextView tv_task_detail;

        public MyViewHolder(View view) {
            super(view);
            ll_task_tate = (LinearLayout) view.findViewById(R.id.ll_task_tate);
            tv_part = (TextView) view.findViewById(R.id.tv_part);
            tv_task_count = (TextView) view.findViewById(R.id.tv_task_count);
            tv_completion_count = (TextView) view.findViewById(R.id.tv_completion_count);
            tv_task_rate = (TextView) view.findViewById(R.id.tv_task_rate);
            tv_task_detail = (TextView) view.findViewById(R.id.tv_task_detail);
        }
    }
}
