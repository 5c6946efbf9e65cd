/*
 * A RecyclerView adapter that picks one of two row layouts by a mode fixed at construction: mode 1
 * uses the question row and any other value uses the article row. The inner holder looks up the
 * views of the matching layout using that same mode, so the layout choice and the view lookup must
 * stay in step. The adapter always reports five rows, and binding fills in no data, so each row
 * shows its layout's own contents.
 */
package cn.com.peltevel.fiberhome.moudle.knowledge.mylock;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;

public class LockAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflate;
    /**
     * 1 selects question rows and any other value selects article rows; the constructor always
     * overwrites this default.
     */
    private int type = 2;

    public LockAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
        inflate = LayoutInflater.from(context);
    }

    public void addData() {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout;
        if (type == 1) {
            layout = R.layout.item_lock_question;
        } else {
            layout = R.layout.layout_lock_articl;
        }
        // Inflating with attachToRoot false gives the row the parent's layout params without
        // attaching it, because RecyclerView adds the row itself.
        return new ViewHolder(inflate.inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
        ViewHolder viewHolder = (ViewHolder) holder1;
        if (type == 1) {
            //问题
        }

    }

    @Override
    public int getItemCount() {
        // The count is fixed at five and does not depend on any data.
        return 5;
    }

    /**
     * As a non-static inner class it reads the adapter's type, so only one group of fields is
     * filled and the other group stays null.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        //问题
        public TextView tv_lock_question_title;
        public TextView tv_love;
        public TextView tv_answer;
        //文章
        public ImageView iv_icon;//图标
        public TextView tv_from;//来源
        public TextView tv_time;//时间
        public TextView tv_title;//标题
        public TextView tv_content;//描述
        public TextView tv_read;
        public TextView tv_comment;//评论
        public TextView tv_zan;//赞


        public ViewHolder(View itemView) {
            super(itemView);
            // This branch must match the layout chosen in onCreateViewHolder, because looking up
            // an id that is not in the inflated layout returns null.
            if (type == 1) {
                tv_lock_question_title = (TextView) itemView.findViewById(R.id.tv_lock_question_title);
                tv_love = (TextView) itemView.findViewById(R.id.tv_love);
                tv_answer = (TextView) itemView.findViewById(R.id.tv_answer);
            } else {
                iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
                tv_from = (TextView) itemView.findViewById(R.id.tv_from);
                tv_time = (TextView) itemView.findViewById(R.id.tv_time);
                tv_title = (TextView) itemView.findViewById(R.id.tv_title);
                tv_content = (TextView) itemView.findViewById(R.id.tv_content);
                tv_read = (TextView) itemView.findViewById(R.id.tv_read);
                tv_comment = (TextView) itemView.findViewById(R.id.tv_comment);
                tv_zan = (TextView) itemView.findViewById(R.id.tv_zan);
            }
        }
    }
}
