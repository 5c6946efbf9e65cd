/*
 * Binds a followed-question row: the title, follower count and answer count, a tap that opens the
 * question detail, and a long-press that asks to unfollow. The unfollow result goes back through
 * an OnDataSetChanged listener. The owner must set this listener with setOnDataSetChanged before a
 * confirmed unfollow can update the list.
 */
package cn.com.peltevel.fiberhome.moudle.knowledge.follow;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.common.view.CommonDialog;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.BaseHolder;
import cn.com.peltevel.fiberhome.http.response.MyFollowListResponse.Follow;
import cn.com.peltevel.fiberhome.moudle.knowledge.answer.QuestionDetailActivity;

public class FollowQuestItemHolder extends BaseHolder<Follow> {

    private boolean isMyHelp;

    private TextView tv_title;
    private TextView tv_love;
    private TextView tv_answer;
    private CommonDialog commonDialog;
    private LinearLayout ll_follow_question;

    private OnDataSetChanged onDataSetChanged;

    public FollowQuestItemHolder(ViewGroup parent, boolean isMyHelp) {
        super(parent, R.layout.item_follow_question);

        this.isMyHelp = isMyHelp;

        ll_follow_question = $(R.id.ll_follow_question);
        tv_title = $(R.id.tv_title);
        tv_love = $(R.id.tv_love);
        tv_answer = $(R.id.tv_answer);
    }

    @Override
    public void setData(final Follow item) {
        tv_title.setText(item.name);
        tv_love.setText("" + item.follownum);
        tv_answer.setText("" + item.answernum);

        ll_follow_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getContext must be a MyFollowActivity because of the cast below, and request
                // code 100 is what that activity receives when the detail screen returns.
                Intent intent = new Intent(getContext(), QuestionDetailActivity.class);
                intent.putExtra("questionId", item.followid);
                intent.putExtra("isDetail", true);
                // The isMyHelp flag given at construction is passed on, so the detail screen and
                // the unfollow call stay on the same side.
                intent.putExtra("isMyHelp", isMyHelp);
                ((MyFollowActivity) getContext()).startActivityForResult(intent, 100);
            }
        });

        ll_follow_question.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                popCancelDialog(item);
                // Returning true consumes the long-press, so the click listener does not also open
                // the detail.
                return true;
            }
        });
    }

    public void setOnDataSetChanged(OnDataSetChanged dataSetChanged) {
        this.onDataSetChanged = dataSetChanged;
    }

    /**
     * The owner's hook for a successful unfollow; it receives the Follow so it can drop or refresh
     * that row.
     */
    public interface OnDataSetChanged {
        void update(Follow item);
    }

    /***
     * 显示取消关注提示框
     */
    private void popCancelDialog(final Follow item) {
        commonDialog = CommonDialog.newIns(getContext()).setContentText("确定要取消关注该问题？")
                .setContentGravity(Gravity.CENTER).setCancelText("取消").setComfirmText("确定").setCancelable(true)
                .setCanceledOnTouchOutside(true).show();

        commonDialog.setComfirmClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // followid and item.id are both passed to cancelFollow. The listener is called
                // only from the success callback, and a null listener is skipped.
                FollowUtils.cancelFollow(getContext(), item.followid, item.id, new FollowUtils.OnFollowCallBack() {
                    @Override
                    public void callback(int position) {
                        if (onDataSetChanged != null) {
                            onDataSetChanged.update(item);
                        }
                    }
                }, isMyHelp);
                // Dismissed immediately after the request is issued, not when it completes.
                commonDialog.dismiss();
            }
        });
    }
}
