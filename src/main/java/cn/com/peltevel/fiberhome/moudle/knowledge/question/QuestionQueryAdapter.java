/*
 * Shows question search results as rows, each with a title, a follow count and an answer count,
 * and opens the question detail screen when a row is tapped. addData swaps in a new result list
 * and removeAllData empties it, and both then make RecyclerView redraw every row. The row count is
 * simply the size of that list. The isMyHelp flag given to the constructor is passed unchanged to
 * each detail screen that is opened.
 */
package cn.com.peltevel.fiberhome.moudle.knowledge.question;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.response.QuestionQueryResponse;
import cn.com.peltevel.fiberhome.moudle.knowledge.answer.QuestionDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class QuestionQueryAdapter extends RecyclerView.Adapter {
    /**
     * This list is never null: addData and removeAllData change its contents in place and never
     * replace it.
     */
    private List<QuestionQueryResponse.QuestionQueryData> listData = new ArrayList<>();
    private LayoutInflater inflate;
    private Context context;
    private boolean isMyHelp;

    public QuestionQueryAdapter(Context context, boolean isMyHelp) {
        this.context = context;
        this.isMyHelp = isMyHelp;
        inflate = LayoutInflater.from(context);
    }

    /**
     * This replaces the old rows and does not append to them, so a null list leaves the adapter
     * empty.
     */
    public void addData(List<QuestionQueryResponse.QuestionQueryData> list) {
        listData.clear();
        if (list != null) {
            listData.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void removeAllData() {
        listData.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(inflate.inflate(R.layout.item_follow_question, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder vh = (ViewHolder) viewHolder;
        vh.tv_title.setText(listData.get(position).title);
        vh.tv_love.setText(listData.get(position).follownum);
        vh.tv_answer.setText(listData.get(position).answernum);
        // Keeps the item bound at this moment, so a tap opens that question even if the list
        // changes later.
        final QuestionQueryResponse.QuestionQueryData questionQueryData = listData.get(position);
        vh.item_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the question id, a fixed true flag and this adapter's isMyHelp value.
                QuestionDetailActivity.toActivity(context, questionQueryData.id, true, isMyHelp);
            }
        });
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    /**
     * Looks up the row's views once when the row is inflated, so binding does not search the
     * layout again.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout item_question;
        public TextView tv_title, tv_love, tv_answer;

        public ViewHolder(View itemView) {
            super(itemView);
            item_question = (LinearLayout) itemView.findViewById(R.id.ll_follow_question);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_love = (TextView) itemView.findViewById(R.id.tv_love);
            tv_answer = (TextView) itemView.findViewById(R.id.tv_answer);
        }
    }

}
