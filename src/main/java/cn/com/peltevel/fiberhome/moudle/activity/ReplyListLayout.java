/*
 * Shows up to two replies under one comment in a comment list screen, plus a "view all N replies"
 * link when there are more. Tapping a reply hands it to the host activity's comment toolbar, and a
 * long press opens a popup to reply, copy, report or delete. initData stores the comment and its
 * positions, then freshReplyView rebuilds the children from comment.replyList. A confirmed,
 * successful delete removes the reply from that same list, rebuilds the view and posts a refresh
 * event on EventBus. The current user id is read once at construction; it decides whether delete
 * is offered and is sent as the deleting user.
 */
package cn.com.peltevel.fiberhome.moudle.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request008;
import cn.com.peltevel.fiberhome.http.request.Request060;
import cn.com.peltevel.fiberhome.http.response.ResponseCommon;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.mainpage.comment.Comment;
import cn.com.peltevel.fiberhome.moudle.mainpage.comment.CommentReply;
import cn.com.peltevel.fiberhome.moudle.mainpage.comment.CommentReplyListActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.comment.CommentReplyName;
import cn.com.peltevel.fiberhome.moudle.mainpage.comment.NewCommentToolBar;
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

import java.util.List;

/**
 * 评论回复列表
 *
 */
public class ReplyListLayout extends LinearLayout {

    /**
     * The constructor casts the context to this type, so inflating the view in any other context
     * throws ClassCastException.
     */
    private CommentListActivity act;
    private NewCommentToolBar layComment;
    private Comment mComment;
    /**
     * Compared as a string with reply.userId + "" to choose between delete and report, and sent as
     * the user in the delete request.
     */
    private String mUserId;
    private String mUserName;
    /**
     * Holds the same value as commentPositionInList; this one goes to the toolbar's replyComment,
     * the other to the full reply list screen.
     */
    private int mPosition;
    private boolean isNick;
    private int commentPositionInList;
    private String targetId;
    private String targetType;
    private int newsPosition;

    public ReplyListLayout(Context context) {
        this(context, null);
    }

    public ReplyListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        act = (CommentListActivity) context;
        layComment = act.getLayComment();

        mUserId = MyApplication.getApplication().getUserId_2();
        mUserName = MyApplication.getApplication().getUserInfo().getName();
    }

    /**
     * replyIndex is the reply's index in mComment.replyList, which deleteReply later removes by;
     * it stays valid because rows are built from index 0 in order.
     */
    private void addItem(CommentReply commentReply, final int replyIndex) {
        final View itemView = LayoutInflater.from(getContext()).inflate(R.layout.comment_reply_item, this, false);
        final CommentReplyName comment_replyname_view = (CommentReplyName) itemView.findViewById(R.id.comment_replyname_view);
        final TextView tv_reply_content = (TextView) itemView.findViewById(R.id.tv_reply_content);
        // Copies only the four user and reply-to fields, since the name view takes a Comment
        // rather than a CommentReply.
        Comment comment = getComment(commentReply);
        comment_replyname_view.setCommentData(comment);

        tv_reply_content.setText(commentReply.content);
        final CommentReply reply = commentReply;
        itemView.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                showOperationPop(itemView, tv_reply_content, reply, replyIndex);
                return true;
            }
        });

        itemView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Replies to this reply's author within the parent comment, passing both the
                // parent comment id and the reply id.
                layComment.replyComment(reply.userId + "", reply.name, mComment.id + "", reply.id, mPosition);
            }
        });
        addView(itemView);
    }

    private Comment getComment(CommentReply commentReply) {
        Comment comment = new Comment();
        comment.userId = commentReply.userId;
        comment.name = commentReply.name;
        comment.replyId = commentReply.replyId;
        comment.replyName = commentReply.replyName;
        return comment;
    }

    /**
     * Must run before any row or popup handler fires, since they all dereference mComment; a null
     * newsComment throws at the last line.
     */
    public void initData(boolean isNick, final Comment newsComment, int newsCommentPosition, String
            newsTargetId, String newsTargetType, int newsPrivatePosition) {
        this.isNick = isNick;
        this.commentPositionInList = newsCommentPosition;
        this.mComment = newsComment;
        this.mPosition = newsCommentPosition;
        this.targetId = newsTargetId;
        this.targetType = newsTargetType;
        this.newsPosition = newsPrivatePosition;

        freshReplyView(newsComment.replyList);
    }

    private void freshReplyView(final List<CommentReply> dataList) {
        // Clears old rows so repeated calls don't stack duplicates; the visibility change or
        // addView calls that follow trigger the relayout.
        removeAllViewsInLayout();

        if (dataList == null || dataList.size() < 1) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            int showNumber;
            // Caps rows at two: 5 replies give 2 rows plus the link; 2 replies give 2 rows and no
            // link; 0 or null hides the whole view.
            if (dataList.size() > 2) {
                showNumber = 2;
            } else {
                showNumber = dataList.size();
            }
            for (int i = 0; i < showNumber; i++) {
                addItem(dataList.get(i), i);
            }
            if (dataList.size() > showNumber) {
                TextView tv = new TextView(getContext());
                LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER;
                tv.setPadding(0, 0, 0, 20);
                tv.setLayoutParams(lp);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                tv.setTextColor(Color.parseColor("#007AFF"));
                // Label reads "view all N replies", with N the full list size, not the number
                // shown.
                tv.setText("查看全部" + dataList.size() + "条回复 ");

                tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.comment_more), null);

                addView(tv);

                tv.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The count is read from dataList when clicked, so it reflects any removal
                        // made to that list since.
                        CommentReplyListActivity.toActivity(getContext(), isNick, mComment, commentPositionInList, newsPosition, targetId,
                                targetType, dataList.size());
                    }
                });
            }
        }
    }

    /**
     * 回复、复制、举报、删除回复
     *
     * @param view
     */
    private void showOperationPop(View view, final TextView txContent, final CommentReply reply, final int replyCommentPosition) {
        View popContent = LayoutInflater.from(getContext()).inflate(R.layout.pop_comment_oper, null);
        final PopupWindow pop = new PopupWindow(popContent, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A background drawable, here fully transparent, is what lets setOutsideTouchable dismiss
        // the popup on a tap outside it.
        pop.setBackgroundDrawable(new ColorDrawable(0x00000000));
        pop.setOutsideTouchable(true);
        int dip30 = BaseUtils.dip(getContext(), 30);
        // The y offset is minus twice BaseUtils.dip(…, 30), lifting the popup up from its usual
        // spot below the item.
        pop.showAsDropDown(view, 0, -2 * dip30);

        popContent.findViewById(R.id.tx_reply).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                layComment.replyComment(reply.userId + "", reply.name, mComment.id + "", reply.id, mPosition);
                pop.dismiss();
            }
        });

        popContent.findViewById(R.id.tx_copy).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                act.showToast("内容已复制到剪切板");
                // Copies the text currently shown in the row, not reply.content re-read.
                ClipboardUtil.copy(txContent.getText().toString(), act);
                pop.dismiss();
            }
        });

        popContent.findViewById(R.id.tx_report).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 举报
                TipoffTypeActivity.startActivity(getContext(), reply.id + "", (UserSession.session().getCompanyInfo() != null) ? TipoffTypeActivity.SOURCE_QIYE : TipoffTypeActivity.SOURCE_COMMON, TipoffTypeActivity.TYPE_COMMENT);
                pop.dismiss();
            }
        });

        popContent.findViewById(R.id.tx_delete).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Deletion needs a confirmation first; the popup closes right away either way.
                showDeleteReplyDialog(replyCommentPosition, reply.id + "");
                pop.dismiss();
            }
        });
        // For the user's own reply, delete and its divider are shown while report and its divider
        // are hidden. For other users' replies these views keep their layout defaults.
        if ((reply.userId + "").equals(mUserId)) {
            popContent.findViewById(R.id.v_devider_3).setVisibility(View.VISIBLE);
            popContent.findViewById(R.id.tx_delete).setVisibility(View.VISIBLE);

            popContent.findViewById(R.id.tx_report).setVisibility(View.GONE);
            popContent.findViewById(R.id.v_devider_2).setVisibility(View.GONE);
        }
    }

    /**
     * Posts an APP060 report with a loading dialog and toasts the outcome. A null response shows a
     * failure toast; an unparsable one only dismisses the loading dialog.
     */
    public void requestToReport(int commentId, int reportId) {
        Request060 req = new Request060();
        req.msgId = "APP060";
        req.commentId = commentId;
        req.reportId = reportId;
        String json = GsonUtils.toJson(req);
        LogUtil.i(act, "举报060 请求:  " + json);
        act.showLoadingDialog("举报中");
        MyHttpUtils.post(act, Servers.server_network, json, new MyHttpUtils.RequestCallback() {

            @Override
            public void success(String response) {
                LogUtil.i(act, "举报060 响应:  " + response);
                act.dismissLoadingDialog();
                if (response == null) {
                    ToastUtil.showShort(act, "举报失败");
                } else {
                    LogUtil.i(act, "举报060 响应:  " + response);
                    ResponseCommon res = GsonUtils.fromJson(response, ResponseCommon.class);
                    if (res != null) {
                        if (res.code == 0) {
                            ToastUtil.showShort(act, "举报成功");
                        } else {
                            // Non-zero codes show the server's own message.
                            ToastUtil.showShort(act, res.message);
                        }
                    }
                }

            }
        });
    }

    /**
     * Only the confirm button deletes, and it dismisses the dialog before the request starts;
     * cancel just closes it.
     */
    public void showDeleteReplyDialog(final int replyPosition, final String commentReplyId) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_confirm_style_blue_update, null);
        final Dialog dialog = DialogUtil.getMenuDialog(act, view, Gravity.CENTER);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tx_title);
        TextView tvMessage = (TextView) dialog.findViewById(R.id.tx_msg);
        Button btnConfirm = (Button) dialog.findViewById(R.id.btn_confirm);
        btnConfirm.setText("删除");
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        tvTitle.setText("提示");
        tvMessage.setText("确认删除该回复吗?");
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        btnConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                deleteReply(commentReplyId, replyPosition);
            }
        });
        dialog.show();
    }

    /**
     * 删除回复
     */
    private void deleteReply(String commentReplyId, final int position) {
        act.showLoadingDialog("删除中");
        Request008 request = new Request008();
        // commentId carries the reply's id, and the user id comes from the value captured at
        // construction.
        request.msgId = "APP054";
        request.commentId = commentReplyId;
        request.userId = (mUserId);
        String content = GsonUtils.toJson(request);
        LogUtil.i(getContext(), "删除回复请求： " + content);
        MyHttpUtils.post(getContext(), Servers.server_network, content, new MyHttpUtils.RequestCallback() {

            @Override
            public void success(String response) {
                act.dismissLoadingDialog();
                // A null response shows a failure toast and leaves the list unchanged.
                if (response == null) {
                    ToastUtil.showShort(getContext(), "删除失败");
                } else {
                    LogUtil.i(getContext(), "删除回复响应： " + response);
                    ResponseCommon res = GsonUtils.fromJson(response, ResponseCommon.class);
                    if (res != null) {
                        if (res.code == 0) {
                            // 删除成功，刷新列表
                            mComment.replyList.remove(position);
                            freshReplyView(mComment.replyList);
                            // 刷新动态列表
                            EventBus.getDefault().post(new Event.RefreshNewsInfoEvent(2,
                                    mComment.targetId + "", 1));
                        } else {
                            // On a server error, shows its message and keeps the reply in the
                            // list.
                            ToastUtil.showShort(getContext(), res.message);
                        }
                    }

                }
            }
        });
    }
}
