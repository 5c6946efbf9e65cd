/*
 * Bottom tool bar for a news or article page, holding a comment input, a comment count and buttons
 * for favorite, share, font size and like. init inflates the layout and wires each button. Callers
 * then configure the bar through setters such as setActivity, setNewsId, setTargetType,
 * setFavorite, setReplyComment and the layout variants. Taps either post HTTP requests through
 * MyHttpUtils and update local flags and icons on success, or hand off to CommentArea,
 * CommentListActivity, FavoriteHelper or listeners. While attached to a window the view is
 * registered on EventBus, where comment and reply events are forwarded to the
 * CommentResponseListener.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.common.Font.FontSizeManager;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.ARTICLE_VOTE;
import cn.com.peltevel.fiberhome.http.request.Request009;
import cn.com.peltevel.fiberhome.http.response.Response010;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.activity.CommentListActivity;
import cn.com.peltevel.fiberhome.moudle.me.FontDialog;
import cn.com.peltevel.fiberhome.moudle.me.favorite.FavoriteHelper;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import de.greenrobot.event.EventBus;

public class NewCommentToolBar extends FrameLayout {
    private ImageView iv_collection, iv_share, iv_fonts, iv_zan, img_comment; // favorite, share, font choice, like
    private TextView commentCountTV;// comment count
    /**
     * Set by setReplyComment and used when the input is tapped in reply mode; commentId is also
     * the target that commentZan likes.
     */
    private String replyId, replyName, commentId;
    private RelativeLayout rl_comment_count;// comment count area
    private TextView tv_comment_content;// comment input
    private CommentResponseListener responseListener;
    public static final int COMMENT_MODE_TOINFO = 1;// clicking the input opens the comment area
    public static final int COMMENT_MODE_TOCOMMENT = 2;// clicking the input replies to a comment
    /**
     * Only setReplyComment switches this to COMMENT_MODE_TOCOMMENT, and nothing in this class
     * switches it back.
     */
    private int mode = COMMENT_MODE_TOINFO;
    private FontDialog fontDialog;
    /**
     * userId is read once in init, when the view is constructed, and is sent with like requests
     * and to the comment list.
     */
    private String newsId, userId, targetType;
    /**
     * position is the list position passed with like events, comment calls and the comment list;
     * rid is stored with a reply target.
     */
    private int rid, position;
    private Activity activity;
    /**
     * Gates displayToolBar and dismissToolBar; only setToolBarEnable changes it.
     */
    private boolean isEnable;
    private boolean isVote;// whether already liked
    private boolean isNick;// whether acting under a nickname
    /**
     * Tracks whether the show or dismiss task last left the bar visible; starts true, so the first
     * displayToolBar call does nothing.
     */
    private boolean isShow = true;
    private View commentToolLayout;
    /**
     * Local like count: sendZan replaces it with the server count, while sendZan4Acticle adds one
     * to it.
     */
    private int mZanCount = 0;
    /**
     * A non-null favId marks the item as a favorite; setCollection derives isCollection from it.
     */
    private String favId;// favorite ID
    private boolean isCollection;// whether already a favorite
    private int commentPosition;
    public LinearLayout comment_detail_lay;
    public LinearLayout lay_bottom_type_6;
    public Button btn_bottom_join;
    public Button btn_join_again;
    public Button btn_look_answered;
    public int commentCount;

    /**
     * Favorite payload from setFavorite; a null targetId makes clickFavorite take the removal
     * branch.
     */
    private int type;
    private String targetId;
    private String title;

    public interface OnClickZanListener {
        void callback();
    }

    public OnClickZanListener onClickZanListener;

    public NewCommentToolBar(Context context) {
        super(context);
        init();
    }

    public NewCommentToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewCommentToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setNewsId(String newsId, int position) {
        this.newsId = newsId;
        this.position = position;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public void setResponseListener(CommentResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Inflates the layout and wires up the tool bar views.
     */
    private void init() {
        userId = MyApplication.getApplication().getUserId_2();
        // Inflating with this as the root attaches the layout's children under this FrameLayout,
        // which is why the findViewById calls below can find them.
        inflate(getContext(), R.layout.layout_new_comment_toolbar, this);
        commentToolLayout = findViewById(R.id.lay_comment_place_1);
        rl_comment_count = (RelativeLayout) findViewById(R.id.rl_comment_count);
        img_comment = (ImageView) findViewById(R.id.img_comment);
        commentCountTV = (TextView) findViewById(R.id.comment_count);
        iv_collection = (ImageView) findViewById(R.id.iv_collection);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_zan = (ImageView) findViewById(R.id.iv_zan);
        iv_fonts = (ImageView) findViewById(R.id.iv_fonts);
        tv_comment_content = (TextView) findViewById(R.id.comment_btn);
        tv_comment_content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In reply mode the stored reply target from setReplyComment is used; otherwise
                // the tap starts a top-level comment on the news item.
                if (mode == COMMENT_MODE_TOCOMMENT) {
                    replyComment(replyId, replyName, commentId, rid, commentPosition);
                } else {
                    showCommentArea();
                }
            }
        });
        iv_collection.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickFavorite();
            }
        });
        iv_share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing is handled entirely by the listener; without one the tap does nothing.
                if (onShareListener != null) {
                    onShareListener.callback();
                }
            }
        });
        iv_fonts.setOnClickListener(new OnClickListener() { // font choice
            @Override
            public void onClick(View v) {
                // fontDialog exists only after setFontDialog, so before that call the font button
                // does nothing.
                if (fontDialog != null) {
                    fontDialog.show();
                }
            }
        });
        rl_comment_count.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openMoreComment();
            }
        });
        iv_zan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                commentZan();
            }
        });
        // These public views are looked up here but not wired; callers reach the fields directly.
        comment_detail_lay = (LinearLayout) findViewById(R.id.comment_detail_lay);
        lay_bottom_type_6 = (LinearLayout) findViewById(R.id.lay_bottom_type_6);
        btn_bottom_join = (Button) findViewById(R.id.btn_bottom_join);
        btn_join_again = (Button) findViewById(R.id.btn_join_again);
        btn_look_answered = (Button) findViewById(R.id.btn_look_answered);
    }

    /**
     * Switches to a see-through style: transparent background and divider, the white like
     * selector, and blue count text.
     */
    public void setTranslucentToolBar() {
        commentToolLayout
                .setBackgroundColor(getResources().getColor(R.color.transparent));
        findViewById(R.id.top_divider).setBackgroundColor(getResources().getColor(R.color.transparent));
        Drawable drawable = getResources().getDrawable(R.drawable.ic_zan_white_selector);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        iv_zan.setImageDrawable(drawable);
        commentCountTV.setTextColor(getResources().getColor(R.color.pop_blue));
    }

    /**
     * Hides the count area, favorite, share and font buttons and leaves the comment input; it
     * differs from initLayoutWithoutZan only in not forcing the like button visible.
     */
    public void initLayoutWithoutZanOrComment() {
        rl_comment_count.setVisibility(GONE);
        iv_collection.setVisibility(GONE);
        iv_share.setVisibility(GONE);
        iv_fonts.setVisibility(GONE);
    }

    public void initLayoutWithoutZan() {
        rl_comment_count.setVisibility(GONE);
        iv_collection.setVisibility(GONE);
        iv_share.setVisibility(GONE);
        iv_fonts.setVisibility(GONE);
        iv_zan.setVisibility(View.VISIBLE);
    }

    public void hideShare() {
        iv_share.setVisibility(GONE);
    }

    /**
     * Magazine mode hides favorite and share and shows the like button; the count area and font
     * button keep their state.
     */
    public void initMagazine() {

        iv_collection.setVisibility(GONE);
        iv_share.setVisibility(GONE);
        iv_zan.setVisibility(View.VISIBLE);
    }

    public void setNick(boolean isNick) {
        this.isNick = isNick;
    }

    /**
     * Whether the user acts under a nickname.
     */
    public boolean isNick() {
        return isNick;
    }

    /**
     * Likes the news item.
     */
    public void sendZan() {
        // The request carries a fixed msgId, the current user and the news id as the liked object.
        Request009 request = new Request009();
        request.msgId = "APP010";
        request.userId = userId;
        request.objectId = newsId;
        String requestStr = GsonUtils.toJson(request);
        MyHttpUtils.post(true, false, activity, Servers.server_network_newsactivity,
                requestStr, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                // A null result or an unparsable response does nothing; a nonzero code shows the
                // server's message instead.
                if (result != null) {
                    Response010 response = GsonUtils.fromJson(result, Response010.class);
                    if (response != null) {
                        if (response.code == 0) {
                            ToastUtil.showShort(getContext(), "\u8c22\u8c22\u8d5e\u8d4f");
                            // setZaned only records the flag; the like icon keeps its current
                            // image.
                            setZaned(true);
                            // The count comes from the server's voteCount, and the ZanEvent
                            // carries position and newsId so other EventBus subscribers can update
                            // the same item.
                            setZanCount(response.resultMap.voteCount);
                            EventBus.getDefault().post(new Event.ZanEvent(position, newsId));
                        } else {
                            ToastUtil.showShort(activity, response.message);
                        }
                    }
                }

            }
        });
    }

    /**
     * Article variant: sends only the article id to the magazine server, and on success adds one
     * to the local count instead of reading it from the response, so 4 becomes 5.
     */
    public void sendZan4Acticle() {
        ARTICLE_VOTE request = new ARTICLE_VOTE();
        request.articleId = newsId;
        String requestStr = GsonUtils.toJson(request);
        MyHttpUtils.post(true, false, activity, Servers.server_network_magazine,
                requestStr, new MyHttpUtils.RequestCallback() {
                    @Override
                    public void success(String result) {
                        if (result != null) {
                            Response010 response = GsonUtils.fromJson(result, Response010.class);
                            if (response != null) {
                                if (response.code == 0) {
                                    ToastUtil.showShort(getContext(), "\u8c22\u8c22\u8d5e\u8d4f");
                                    setZaned(true);
                                    setZanCount(mZanCount + 1);
                                    EventBus.getDefault().post(new Event.ZanEvent(position, newsId));
                                } else {
                                    ToastUtil.showShort(activity, response.message);
                                }
                            }
                        }

                    }
                });
    }

    /**
     * Likes the comment.
     */
    private void commentZan() {
        // A like already recorded only shows a toast. Otherwise, on success the icon turns red,
        // isVote is set so a second tap is blocked, and the listener runs.
        if (isVote) {
            ToastUtil.showShort(getContext(), "\u60a8\u5df2\u7ecf\u8d5e\u8d4f\u8fc7\u4e86");
        } else {
            CommentClickZanUtils.click(getContext(), commentId, new CommentClickZanUtils.OnClickZanCallback() {
                @Override
                public void onSuccess() {
                    iv_zan.setImageResource(R.drawable.ic_zan_red_bigger);
                    isVote = true;
                    if (onClickZanListener != null) {
                        onClickZanListener.callback();
                    }
                }
            });
        }
    }

    /**
     * Unlike setZaned, this updates both the flag and the icon.
     */
    public void setVote(boolean isVote) {
        this.isVote = isVote;
        if (isVote) {
            iv_zan.setImageResource(R.drawable.ic_zan_red_bigger);
        } else {
            iv_zan.setImageResource(R.drawable.ic_zan_nor_bigger);
        }
    }

    /**
     * Opens the comment list.
     */
    public void openMoreComment() {
        // The bundle keys are read by CommentListActivity; newsId is sent as targetId. activity
        // must be set first, since it builds the Intent and starts the screen.
        Bundle bundle = new Bundle();
        bundle.putString("targetId", newsId);
        bundle.putString("targetType", targetType);
        bundle.putString("userId", userId);
        bundle.putInt("position", position);
        Intent it = new Intent(activity, CommentListActivity.class);
        it.putExtras(bundle);
        activity.startActivity(it);
    }


    /**
     * Only stores the reply target and switches the mode; the reply opens on the next tap of the
     * input.
     */
    public void setReplyComment(String replyId, String replyName, String commentId,
                                int rid, int commentPosition) {
        this.mode = COMMENT_MODE_TOCOMMENT;
        this.replyId = replyId;
        this.replyName = replyName;
        this.commentId = commentId;
        this.rid = rid;
        this.commentPosition = commentPosition;
    }


    /**
     * @param replyId
     * @param replyName
     * @param commentId
     * @param commentPosition position of the comment item, passed on with the reply event
     */
    public void replyComment(String replyId, String replyName, String commentId,
                             long rid, int commentPosition) {
        // The int rid stored by setReplyComment is widened to long here.
        CommentArea.reply(activity, isNick, newsId, targetType, replyId, replyName,
                commentId, rid, commentPosition);
    }

    /**
     * Shows the comment area.
     */
    public void showCommentArea() {
        CommentArea.comment(activity, isNick, newsId, targetType, position);
    }

    public void setTexthint(String content) {
        tv_comment_content.setText(content);
    }

    public void setZanCount(int count) {
        mZanCount = count;
    }

    /**
     * For example, 1000 shows "999+", and 0 or a negative count hides the text. commentCount keeps
     * the raw value, so later increments stay exact past 999.
     */
    public void setCommentCount(int count) {
        commentCount = count;
        if (count > 999) {
            commentCountTV.setText("999+");
        } else {
            commentCountTV.setText(count + "");
        }

        if (count < 1) {
            commentCountTV.setVisibility(GONE);
        } else {
            commentCountTV.setVisibility(VISIBLE);
        }

    }

    public void setZaned(boolean isZaned) {
        isVote = isZaned;
    }

    /**
     * Passing null marks the item as not a favorite and resets the icon.
     */
    public void setCollection(String favId) {
        this.favId = favId;
        isCollection = (favId != null);
        if (isCollection) {
            iv_collection.setImageResource(R.drawable.shoucang_selected);
        } else {
            iv_collection.setImageResource(R.drawable.shoucang_default);
        }
    }

    /**
     * Shows only when enabled and currently hidden. Removing any pending show task before posting
     * means rapid calls run it once, about 10 ms later.
     */
    public void displayToolBar() {
        if (isEnable && !isShow) {
            removeCallbacks(showToolBarTask);
            postDelayed(showToolBarTask, 10);
        }
    }

    /**
     * Delivered by EventBus on the main thread. The new count is taken from commentCount, not from
     * the displayed text, so it stays right above 999.
     */
    public void onEventMainThread(Event.CommentRespEvent commentRespEvent) {
        setCommentCount(commentCount + 1);
        if (responseListener != null) {
            responseListener.onComment(commentRespEvent.comment);
        }
    }

    /**
     * Replies are only forwarded; the comment count is left unchanged.
     */
    public void onEventMainThread(Event.ReplyEvent replyEvent) {
        if (responseListener != null) {
            responseListener.onReply(replyEvent.commentPosition, replyEvent.replyId, replyEvent.newReply);
        }
    }

    private Runnable showToolBarTask = new Runnable() {
        @Override
        public void run() {
            isShow = true;
            setVisibility(View.VISIBLE);
        }
    };

    /**
     * Mirrors displayToolBar: hides only when enabled and currently shown, with the pending task
     * replaced.
     */
    public void dismissToolBar() {
        if (isEnable && isShow) {
            removeCallbacks(dismissToolBarTask);
            postDelayed(dismissToolBarTask, 10);
        }
    }

    /**
     * Hides the comment input and shows the comment detail layout.
     */
    public void setCommentDetail() {
        tv_comment_content.setVisibility(GONE);
        comment_detail_lay.setVisibility(View.VISIBLE);
    }

    /**
     * Disables the count area and its icon; the comment input stays active.
     */
    public void setCommentNotEnable() {
        rl_comment_count.setEnabled(false);
        img_comment.setEnabled(false);
    }

    public void setShareNotEnable() {
        iv_share.setEnabled(false);
    }

    private Runnable dismissToolBarTask = new Runnable() {
        @Override
        public void run() {
            // isShow is cleared only once the task actually runs, so displayToolBar sees the bar
            // as hidden only after that.
            setVisibility(View.GONE);
            isShow = false;
        }
    };


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is tied to the window: attach registers, detach unregisters, so events
        // reach the bar only while it is on screen.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterEvent();
    }


    /**
     * Public so a caller can stop event delivery before the view detaches.
     */
    public void unregisterEvent() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sets visibility directly without touching isShow or the pending show and dismiss tasks.
     */
    public void setToolBarEnable(boolean isEnable) {
        this.isEnable = isEnable;
        setVisibility(isEnable ? View.VISIBLE : View.GONE);
    }


    /**
     * Height of the inner bar layout, which is 0 until the view has been laid out.
     */
    public int getToolBarHeight() {
        return commentToolLayout.getHeight();
    }

    public void setFavorite(int type, String targetId, String title) {
        this.type = type;
        this.targetId = targetId;
        this.title = title;
    }


    /**
     * Shows the font button and creates the font choice dialog.
     *
     * @param callBack
     */
    public void setFontDialog(FontSizeManager.SizeChangeCb callBack) {
        // Builds the dialog with the stored activity, so setActivity must be called first.
        iv_fonts.setVisibility(VISIBLE);
        fontDialog = new FontDialog(activity);
        fontDialog.setFontCallBack(callBack);
    }

    /**
     * Adds or removes the favorite.
     */
    private void clickFavorite() {
        // Removal is chosen when the item is already a favorite or no targetId is set; without a
        // favId nothing is sent.
        if (isCollection || targetId == null) {// remove favorite
            if (favId != null) {
                // The context is cast to BaseActivity, so the bar must sit in a BaseActivity.
                FavoriteHelper.deleteFavorite(false, (BaseActivity) getContext(), true, favId, new FavoriteHelper.FavoriteCallBack() {
                    @Override
                    public void onSuccess(String id) {
                        ToastUtil.showShort(getContext(), "\u6536\u85cf\u53d6\u6d88\u6210\u529f");
                        favId = null;
                        iv_collection.setImageResource(R.drawable.shoucang_default);
                        isCollection = false;
                    }

                    @Override
                    public void onFailed() {
                    }
                });
            }
        } else {// add favorite
            // On success the returned id is kept so a later tap can remove the favorite; failures
            // leave the state unchanged.
            FavoriteHelper.setFavorite(type, targetId, title, new FavoriteHelper.FavoriteCallBack() {
                @Override
                public void onSuccess(String id) {
                    FavoriteHelper.showFavoriteSuccess((BaseActivity) NewCommentToolBar.this.getContext());
                    favId = id;
                    iv_collection.setImageResource(R.drawable.shoucang_selected);
                    isCollection = true;
                    favoriteAnima();
                }

                @Override
                public void onFailed() {

                }
            });
        }
    }

    /**
     * Favorite animation.
     */
    private void favoriteAnima() {
        // Shrinks the icon from 110% to 100% around its centre over 500 ms, speeding up towards
        // the end.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.1f, 1f,
                1.1f, 1f,
                ScaleAnimation.RELATIVE_TO_SELF,
                0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setInterpolator(new AccelerateInterpolator());
        scaleAnimation.setDuration(500);
        iv_collection.startAnimation(scaleAnimation);
    }

    /**
     * Receives comment and reply events caught by this bar so the host can update its list.
     */
    public interface CommentResponseListener {
        void onComment(Comment comment);

        void onReply(int position, String replyId, CommentReply newReply);
    }

    public interface OnShareListener {
        void callback();
    }

    public OnShareListener onShareListener;

    public void setOnShareListener(OnShareListener onShareListener) {
        this.onShareListener = onShareListener;
    }

    public void setOnClickZanListener(OnClickZanListener onClickZanListener) {
        this.onClickZanListener = onClickZanListener;
    }
}
