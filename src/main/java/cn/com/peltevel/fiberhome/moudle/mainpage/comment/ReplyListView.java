/*
 * Renders a comment's replies as a vertical stack of inflated rows and handles the actions on each
 * row. setReplyList rebuilds the rows from a Comment's replyList and records that comment and its
 * list position. Tapping a row, or choosing reply in the long-press popup, passes the reply's
 * details to the NewCommentToolBar. The popup also copies the text, opens the report screen, or,
 * for the current user's own replies, offers delete: a confirm dialog, an APP054 request, then
 * removal of the row and refresh events. setActivity and setLayComment must be called before any
 * row is clicked, because the listeners use those fields directly.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage.comment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request008;
import cn.com.peltevel.fiberhome.http.request.Request060;
import cn.com.peltevel.fiberhome.http.response.ResponseCommon;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.moudle.tipoff.TipoffTypeActivity;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.ClipboardUtil;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ReplyListView extends LinearLayout {

    /**
     * After setReplyList this is the comment's own list object, so removing a reply also changes
     * that Comment's data. Child view i always shows replyList entry i.
     */
    private List<CommentReply> replyList;
    /**
     * Read once at construction. It is compared with each reply's userId to choose between delete
     * and report, and it is sent as the user in delete requests.
     */
    private String mUserId;
    private String mUserName;
    /**
     * The comment's position in the outer list, forwarded to replyComment so the toolbar knows
     * which comment is being answered.
     */
    private int mPosition;
    private BaseActivity activity;
    private NewCommentToolBar layComment;
    private Comment mComment;
    private String targetId;

    public ReplyListView(Context context) {
        super(context);
    }

    public ReplyListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Vertical orientation stacks the reply rows. The user id and name are read from the
     * application here, so a later login change is not seen by this view.
     */
    public ReplyListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setOrientation(LinearLayout.VERTICAL);
        this.replyList = new ArrayList<CommentReply>();
        mUserId = MyApplication.getApplication().getUserId_2();
        mUserName = MyApplication.getApplication().getUserInfo().getName();
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    public void setLayComment(NewCommentToolBar commentToolBar) {
        layComment = commentToolBar;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void addReply(final CommentReply reply) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Passing this as the parent with attachToRoot false gives the row this layout's params;
        // the row is attached by addView at the end of the method.
        View parent = inflater.inflate(R.layout.comment_reply_item, this,
                false);
        final CommentReplyName comment_replyname_view = (CommentReplyName) parent
                .findViewById(R.id.comment_replyname_view);
        final TextView tv_reply_content = (TextView) parent.findViewById(R.id.tv_reply_content);

        // Builds a throwaway Comment holding only the name fields, so CommentReplyName can show
        // the replier and replied-to names.
        Comment comment = getComment(reply);
        comment_replyname_view.setCommentData(comment);
        tv_reply_content.setText(reply.content);

        parent.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // The index is looked up at press time rather than captured when the row is added,
                // so it reflects removals made since then. indexOf returns the first equal entry,
                // or -1 if the reply is gone.
                int replyIndex = replyList.indexOf(reply);
                showOperationPop(comment_replyname_view, tv_reply_content, reply, replyIndex);
                return true;
            }
        });

		/*点击评论*/
        parent.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Arguments are the replier's id and name, the parent comment id, this reply's id
                // and the comment's list position.
                layComment.replyComment(String.valueOf(reply.userId), reply.name, String.valueOf(mComment.id), reply.id, mPosition);
            }
        });
        addView(parent);
    }

    private void showOperationPop(View view, final TextView txContent, final CommentReply reply, final int replyCommentPosition) {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        View popContent = inflater.inflate(R.layout.pop_comment_oper, null);
        final PopupWindow pop = new PopupWindow(popContent,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // A fully transparent background drawable is set together with outside-touchable so that a
        // tap outside the popup dismisses it.
        ColorDrawable dw = new ColorDrawable(0X00000000);
        pop.setBackgroundDrawable(dw);
        pop.setOutsideTouchable(true);

        int dip = BaseUtils.dip(getContext(), 30);
        // Anchored to the name view but shifted up by twice BaseUtils.dip(30), so the popup
        // overlaps the row instead of hanging below it.
        pop.showAsDropDown(view, 0, -2 * dip);

        popContent.findViewById(R.id.tx_reply).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                layComment.replyComment(String.valueOf(reply.userId), reply.name, String.valueOf(mComment.id), reply.id, mPosition);
                pop.dismiss();
            }
        });

        popContent.findViewById(R.id.tx_copy).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.showToast("内容已复制到剪切板");
                ClipboardUtil.copy(txContent.getText().toString(), activity);
                pop.dismiss();
            }
        });

        popContent.findViewById(R.id.tx_report).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes 2 as the source when the session has company info, otherwise 1.
                TipoffTypeActivity.startActivity(getContext(), reply.id + "", UserSession.session()
                        .getCompanyInfo() != null ? TipoffTypeActivity.SOURCE_QIYE : TipoffTypeActivity.SOURCE_COMMON, TipoffTypeActivity.TYPE_COMMENT);
                pop.dismiss();
            }
        });
        popContent.findViewById(R.id.tx_delete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the index found at long-press time; the dialog deletes by reply id on the
                // server and by this index locally.
                showDeleteReplyDialog(replyCommentPosition, reply.id + "");
                pop.dismiss();
            }
        });

        // String.valueOf lets a non-string userId be compared with the string mUserId. For the
        // user's own reply, delete and its divider are shown and report is hidden; for other
        // replies the layout's default visibility applies.
        if (String.valueOf(reply.userId).equals(mUserId)) {
            popContent.findViewById(R.id.v_devider_3).setVisibility(View.VISIBLE);
            popContent.findViewById(R.id.tx_delete).setVisibility(View.VISIBLE);
            popContent.findViewById(R.id.tx_report).setVisibility(View.GONE);
            popContent.findViewById(R.id.v_devider_2).setVisibility(View.GONE);
        }
    }


    /**
     * Sends an APP060 report for a comment and report reason while a loading dialog shows. A null
     * result shows a failure toast, code 0 shows success, and any other code shows the server
     * message. A response that parses to null shows nothing.
     */
    public void requestToReport(int commentId, int reportId) {
        Request060 req = new Request060();
        req.msgId = "APP060";
        req.commentId = commentId;
        req.reportId = reportId;

        String requestString = GsonUtils.toJson(req);
        LogUtil.i(activity, "举报060 请求:  " + requestString);
        activity.showLoadingDialog("举报中");
        MyHttpUtils.post(activity, Servers.server_network, requestString,
                new MyHttpUtils.RequestCallback() {

                    @Override
                    public void success(String result) {
                        LogUtil.i(activity, "举报060 响应:  " + result);
                        activity.dismissLoadingDialog();
                        if (result == null) {
                            ToastUtil.showShort(activity, "举报失败");
                        } else {
                            LogUtil.i(activity, "举报060 响应:  " + result);
                            ResponseCommon response = GsonUtils.fromJson(
                                    result, ResponseCommon.class);
                            if (response != null) {
                                if (response.code == 0) {
                                    ToastUtil.showShort(activity, "举报成功");
                                } else {
                                    ToastUtil.showShort(activity, response.message);
                                }
                            }
                        }
                    }

                });
    }

    /**
     * Confirmation step before deletion. The dialog is dismissed before deleteReply starts, so
     * only the loading dialog is visible during the request.
     */
    public void showDeleteReplyDialog(final int replyPosition, final String commentReplyId) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View parent = inflater.inflate(R.layout.dialog_confirm_style_blue_update, null);

        final Dialog dialog = DialogUtil.getMenuDialog(activity, parent, Gravity.CENTER);
        TextView titleView = (TextView) dialog.findViewById(R.id.tx_title);
        TextView msgView = (TextView) dialog.findViewById(R.id.tx_msg);
        Button deleteBtn = (Button) dialog.findViewById(R.id.btn_confirm);
        deleteBtn.setText("删除");
        Button cancelBtn = (Button) dialog.findViewById(R.id.btn_cancel);
        titleView.setText("提示");
        msgView.setText("确认删除该回复吗?");

        cancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        deleteBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                deleteReply(commentReplyId, replyPosition);
            }
        });
        dialog.show();
    }

    /**
     * The commentId parameter holds the reply's id, which the request carries together with the
     * current user id. A null result shows a failure toast, a non-zero code shows the server's
     * message, and code 0 removes the row locally.
     */
    private void deleteReply(String commentId, final int replyPosition) {
        activity.showLoadingDialog("删除中");
        Request008 request = new Request008();
        request.msgId = "APP054";
        request.commentId = commentId;
        request.userId = mUserId;
        final String requestString = GsonUtils.toJson(request);
        LogUtil.i(getContext(), "删除回复请求： " + requestString);

        MyHttpUtils.post(getContext(), Servers.server_network, requestString, new MyHttpUtils.RequestCallback() {

            @Override
            public void success(String result) {
                activity.dismissLoadingDialog();
                if (result == null) {
                    ToastUtil.showShort(getContext(), "删除失败");
                } else {
                    LogUtil.i(getContext(), "删除回复响应： " + result);
                    ResponseCommon response = GsonUtils.fromJson(result,
                            ResponseCommon.class);
                    if (response != null) {
                        if (response.code == 0) {
                            // Removes the row at replyPosition first, then posts events so other
                            // screens holding this comment or the news item reload their counts.
                            removeReply(replyPosition);
                            EventBus.getDefault().post(new Event.RefreshCommentEvent());
                            EventBus.getDefault().post(new Event.RefreshNewsInfoEvent(2, targetId, 1));
                        } else {
                            ToastUtil.showShort(getContext(),
                                    response.message);
                        }
                    }
                }
            }
        });
    }

    /**
     * removeAllViewsInLayout clears old rows without requesting a layout; the visibility change
     * and the addView calls that follow trigger one. Rows are added in list order, which keeps
     * view indexes equal to list indexes for removeReply. A null or empty list hides the whole
     * view.
     */
    public void setReplyList(Comment comment, int commentPositionInList) {
        removeAllViewsInLayout();
        mComment = comment;
        mPosition = commentPositionInList;

        replyList = comment.replyList;
        if (replyList == null || replyList.size() < 1) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            for (int i = 0; i < replyList.size(); i++) {
                CommentReply reply = replyList.get(i);
                addReply(reply);
            }
        }
    }

    /**
     * The index must be valid for both the list and the child views, because the list entry and
     * the view are removed at the same position to keep them aligned.
     */
    public void removeReply(int index) {
        if (replyList != null) {
            replyList.remove(index);
        }
        removeViewAt(index);
        inflateLayout();
    }

    /**
     * Only hides the view when the last reply is removed. It never shows it again; setReplyList
     * does that. It expects replyList to be non-null.
     */
    private void inflateLayout() {
        if (replyList.size() == 0) {
            setVisibility(View.GONE);
        }
    }

    /**
     * Copies only userId, name, replyId and replyName; every other Comment field keeps its
     * default.
     */
    private Comment getComment(CommentReply reply) {
        Comment comment = new Comment();
        comment.userId = reply.userId;
        comment.name = reply.name;
        comment.replyId = reply.replyId;
        comment.replyName = reply.replyName;
        return comment;
    }
}
