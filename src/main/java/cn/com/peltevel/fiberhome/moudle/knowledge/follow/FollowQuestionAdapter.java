/*
 * Adapter that inflates item_follow_question rows and looks up their title, follower and answer
 * text views in a ViewHolder. It reports a fixed count of five rows, and binding leaves each row
 * as inflated, so no data flows through it.
 */
package cn.com.peltevel.fiberhome.moudle.knowledge.follow;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.peltevel.R;

public class FollowQuestionAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflate;

    public FollowQuestionAdapter(Context context) {
        this.context = context;
        inflate = LayoutInflater.from(context);
    }

    public void addData() {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // Passing false leaves the inflated row unattached, so RecyclerView can add it to the
        // parent itself.
        return new ViewHolder(inflate.inflate(R.layout.item_follow_question, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ViewHolder holder = (ViewHolder) viewHolder;

    }

    @Override
    public int getItemCount() {
        return 5;
    }

    /**
     * Caches the three text views so they are looked up once per inflated row rather than on every
     * bind.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_title;
        public TextView tv_love;
        public TextView tv_answer;

        public ViewHolder(View itemView) {
            super(itemView);

            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_love = (TextView) itemView.findViewById(R.id.tv_love);
            tv_answer = (TextView) itemView.findViewById(R.id.tv_answer);
        }
    }
}
