/*
 * Builds a comment bar for one news item or article that shows comment and like counts and routes
 * taps. The comment button opens the comment input through CommentArea, the comment count opens
 * CommentListActivity, and the like count posts a vote request. Callers set the target id, target
 * type and activity before any tap, because every request and screen launch reads those fields.
 * While attached, the view is registered with EventBus, so new-comment and reply events update the
 * count and reach the CommentResponseListener. Calling setReplyComment switches the comment button
 * from commenting on the item to replying to a stored comment.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.ARTICLE_VOTE;
import cn.com.peltevel.fiberhome.http.request.Request009;
import cn.com.peltevel.fiberhome.http.response.Response010;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.activity.CommentListActivity;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import de.greenrobot.event.EventBus;

public class CommentToolBar extends FrameLayout {

    private View commentToolLayout;
    private TextView commentCountTV;
    private TextView zanCountTV;

    private String newsId;
    private String targetType;
    private int newsPosition;
    private CommentResponseListener responseListener;
    /**
     * Gates displayToolBar and dismissToolBar; while false, those calls do nothing and visibility
     * changes only through setToolBarEnable.
     */
    private boolean isEnable;

    private String userId;
    public static final int COMMENT_MODE_TOINFO = 1;
    public static final int COMMENT_MODE_TOCOMMENT = 2;
    /**
     * Chooses what the comment button does. No method here switches it back to COMMENT_MODE_TOINFO
     * once setReplyComment has run.
     */
    private int mode = COMMENT_MODE_TOINFO;

    /**
     * Reply target stored by setReplyComment and replayed by the comment button in reply mode.
     */
    private String replyId, replyName, commentId;
    private int rid, commentPosition;
    private boolean isNick;
    public int commentCount;//评论数量
    /**
     * Tracks the shown state for the delayed show and hide tasks. It starts true, so the first
     * displayToolBar call does nothing until a dismiss has run.
     */
    private boolean isShow = true;
    private Activity activity;
    /**
     * Last count passed to setZanCount; the article vote adds one to it instead of reading a count
     * from the server.
     */
    private int mZanCount = 0;

    public CommentToolBar(Context context) {
        super(context);
        init();
    }

    public CommentToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommentToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * newsPosition is the item's position in the caller's list; it travels in ZanEvent and in the
     * comment-list extras.
     */
    public void setNewsId(String newsId, int newsPosition) {
        this.newsId = newsId;
        this.newsPosition = newsPosition;
    }

    public void setTargetType(String type) {
        this.targetType = type;
    }

    public void setResponseListener(CommentResponseListener l) {
        this.responseListener = l;
    }

    public void setActivity(Activity activity) {
        this.activity=activity;
    }

    /**
     * Reads the user id once, so a login change after construction is not seen by this bar. It
     * then inflates the layout and wires the three click targets.
     */
    private void init() {
        userId = MyApplication.getApplication().getUserId_2();
        inflate(getContext(), R.layout.layout_comment_toolbar, this);
        commentToolLayout = findViewById(R.id.lay_comment_place_1);
        commentCountTV = (TextView) findViewById(R.id.comment_count);
        zanCountTV = (TextView) findViewById(R.id.zan_count);
        TextView btn = (TextView) findViewById(R.id.comment_btn);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In reply mode the stored reply fields are replayed on every tap; otherwise a
                // plain comment on the item is opened.
                if (mode == COMMENT_MODE_TOCOMMENT) {
                    replyComment(replyId, replyName, commentId, rid, commentPosition);
                } else {
                    showCommentArea();
                }
            }
        });
        zanCountTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selected state set by setZaned marks an existing like, so a second tap only
                // shows a toast. The message differs for type "4" (article) and other types.
                if (zanCountTV.isSelected()) {
                    if(targetType.equals("4")){
                        ToastUtil.showShort(getContext(), "已完成过对此文章的赞赏");
                    }else{
                        ToastUtil.showShort(getContext(), "已完成过对此资讯的赞赏");
                    }
                } else {
                    // Type "4" uses the article vote endpoint; every other type uses the news vote
                    // request.
                    if(targetType.equals("4")) {
                        sendZan4Acticle();
                    }else{
                        sendZan();
                    }
                }
            }
        });
        commentCountTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openMoreComment();
            }
        });
    }

    /**
     * Switches the bar and its divider to a transparent background and swaps the like icon to the
     * white selector. setBounds is required because setCompoundDrawables draws nothing without
     * bounds.
     */
    public void setTranslucentToolBar() {
        commentToolLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        findViewById(R.id.top_divider).setBackgroundColor(getResources().getColor(R.color.transparent));
        zanCountTV.setTextColor(getResources().getColor(R.color.zan_text_white_color));
        Drawable drawable = getResources().getDrawable(R.drawable.ic_zan_white_selector);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        zanCountTV.setCompoundDrawables(drawable, null, null, null);
        commentCountTV.setTextColor(getResources().getColor(R.color.pop_blue));
    }

    public void initLayoutWithoutZanOrComment(){
        commentCountTV.setVisibility(GONE);
        zanCountTV.setVisibility(GONE);
    }

    public void setNick(boolean isNick) {
        this.isNick = isNick;
    }

    public boolean isNick() {
        return isNick;
    }

    /**
     * Posts an APP010 vote for newsId with the current user. Only a non-null, parsed response with
     * code 0 marks the like, shows the server's voteCount and broadcasts a ZanEvent; any other
     * code shows the server message.
     */
    public void sendZan() {
        Request009 request009 = new Request009();
        request009.msgId = "APP010";
        request009.userId = userId;
        request009.objectId = newsId;
        String json = GsonUtils.toJson(request009);
        MyHttpUtils.post(true, false, activity, Servers.server_network_newsactivity, json, new MyHttpUtils.RequestCallback() {
            public void success(String result) {
                if (result != null) {
                    Response010 response = GsonUtils.fromJson(result, Response010.class);
                    if (response != null) {
                        if (response.code == 0) {
                            ToastUtil.showShort(getContext(), "谢谢赞赏");
                            setZaned(true);
                            setZanCount(response.resultMap.voteCount);
                            EventBus.getDefault().post(new Event.ZanEvent(newsPosition, newsId));
                        } else {
                            ToastUtil.showShort(activity, response.message);
                        }
                    }
                }
            }
        });
    }

    /**
     * Posts an article vote carrying only articleId. On code 0 the count shown is the local count
     * plus one, so it relies on setZanCount having been called with the real count first.
     */
    public void sendZan4Acticle() {
        ARTICLE_VOTE requestVote = new ARTICLE_VOTE();
        requestVote.articleId =newsId;
        String json = GsonUtils.toJson(requestVote);
        MyHttpUtils.post(true, false, activity, Servers.server_network_magazine, json, new MyHttpUtils.RequestCallback() {
            public void success(String result) {
                if (result != null) {
                    Response010 response = GsonUtils.fromJson(result, Response010.class);
                    if (response != null) {
                        if (response.code == 0) {
                            ToastUtil.showShort(getContext(), "谢谢赞赏");
                            setZaned(true);
                            setZanCount(mZanCount+1);
                            EventBus.getDefault().post(new Event.ZanEvent(newsPosition, newsId));
                        } else {
                            ToastUtil.showShort(activity, response.message);
                        }
                    }
                }
            }
        });
    }

    /**
     * Starts the comment list for this target, passing the id, type, user id and list position as
     * extras; it needs setActivity to have been called.
     */
    public void openMoreComment() {
        Bundle bundle = new Bundle();
        bundle.putString("targetId", newsId);
        bundle.putString("targetType", targetType);
        bundle.putString("userId", userId);
        bundle.putInt("position", newsPosition);
        Intent intent = new Intent(activity, CommentListActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Only stores the reply target and switches mode; the input opens when the comment button is
     * next tapped.
     */
    public void setReplyComment(String replyId, String replyName, String commentId, int rid, int position) {
        this.mode = COMMENT_MODE_TOCOMMENT;
        this.replyId = replyId;
        this.replyName = replyName;
        this.commentId = commentId;
        this.rid = rid;
        this.commentPosition = position;
    }

    public void replyComment(String replyId, String replyName, String commentId, int rid, int position) {
        CommentArea.reply(activity, isNick, newsId, targetType, replyId, replyName, commentId, rid, position);
    }

    public void showCommentArea() {
        CommentArea.comment(activity, isNick, newsId, targetType, newsPosition);
    }

    /**
     * Counts above 999 are capped in the label: 1000 shows "999+", while 999 shows "999".
     * mZanCount keeps the exact value.
     */
    public void setZanCount(int count) {
        mZanCount=count;
        if (count > 999) {
            zanCountTV.setText("999+");
        } else {
            zanCountTV.setText(count+"");
        }
    }

    /**
     * Same 999 cap as the like label. commentCount keeps the exact value, so later increments
     * start from the true number.
     */
    public void setCommentCount(int count) {
        this.commentCount=count;
        if (count > 999) {
            commentCountTV.setText("999+");
        } else {
            commentCountTV.setText(count+"");
        }
    }
    public void setZaned(boolean isZaned) {
        zanCountTV.setSelected(isZaned);
    }

    /**
     * Posting with a 10 ms delay and removing any pending copy first means repeated calls in quick
     * succession run the show task only once.
     */
    public void displayToolBar() {
        if (isEnable && !isShow) {
            removeCallbacks(showToolBarTask);
            postDelayed(showToolBarTask, 10L);//延迟显示
        }
    }

    /**
     * EventBus delivers events of this type on the main thread to methods with this name. A new
     * comment raises the local count by one before the listener sees it.
     */
    public void onEventMainThread(Event.CommentRespEvent event) {
        setCommentCount(commentCount+1);
        if (responseListener != null) {
            responseListener.onComment(event.comment);
        }
    }

    /**
     * Passes the event's replyId as the listener's commentId argument, next to the comment
     * position and the new reply.
     */
    public void onEventMainThread(Event.ReplyEvent event) {
        if (responseListener != null) {
            responseListener.onReply(event.commentPosition, event.replyId, event.newReply);
        }
    }

    /**
     * Sets isShow before showing, so displayToolBar stays idle until the next dismiss.
     */
    private Runnable showToolBarTask = new Runnable() {
        public void run() {
            isShow = true;
            setVisibility(View.VISIBLE);
        }
    };

    /**
     * Mirrors displayToolBar: it hides only when enabled and currently shown, and debounces by
     * removing any pending hide task.
     */
    public void dismissToolBar() {
        if (isEnable && isShow) {
            removeCallbacks(dismissToolBarTask);
            postDelayed(dismissToolBarTask, 10L);
        }
    }

    private Runnable dismissToolBarTask = new Runnable() {
        public void run() {
            setVisibility(View.GONE);
            isShow = false;
        }
    };


    @Override
    protected void onAttachedToWindow() {//加载时调用
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach limits event delivery to the time the
        // bar is in a window.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {//卸载时调用
        super.onDetachedFromWindow();
        unregisterEvent();
    }

    public void unregisterEvent() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sets visibility directly without touching isShow.
     */
    public void setToolBarEnable(boolean isEnable) {
        this.isEnable = isEnable;
        setVisibility(isEnable ? VISIBLE : GONE);
    }

    /**
     * Returns the inner layout's measured height, which is 0 before the first layout pass.
     */
    public int getToolBarHeight() {
        return commentToolLayout.getHeight();
    }

    /**
     * Callback for results arriving through EventBus: onComment for a new top-level comment and
     * onReply for a reply to an existing one.
     */
    public interface CommentResponseListener {
        public void onComment(Comment comment);

        public void onReply(int position, String commentId, CommentReply newReply);
    }
}
