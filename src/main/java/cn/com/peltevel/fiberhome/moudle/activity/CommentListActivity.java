/*
 * Shows the comments on one item, chosen by the targetId and targetType extras, as a paged,
 * pull-to-refresh list where users can reply, like, copy, report and delete. Each Request040 page
 * goes into three shared lists: list1 is what the adapter draws, and on the first page it is
 * rebuilt from listWonderfull (commentType 1), a separator row (commentType -1) and listNormal
 * (commentType 0). Later pages are appended to list1 only. New comments and replies come back from
 * NewCommentToolBar through onComment and onReply, and EventBus events either reload the list or
 * swap in updated comments. initView must read the extras and build the views before initData
 * sends the first request.
 */
package cn.com.peltevel.fiberhome.moudle.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.Font.FontSizeManager;
import cn.com.peltevel.fiberhome.common.view.TitleView;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request008;
import cn.com.peltevel.fiberhome.http.request.Request040;
import cn.com.peltevel.fiberhome.http.request.Request060;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.http.response.Response040;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.activity.detail.ActivityDetailInfoActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.comment.Comment;
import cn.com.peltevel.fiberhome.moudle.mainpage.comment.CommentClickZanUtils;
import cn.com.peltevel.fiberhome.moudle.mainpage.comment.CommentReply;
import cn.com.peltevel.fiberhome.moudle.mainpage.comment.CommentReplyName;
import cn.com.peltevel.fiberhome.moudle.mainpage.comment.NewCommentToolBar;
import cn.com.peltevel.fiberhome.moudle.mainpage.infodetail.InfoDetailsActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.moudle.tipoff.TipoffTypeActivity;
import cn.com.peltevel.fiberhome.moudle.zixun.PhotoActivity222;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.ClipboardUtil;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.DensityUtils;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.view.avatar.AvatarTextImageView;
import cn.com.peltevel.opensource.view.refresh.RefreshListView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Implements the toolbar's response listener so a comment or reply posted from the bottom bar can
 * be inserted into list1 without reloading the page.
 */
public class CommentListActivity extends BaseActivity implements NewCommentToolBar.CommentResponseListener {

    public final static int step_upload_pic = 0x000001c8;
    public final static int step_do_comment = 0x000001c9;

    /**
     * Each row builds this many image views once, so a comment shows at most its first three
     * picture URLs.
     */
    private final static int PIC_COUNT = 3;

    /**
     * NORMAL_ENTER_TYPE splits comments into featured and normal sections. PRIVATE_ENTER_TYPE
     * lists them in server order, hides the section label and adds a title action that opens the
     * commented item.
     */
    public static int NORMAL_ENTER_TYPE = 0;  //默认 进入评论
    public static int PRIVATE_ENTER_TYPE = 1;  //查看我的 评论

    /**
     * Offset sent as the request index. 0 means the first page, which clears and rebuilds the
     * lists; refresh, the refresh event and load-more set it before each request.
     */
    private int index;

    private String targetId = "";
    private String targetType = "";
    /**
     * The viewing user's id. Rows whose userId matches it get delete controls instead of report,
     * and it is sent with every delete request.
     */
    private String userId = "";
    private String commentPicUrl;

    /**
     * Starts from the "isNick" extra, is overwritten by every list response, and is passed to the
     * toolbar and to each row's reply layout.
     */
    private boolean mIsNick = false;
    private RefreshListView mListView;
    /**
     * Backing list of the adapter. Every row index used for clicks, replies, deletion and
     * selection is an index into this list, which is the list view position minus one.
     */
    private final List<Comment> list1 = new ArrayList<>();
    /**
     * Featured comments (commentType 1) from the first page. Its size fixes where the separator
     * and the normal section begin in list1.
     */
    private final List<Comment> listWonderfull = new ArrayList<>();
    /**
     * Normal comments (commentType 0) from the first page. When featured comments exist, its
     * element 0 is the separator row.
     */
    private final List<Comment> listNormal = new ArrayList<>();

    private View emptyview;
    private MCommentAdapter mCommentAdapter;
    private NewCommentToolBar layComment;
    /**
     * Optional id of a comment to scroll to. isPosition makes that scroll happen once, after the
     * first response that carries rows.
     */
    private String commentId;
    /**
     * Raw "position" extra, -1 when absent, handed to the toolbar together with the target id.
     */
    private int position;
    private boolean isPosition = true;
    /**
     * Section label above the list. The scroll listener switches it between "精彩评论" and "普通评论"
     * while featured comments exist.
     */
    private TextView tv_wonderfull;
    private int enterType;
    private TitleView titleView;

    /**
     * Sends the title bar's back arrow through onBackPressed, so it sets the same result code as
     * the system back key.
     */
    public View.OnClickListener onBackClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    public String getUserId_2() {
        return userId;
    }

    public NewCommentToolBar getLayComment() {
        return layComment;
    }

    /**
     * setRegisterEvent(true) is switched on here along with the layout id. The onEventMainThread
     * handlers below are the EventBus callbacks this activity receives.
     */
    @Override
    protected int setContentViewResId() {
        setRegisterEvent(true);
        return R.layout.activity_comment_list;
    }

    /**
     * Reloads with the stored targetId, targetType and index. The new intent's extras are not
     * read, so the same target is shown again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        requestCommentList(false, targetId, targetType, index);
    }

    @Override
    public void hideSoftInputFromWindow() {
        // Hides the keyboard only when some view has focus, because the window token is taken from
        // the focused view.
        if (CommentListActivity.this.getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(CommentListActivity.this.getCurrentFocus()
                                    .getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void initView() {
        // Returning false leaves the touch to the children; only ACTION_UP is used, to drop the
        // keyboard when the user lifts a finger on the content.
        findViewById(R.id.lay_content_wrapper).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        hideSoftInputFromWindow();
                        break;
                }
                return false;
            }
        });

        // Reads the target, the viewer and optional positioning hints. enterType defaults to 0
        // (NORMAL_ENTER_TYPE) and position to -1.
        Bundle bundle = getIntent().getExtras();
        userId = bundle.getString("userId");
        targetId = bundle.getString("targetId");
        targetType = bundle.getString("targetType");
        commentId = bundle.getString("commentId");
        position = bundle.getInt("position", -1);
        enterType = bundle.getInt("enterType", 0);
        // Without both a target id and a type there is nothing to load, so the error is logged and
        // the activity finishes before any view below is set up.
        if (TextUtils.isEmpty(targetId) || TextUtils.isEmpty(targetType)) {
            LogUtil.e("没有设置评论对应的类型或ID（资讯 或者 活动）");
            finish();
        } else {
            titleView = (TitleView) findViewById(R.id.titleView);
            titleView.setBackgroundColor(Color.WHITE);
            titleView.getTitleView().setTextColor(0xFF333333);
            titleView.setLeftDrawableMenu(this, R.drawable.arrow_back, 9, 17, onBackClickListener);

            emptyview = findViewById(R.id.emptyview);

            // The toolbar needs the activity, target and listener before displayToolBar. Posted
            // comments and replies then come back through onComment and onReply.
            layComment = (NewCommentToolBar) findViewById(R.id.lay_comment);
            layComment.initLayoutWithoutZanOrComment();
            layComment.setActivity(CommentListActivity.this);
            layComment.setNewsId(targetId, position);
            layComment.setTargetType(targetType);
            layComment.setResponseListener(CommentListActivity.this);
            layComment.displayToolBar();
            mIsNick = bundle.getBoolean("isNick", false);
            layComment.setNick(mIsNick);
            // When the caller asks for it, the comment input opens as soon as the screen appears.
            boolean showCommentArea = bundle.getBoolean("showCommentArea", false);
            if (showCommentArea) {
                layComment.showCommentArea();
            }

            mListView = (RefreshListView) findViewById(R.id.comment_list2);
            mListView.setLoadEndText("无更多评论");
            mListView.setLoadEndTextColor(0xFF787878);
            mListView.setCanRefresh(true);
            // Pull-to-refresh resets the offset to 0, so the response handler clears all three
            // lists and rebuilds them from the first page.
            mListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    index = 0;
                    requestCommentList(false, targetId, targetType, index);
                }
            });
            mListView.setCanLoadMore(true);
            // Example: 2 featured comments, the separator and 18 normal ones make 21 rows in
            // list1, so the next request uses offset 20. Without featured comments there is no
            // separator and the full size is used.
            mListView.setOnLoadListener(new RefreshListView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // The next page offset is the number of server comments already in list1:
                    // the separator row, kept at the head of listNormal, is not counted.
                    index = listNormal.size() > 0 && listNormal.get(0).commentType == -1
                            ? list1.size() - 1 : list1.size();
                    requestCommentList(false, targetId, targetType, index);
                }
            });

            // The adapter reads list1 directly, so every change to that list must be followed by
            // notifyDataSetChanged.
            mListView.setAdapter(mCommentAdapter = new MCommentAdapter(this, layComment));

            tv_wonderfull = (TextView) findViewById(R.id.tv_wonderfull);
            // The title action opens InfoDetailsActivity with "newsId" when targetType is "2", and
            // ActivityDetailInfoActivity with "activityId" when it is "1". Any other type leaves
            // the tap without effect.
            if (enterType == PRIVATE_ENTER_TYPE) {
                titleView.addRightText(this, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (targetType.equals("2")) {
                            Intent intent = new Intent(CommentListActivity.this, InfoDetailsActivity.class);
                            intent.putExtra("newsId", targetId);
                            startActivity(intent);
                        } else if (targetType.equals("1")) {
                            Intent intent = new Intent(CommentListActivity.this, ActivityDetailInfoActivity.class);
                            intent.putExtra("activityId", targetId);
                            startActivity(intent);
                        }
                    }
                }, "进入原文");
                titleView.getTextRight().setTextColor(0xFF333333);
            }

        }
    }

    @Override
    protected void initData() {
        // The first page is requested with offset 0. The loading view stays until the callback's
        // onFinish hides it.
        requestCommentList(true, targetId, targetType, index);
        // List view positions are list1 indexes plus one. With 3 featured comments the separator
        // sits at position 4, so the label reads "普通评论" once firstVisibleItem is 5 or more. The
        // label is left alone when there are no featured comments.
        mListView.setOnScrollListener(new RefreshListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (listWonderfull.size() > 0) {
                    if (firstVisibleItem > listWonderfull.size() + 1) {
                        tv_wonderfull.setText("普通评论");
                    } else {
                        tv_wonderfull.setText("精彩评论");

                    }
                }
            }
        });
        // Position 0 belongs to the list view's header, so positions are shifted down by one to
        // index list1. Separator (-1) and placeholder (-2) rows ignore taps; any other row starts
        // a reply to that comment through the toolbar.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    --position;
                    Comment comment = list1.get(position);
                    if (comment.commentType == -1 || comment.commentType == -2) {

                    } else {
                        layComment.replyComment(String.valueOf(comment.userId), comment.name, String.valueOf(comment.id), -1, position);
                    }
                }
            }
        });
        // Uses the row's cached ViewHolder to anchor the operation popup on the comment text.
        // Returning true consumes the long press so the item click does not also fire.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    --position;
                    Comment replyCommit = list1.get(position);
                    MCommentAdapter.ViewHolder vh = (MCommentAdapter.ViewHolder) view.getTag();
                    if (vh != null) {
                        if (replyCommit.commentType == -1 || replyCommit.commentType == -2) {

                        } else {
                            mCommentAdapter.showOperationPop(vh.comment_content, vh.comment_content, replyCommit, position);
                        }
                    }
                }

                return true;
            }
        });
    }

    /**
     * Selects the first row whose id, as text, equals commentId. The selection is posted to run
     * after the pending data change is laid out, and the +1 skips the header row. Callers check
     * that commentId is not empty.
     */
    private void showSelectComment() {

        for (int i = 0; i < list1.size(); i++) {
            Comment commentList = list1.get(i);
            final int psition = i;
            if (commentId.equals(commentList.id + "") ) {
                mListView.post(new Runnable() {
                    @Override
                    public void run() {
                        mListView.requestFocusFromTouch();
                        mListView.setSelection(psition + 1);
                    }
                });

                break;
            }

        }

    }

    /**
     * Builds an APP040 page request with the offset as a string and parses the reply with Gson.
     * The callbacks mutate the shared lists and the list view state.
     */
    public void requestCommentList(boolean useCache, String targetId, String targetType, final int index) {

        Request040 request = new Request040();
        request.index = index + "";
        request.msgId = "APP040";
        request.targetId = targetId;
        request.targetType = targetType;
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network);
        yqNetWork.postRequest(request, new YQNetCallBack<Response040>() {
            @Override
            public void onSuccess(Response040 result) {
                // The nickname flag follows the latest response so the toolbar and reply rows use
                // the current value.
                mIsNick = result.resultMap.isNick;
                layComment.setNick(mIsNick);
                // With a count of zero on a later page the existing rows are kept. On the first
                // page the lists are rebuilt through sortList so the separator and header text
                // stay consistent.
                if (result.resultMap.count == 0) {
                    // A zero count stops load-more whatever page was asked for.
                    mListView.setCanLoadMore(false);
                    if (index == 0) {
                        listWonderfull.clear();
                        listNormal.clear();
                        list1.clear();
                        sortList(result.resultMap.objList);
                    }
                    mCommentAdapter.notifyDataSetChanged();
                } else {
                    // The first page replaces everything; a later page's objList goes straight
                    // onto the end of list1, after the normal comments, without entering
                    // listWonderfull or listNormal.
                    if (index == 0) {
                        listWonderfull.clear();
                        listNormal.clear();
                        list1.clear();
                        if (result.resultMap.objList != null) {
                            sortList(result.resultMap.objList);
                            mCommentAdapter.notifyDataSetChanged();
                            // Jumping to commentId is tried once, on the first response with rows,
                            // whether that row is found or not.
                            if (!TextUtils.isEmpty(commentId) && isPosition) {
                                showSelectComment();
                                isPosition = false;
                            }

                        }
                    } else {
                        if (result.resultMap.objList != null) {
                            list1.addAll(result.resultMap.objList);
                            mCommentAdapter.notifyDataSetChanged();
                            if (!TextUtils.isEmpty(commentId) && isPosition) {
                                showSelectComment();
                                isPosition = false;
                            }
                        }

                    }
                    // A page of exactly 20 rows is taken to mean more may follow. For example, 20
                    // rows keep load-more on and 13 rows turn it off.
                    if (result.resultMap.objList != null && result.resultMap.objList.size() == 20) {
                        mListView.setCanLoadMore(true);
                    } else {
                        mListView.setCanLoadMore(false);
                    }
                }

            }

            @Override
            public Response040 parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, Response040.class);
            }

            // Only code 404 changes the screen here, by showing the empty view when list1 has no
            // rows. Other codes are handled by the base callback alone.
            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                if (code == 404) {
                    if (list1.size() == 0) {
                        emptyview.setVisibility(View.VISIBLE);
                    } else {
                        emptyview.setVisibility(View.GONE);
                    }
                }

            }

            // Hides the first-load indicator and closes both the refresh and the load-more
            // spinners, whichever of them started this request.
            @Override
            public void onFinish() {
                findViewById(R.id.loadingView).setVisibility(View.GONE);
                mListView.onRefreshComplete();
                mListView.onLoadMoreComplete();
            }
        });
    }

    /**
     * Sets result code 400 with an empty intent before finishing, so a caller started for result
     * can tell the comment screen was left.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        setResult(400, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The toolbar reports a reply posted to the comment at list1 index currentPosition. The reply
     * list is created on first use and the reply is shown without a reload.
     */
    @Override
    public void onReply(int currentPosition, String replyId, CommentReply reply) {

        if (list1.get(currentPosition).replyList == null) {
            list1.get(currentPosition).replyList = new ArrayList<>();
        }
        List<CommentReply> selectedCommentReplyList = list1.get(currentPosition).replyList;
        selectedCommentReplyList.add(reply);
        mCommentAdapter.notifyDataSetChanged();
    }

    /**
     * Places a new comment at the top of the normal section. Example: with 2 featured comments the
     * separator is at index 2 and the comment goes to 3. If no normal rows exist yet, the
     * separator is created and appended first. With no featured comments the comment goes to index
     * 0.
     */
    @Override
    public void onComment(Comment comment) {
        if (listWonderfull.size() > 0) {
            if(listNormal.size()<1) {
                Comment comment1 = new Comment();
                comment1.commentType=-1;
                listNormal.add(comment1);
                list1.addAll(listNormal);
            }
            list1.add(listWonderfull.size() + 1, comment);

        } else {
            list1.add(0, comment);
        }
        mCommentAdapter.notifyDataSetChanged();
        mListView.smoothScrollToPosition(0);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Another screen asked for a reload, so the first page is fetched again and the lists rebuilt.
     */
    public void onEventMainThread(Event.RefreshCommentEvent event) {
        index = 0;
        requestCommentList(true, targetId, targetType, index);
    }

    /**
     * Replaces each list1 row whose id equals the event comment's id with the event's object, then
     * redraws.
     */
    public void onEventMainThread(Event.CommentUpdateEvent event) {
        Comment c = event.comment;
        for (int i = 0; i < list1.size(); i++) {
            if (list1.get(i).id == c.id) {
                list1.set(i, c);
            }
        }
        mCommentAdapter.notifyDataSetChanged();
    }

    /**
     * Tracks only showInputMethod and hideInputMethod calls, not hides done by
     * hideSoftInputFromWindow or by the system.
     */
    private boolean isInputMethodShown = false;

    /**
     * SHOW_FORCED asks the input method to show even though the user did not open it directly, and
     * the flag is set right after the request.
     */
    public void showInputMethod(View focusView) {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(focusView, InputMethodManager.SHOW_FORCED);
        isInputMethodShown = true;
    }

    public boolean isInputMethodShown() {
        return isInputMethodShown;
    }

    /**
     * Uses the decor view's window token. When there is no decor view or token yet, nothing is
     * hidden and the flag keeps its value.
     */
    public void hideInputMethod() {
        View view = getWindow().peekDecorView();
        if (view != null && view.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            isInputMethodShown = false;
        }
    }

    /**
     * Sends an APP060 report for the given comment and report reason, with a loading dialog shown
     * until the request finishes. Only success gives feedback, as a toast.
     */
    public void requestToReport(int commentId, int reportId) {
        Request060 req = new Request060();
        req.msgId = "APP060";
        req.commentId = commentId;
        req.reportId = reportId;
        showLoadingDialog("举报中");
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network);
        yqNetWork.postRequest(req, new YQNetCallBack<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse result) {
                ToastUtil.showShort(CommentListActivity.this.context, "举报成功");
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Draws three row kinds from one layout by switching visibilities: the separator, the
     * featured-empty placeholder and a full comment. It reads the outer activity's lists and
     * fields directly.
     */
    public class MCommentAdapter extends BaseAdapter {
        private Context context;
        private NewCommentToolBar layComment;

        public MCommentAdapter(Context context, NewCommentToolBar layComment) {
            this.layComment = layComment;
            this.context = context;
        }

        @Override
        public int getCount() {
            // The null checks are defensive, since list1 is final and set on construction.
            return list1 == null ? 0 : list1.size();
        }

        @Override
        public Object getItem(int position) {
            return list1 == null ? null : list1.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions; they are not stable across inserts or deletes.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            final Comment comment = (Comment) getItem(position);

            // A new row builds three 60dp image views once. Views j=0 and j=1 get a 12dp right
            // margin and the last gets none, so the strip has no trailing gap.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_comment_item, parent, false);
                viewHolder.ll_layout = (LinearLayout) convertView.findViewById(R.id.ll_layout);
                viewHolder.wonderfull_empty = (LinearLayout) convertView.findViewById(R.id.wonderfull_empty);
                viewHolder.tv_normal = (TextView) convertView.findViewById(R.id.tv_normal);
                viewHolder.zan_count = (TextView) convertView.findViewById(R.id.zan_count);
                viewHolder.comment_time = (TextView) convertView.findViewById(R.id.comment_time);
                viewHolder.comment_content = (TextView) convertView.findViewById(R.id.comment_content);
                viewHolder.comment_item_iv = (AvatarTextImageView) convertView.findViewById(R.id.comment_item_iv);
                viewHolder.name_layout = (CommentReplyName) convertView.findViewById(R.id.name_layout);
                viewHolder.comment_delete = (TextView) convertView.findViewById(R.id.comment_delete);
                viewHolder.comment_floor = (TextView) convertView.findViewById(R.id.comment_floor);
                viewHolder.layCommentItem = convertView.findViewById(R.id.lay_comment_item);
                viewHolder.images = (ViewGroup) convertView.findViewById(R.id.layout_comment_image);
                for (int j = 0; j < PIC_COUNT; j++) {
                    ImageView imaView = new ImageView(context);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtils.dip2px(context, 60), DensityUtils.dip2px(context, 60));
                    if (j + 1 != PIC_COUNT) {
                        lp.setMargins(0, 0, DensityUtils.dip2px(context, 12), 0);
                    }
                    imaView.setLayoutParams(lp);// 设置布局参数
                    imaView.setScaleType(ImageView.ScaleType.FIT_XY);// 设置图片缩放方式
                    viewHolder.images.addView(imaView);
                }
                viewHolder.layReply111 = (ReplyListLayout) convertView.findViewById(R.id.lay_reply_111);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Rows are recycled, so each branch sets all three section visibilities. Otherwise a
            // separator could reappear inside a comment row.
            if (comment.commentType == -1) {
                viewHolder.tv_normal.setVisibility(View.VISIBLE);
                viewHolder.ll_layout.setVisibility(View.GONE);
                viewHolder.wonderfull_empty.setVisibility(View.GONE);

            } else if (comment.commentType == -2) {
                viewHolder.wonderfull_empty.setVisibility(View.VISIBLE);
                viewHolder.ll_layout.setVisibility(View.GONE);
                viewHolder.tv_normal.setVisibility(View.GONE);

            } else {
                viewHolder.ll_layout.setVisibility(View.VISIBLE);
                viewHolder.wonderfull_empty.setVisibility(View.GONE);
                viewHolder.tv_normal.setVisibility(View.GONE);

                // Font size is applied on every bind so a changed app setting shows up as rows are
                // redrawn.
                setCommentTextSize(FontSizeManager.getIns().getFontSize(), viewHolder.comment_content);
                viewHolder.comment_time.setText(DateUtil.toCommentTime(comment.createDate));
                viewHolder.name_layout.setCommentData(comment);
                viewHolder.comment_content.setText(comment.content);
                viewHolder.comment_item_iv.setImage(CommentListActivity.this, ResServer.getUserHeadThumbnail(comment.userpic), R.drawable.ic_default_avatar, 4, comment.name, 10);
                View.OnClickListener userDetailClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", comment.userId + "");
                        IntentUtil.goToActivity(CommentListActivity.this, QuanZiInfoDetailActivity.class, bundle);
                    }
                };
                viewHolder.comment_item_iv.setOnClickListener(userDetailClick);

                // Only the viewer's own comments show delete. The current position is stored in
                // the view tag and read back at click time, because the recycled view's listener
                // is replaced on each bind.
                if (userId.equals(String.valueOf(comment.userId))) {
                    viewHolder.comment_delete.setVisibility(View.VISIBLE);
                    viewHolder.comment_delete.setTag(position);
                    viewHolder.comment_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final int poistion = (int) view.getTag();
                            showDeleteCommentDialog(poistion);
                        }
                    });
                } else {
                    viewHolder.comment_delete.setVisibility(View.GONE);
                }


                // Pictures are hidden first so a recycled row does not keep the previous comment's
                // images. Image views beyond the URL count are hidden and lose their click
                // listener.
                viewHolder.images.setVisibility(View.GONE);
                if (comment.imageUrl != null) {
                    ArrayList<String> urlList = (ArrayList<String>) comment.imageUrl;
                    if (urlList.size() > 0) {
                        viewHolder.images.setVisibility(View.VISIBLE);
                        for (int j = 0; j < PIC_COUNT; j++) {
                            ImageView mImageView = (ImageView) viewHolder.images.getChildAt(j);
                            if (j < urlList.size()) {
                                mImageView.setVisibility(View.VISIBLE);
                                String url = urlList.get(j);
                                if (!TextUtils.isEmpty(url)) {

                                    Glide.with(CommentListActivity.this).load(ResServer.getAbsResUrl(url))
                                            .placeholder(R.drawable.comment_bg_48)
                                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                            .crossFade()
                                            .into(mImageView);
                                    //多张图片用来传递的position
                                    mImageView.setOnClickListener(new MyOnClickListener(j, urlList));
                                } else {
                                    mImageView.setImageResource(R.drawable.comment_bg_48);
                                }
                            } else {
                                mImageView.setVisibility(View.GONE);
                                mImageView.setOnClickListener(null);
                            }
                        }
                    }
                }
//                点赞
                viewHolder.zan_count.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A comment can be liked only once from here. On success the model changes
                        // in place, for example likeNum 4 becomes 5 with isLike true, and the
                        // whole list is redrawn.
                        if (comment.isLike) {
                            ToastUtil.showShort("您已经赞赏过了");
                        } else {
                            CommentClickZanUtils.click(context, comment.id + "", new CommentClickZanUtils.OnClickZanCallback() {
                                @Override
                                public void onSuccess() {
                                    comment.isLike = true;
                                    comment.likeNum = comment.likeNum + 1;
                                    mCommentAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                });
                // Count and liked style are set on every bind so recycled rows match their current
                // comment.
                viewHolder.zan_count.setText(comment.likeNum + "");
                CommentClickZanUtils.setZaned(context, viewHolder.zan_count, comment.isLike);

                //楼层
                viewHolder.comment_floor.setText(comment.floor + "楼");

                // The reply layout gets the nickname flag, the comment and its list1 position,
                // passed twice, along with the target.
                viewHolder.layReply111.initData(mIsNick, comment, position, targetId, targetType, position);
            }
            return convertView;
        }

        /**
         * Confirms before deleting. The row index captured here is passed unchanged to
         * deleteComment.
         */
        private void showDeleteCommentDialog(final int position) {
            final Dialog dialog = DialogUtil.getMenuDialog(((CommentListActivity) context),
                    LayoutInflater.from(context).inflate(R.layout.dialog_confirm_style_blue_update, null),
                    Gravity.CENTER);
            final TextView titleView = (TextView) dialog.findViewById(R.id.tx_title);
            final TextView msgView = (TextView) dialog.findViewById(R.id.tx_msg);
            Button deleteBtn = (Button) dialog.findViewById(R.id.btn_confirm);
            deleteBtn.setText("删除");
            Button cancelBtn = (Button) dialog.findViewById(R.id.btn_cancel);
            titleView.setText("提示");
            msgView.setText("确认删除该评论吗?");
            cancelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            deleteBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    deleteComment(position);

                }
            });
            dialog.show();
        }

        /**
         * Sends APP054 with the comment id and viewer id. On success it removes the row at the
         * captured index, drops the same object from both sections, and posts a count decrease of
         * one plus its replies. For example, a comment with 3 replies gives 4.
         */
        private void deleteComment(final int poistion) {
            ((CommentListActivity) context).showLoadingDialog("删除中");
            Request008 request = new Request008();
            request.msgId = "APP054";
            request.commentId = String.valueOf(list1.get(poistion).id);
            request.userId = userId;
            YQNetWork yqNetWork = new YQNetWork(CommentListActivity.this, Servers.server_network);
            yqNetWork.postRequest(request, new YQNetCallBack<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse result) {
                    Comment removeItem = list1.remove(poistion);
                    listWonderfull.remove(removeItem);
                    listNormal.remove(removeItem);
                    int decCount = 1;
                    if (removeItem != null && removeItem.replyList != null) {
                        decCount += removeItem.replyList.size();
                    }
                    EventBus.getDefault().post(new Event.RefreshNewsInfoEvent(2, targetId, decCount));
                    notifyDataSetChanged();
                }

                @Override
                public void onFinish() {
                    dismissLoadingDialog();
                }
            });


        }


        /**
         * The popup is shown below the comment text and then shifted up by twice 30dp (60dp), so
         * it sits over the text. A transparent background together with outside touch lets a tap
         * elsewhere dismiss it.
         */
        private void showOperationPop(View anchor, TextView txContent, final Comment replyCommit, final int position) {
            View popContent = LayoutInflater.from(CommentListActivity.this).inflate(R.layout.pop_comment_oper, null);
            final PopupWindow pop = new PopupWindow(popContent, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            pop.setBackgroundDrawable(new ColorDrawable(0x00000000));
            pop.setOutsideTouchable(true);
            // 对齐方向
            int offset = BaseUtils.dip(CommentListActivity.this, 30);
            pop.showAsDropDown(anchor, 0, -2 * offset);
            popContent.findViewById(R.id.tx_reply).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    layComment.replyComment(String.valueOf(replyCommit.userId), replyCommit.name, String.valueOf(replyCommit.id), -1, position);
                    pop.dismiss();
                }
            });
            // Copies the text currently shown in the row's content view, not a field of the
            // comment model.
            popContent.findViewById(R.id.tx_copy).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showToast("内容已复制到剪切板");
                    ClipboardUtil.copy(txContent.getText().toString(), CommentListActivity.this);
                    pop.dismiss();
                }
            });
            // Opens the report screen for this comment. The source is SOURCE_QIYE when the session
            // has company info and SOURCE_COMMON otherwise.
            popContent.findViewById(R.id.tx_report).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    TipoffTypeActivity.startActivity(CommentListActivity.this, replyCommit.id+"",
                            UserSession.session().getCompanyInfo()!=null?TipoffTypeActivity.SOURCE_QIYE:TipoffTypeActivity.SOURCE_COMMON,TipoffTypeActivity.TYPE_COMMENT);
                    pop.dismiss();
                }
            });
            popContent.findViewById(R.id.tx_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteCommentDialog(position);
                    pop.dismiss();
                }
            });
            // For the viewer's own comment, delete and its divider are shown and report with its
            // divider hidden. For other comments the layout's own visibilities stand.
            if (String.valueOf(replyCommit.userId).equals(userId)) {
                popContent.findViewById(R.id.v_devider_3).setVisibility(View.VISIBLE);
                popContent.findViewById(R.id.tx_delete).setVisibility(View.VISIBLE);
                popContent.findViewById(R.id.tx_report).setVisibility(View.GONE);
                popContent.findViewById(R.id.v_devider_2).setVisibility(View.GONE);
            }

        }

        /**
         * Cached in each row's tag by getView and read back by the activity's long-click handler
         * to find the content view.
         */
        private class ViewHolder {
            TextView comment_time;
            TextView comment_content;
            AvatarTextImageView comment_item_iv;
            View layCommentItem;
            CommentReplyName name_layout;
            TextView comment_delete;
            TextView comment_floor;
            ReplyListLayout layReply111;
            TextView zan_count;
            TextView tv_normal;
            LinearLayout ll_layout;
            LinearLayout wonderfull_empty;
            ViewGroup images;
        }

        /**
         * Each picture gets its own listener carrying its index and the comment's full URL list,
         * so the viewer opens on the tapped picture.
         */
        class MyOnClickListener implements View.OnClickListener {
            private ArrayList<String> urlList;
            private int position;

            public MyOnClickListener(int position, ArrayList<String> urlList) {
                this.position = position;
                this.urlList = urlList;
            }

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, PhotoActivity222.class);
                intent.putExtra("position", position);
                intent.putStringArrayListExtra("urls", urlList);
                String isCommentAtlas="isCommentAtlas";
                intent.putExtra("isCommentAtlas",isCommentAtlas);
                context.startActivity(intent);
            }
        }
    }


    /**
     * Uses the same APP054 request as comment deletion, but with the reply's id. The reply at
     * replyPosition is removed only if it is still in range, and the count drops by one.
     */
    private void deleteReply(String commentReplyId, final int commentPosition, final int replyPosition) {
        showLoadingDialog("删除中");

        Request008 request = new Request008();
        request.msgId = "APP054";
        request.commentId = commentReplyId;
        request.userId = userId;
        YQNetWork yqNetWork = new YQNetWork(CommentListActivity.this, Servers.server_network);
        yqNetWork.postRequest(request, new YQNetCallBack<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse result) {
                List<CommentReply> selectedCommentReplyList = list1.get(commentPosition).replyList;
                if (selectedCommentReplyList.size() > replyPosition) {
                    selectedCommentReplyList.remove(replyPosition);
                }
                EventBus.getDefault().post(new Event.RefreshNewsInfoEvent(2, targetId, 1));
                mCommentAdapter.notifyDataSetChanged();

            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }
        });

    }

    /**
     * Confirms deletion of one reply. The comment index, reply index and reply id are captured and
     * passed to deleteReply when the user taps delete.
     */
    public void showDeleteReplyDialog(final int commentPosition, final int replyPosition, final String commentReplyId) {
        final Dialog dialog = DialogUtil.getMenuDialog(((CommentListActivity) context),
                LayoutInflater.from(context).inflate(R.layout.dialog_confirm_style_blue_update, null),
                Gravity.CENTER);
        final TextView titleView = (TextView) dialog.findViewById(R.id.tx_title);
        final TextView msgView = (TextView) dialog.findViewById(R.id.tx_msg);
        Button deleteBtn = (Button) dialog.findViewById(R.id.btn_confirm);
        deleteBtn.setText("删除");
        Button cancelBtn = (Button) dialog.findViewById(R.id.btn_cancel);
        titleView.setText("提示");
        msgView.setText("确认删除该回复吗?");
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        deleteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteReply(commentReplyId, commentPosition, replyPosition);
            }
        });
        dialog.show();
    }

    /**
     * Builds a 20-character number: 17 timestamp digits plus a random value. nextInt(900) gives
     * 0..899, and adding 100 gives 100..999, which is always three digits.
     */
    public static String get20SeqNum() {
        return getDateTimeSeq() + (new Random().nextInt(900) + 100);
    }

    /**
     * Creates a new formatter on each call in the default time zone, giving year down to
     * milliseconds as 17 digits.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getDateTimeSeq() {
        String DATE_FORMAT = "yyyyMMddHHmmssSSS";
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        return format.format(new Date());
    }

    /**
     * Maps font levels 1 to 5 to 15, 17, 19, 21 and 25 in setTextSize's default unit (sp). Any
     * other level falls back to 15.
     */
    private void setCommentTextSize(int size, TextView contentView) {
        int contentSize = 15;

        switch (size) {
            case 1:
                contentSize = 15;
                break;
            case 2:
                contentSize = 17;
                break;
            case 3:
                contentSize = 19;
                break;
            case 4:
                contentSize = 21;
                break;
            case 5:
                contentSize = 25;
                break;
        }
        contentView.setTextSize(contentSize);
    }


    /**
     * Callers must clear all three lists first. In normal mode, server order [0,1,0,1] becomes
     * list1 [1,1,-1,0,0]; types other than 0 and 1 are dropped. The separator is added only when
     * featured comments exist; otherwise the label reads "普通评论". Private mode copies the list as
     * it is and hides the label.
     */
    private void sortList(List<Comment> list) {

        if (enterType == PRIVATE_ENTER_TYPE) {
            if (list != null) {
                list1.addAll(list);
            }
            tv_wonderfull.setVisibility(View.GONE);
        } else {
            if (list != null) {
                for (Comment comment : list) {
                    if (comment.commentType == 1) {
                        listWonderfull.add(comment);
                    }
                }
                for (Comment comment : list) {
                    if (comment.commentType == 0) {
                        listNormal.add(comment);
                    }
                }

            }
            list1.addAll(listWonderfull);

            if (listWonderfull.size() > 0) {
                Comment comment = new Comment();
                comment.commentType = -1;
                listNormal.add(0, comment);
            } else {
                tv_wonderfull.setText("普通评论");
            }
            list1.addAll(listNormal);

        }


    }


}
