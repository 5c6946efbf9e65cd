/*
 * Shows the detail screen for one news item and keeps the reader's study time for items marked as
 * study material. initData reads the intent extras and calls requestInfoDetails, which first
 * renders any cached response and then asks the network for a fresh one. Each successful result
 * goes through freshUI, which builds the list header once and fills it in; the network request's
 * onFinish then loads the first comments and the related items. A scroll listener shows and hides
 * the bottom comment toolbar, moves the video with the header, and finishes any pending scroll to
 * the comments. A one-second handler advances the study time and uploads it when it reaches the
 * total and again on destroy.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage.infodetail;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.Font.FontSizeManager;
import cn.com.peltevel.fiberhome.common.view.CustomTouchFrameLayout;
import cn.com.peltevel.fiberhome.common.view.NoScrollListView;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.NEWS_DETAIL_QUIT;
import cn.com.peltevel.fiberhome.http.request.Request009;
import cn.com.peltevel.fiberhome.http.request.Request040;
import cn.com.peltevel.fiberhome.http.request.RequestNotesIsAdd;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.http.response.NewInfo;
import cn.com.peltevel.fiberhome.http.response.NotesDetailResponse;
import cn.com.peltevel.fiberhome.http.response.Response009;
import cn.com.peltevel.fiberhome.http.response.Response040;
import cn.com.peltevel.fiberhome.im.redirect.RedirectHelper;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.model.ShareModel;
import cn.com.peltevel.fiberhome.moudle.WebViewActivity;
import cn.com.peltevel.fiberhome.moudle.activity.detail.ActivityDetailInfoActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.InfoAdapter;
import cn.com.peltevel.fiberhome.moudle.mainpage.InfoLayoutData;
import cn.com.peltevel.fiberhome.moudle.mainpage.MoreMenuUI;
import cn.com.peltevel.fiberhome.moudle.mainpage.OnDataChangeListener;
import cn.com.peltevel.fiberhome.moudle.mainpage.ReleatedInfoDataSource;
import cn.com.peltevel.fiberhome.moudle.mainpage.comment.Comment;
import cn.com.peltevel.fiberhome.moudle.mainpage.comment.CommentClickZanUtils;
import cn.com.peltevel.fiberhome.moudle.mainpage.comment.CommentReply;
import cn.com.peltevel.fiberhome.moudle.mainpage.comment.MyZanView;
import cn.com.peltevel.fiberhome.moudle.mainpage.comment.NewCommentToolBar;
import cn.com.peltevel.fiberhome.moudle.mainpage.department.DepartmentActivity;
import cn.com.peltevel.fiberhome.moudle.me.favorite.FavoriteHelper;
import cn.com.peltevel.fiberhome.moudle.party.studynotes.AddNotesActivity;
import cn.com.peltevel.fiberhome.moudle.party.studynotes.EditNotesActivity;
import cn.com.peltevel.fiberhome.moudle.party.task.AttachPreviewModel;
import cn.com.peltevel.fiberhome.moudle.quanzi.FilePreviewActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgread.NotificationCenter;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.moudle.statistic.StatConstants;
import cn.com.peltevel.fiberhome.moudle.statistic.StatHelper;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.FormatUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.MyTextUtils;
import cn.com.peltevel.fiberhome.util.NetUtils;
import cn.com.peltevel.fiberhome.util.NoticeUtil;
import cn.com.peltevel.fiberhome.util.ScreenUtils;
import cn.com.peltevel.fiberhome.util.ShareUtil;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.sharesdk.framework.ShareSDK;

import com.tendcloud.tenddata.TCAgent;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Implements NoticeUtil.VideoCallback so that outside start and stop requests are passed on to
 * detailsVideo, when one exists.
 */
public class InfoDetailsActivity extends BaseActivity implements NoticeUtil.VideoCallback {
    /**
     * Read from the "newsId" extra. Used as the object id of the detail request, the comment
     * target id, the favorite id and the suffix of the share URL.
     */
    private String newsInfoId;
    /**
     * List position from the "position" extra, or -1 if absent. It is passed to the comment
     * toolbar and posted with the read event so the caller can update that row.
     */
    private int position;
    /**
     * From the "type" extra, or -1. In freshUI, together with isAtlas, it selects how attachments
     * are shown: 2 without atlas for a single photo, 1 with atlas for an atlas, 3 or 6 for video,
     * and any other value for a photo grid.
     */
    private int infoType;
    private boolean isAtlas;
    /**
     * Screen width in pixels. freshUI converts it to dp and subtracts 24 to get the width of the
     * web content.
     */
    private int screenWidth;
    /**
     * Root layout whose dispatch hook passes every touch to the font-size gesture handler.
     */
    private CustomTouchFrameLayout rootView;

    private ListView mListView;
    private InfoAdapter adapter;
    /**
     * detailsWebView, detailsVote, detailsComment and detailsAbout are created only when freshUI
     * first builds the header, so they stay null until a result has been rendered; callers check
     * for null.
     */
    private DetailsWebView detailsWebView;
    /**
     * May be created early in initData for full-screen playback, and is otherwise created in
     * freshUI when the item is a video. freshUI reuses an existing instance instead of replacing
     * it.
     */
    private DetailsVideo detailsVideo;
    private DetailsVote detailsVote;
    private DetailsPhotos detailsPhotos;
    private DetailsComment detailsComment;
    private DetailsAbout detailsAbout;
    /**
     * Works as a build-once flag: while null, freshUI inflates the header and creates its
     * sections, so the cached render and the later network render share the same views.
     */
    private LinearLayout listHeadView;
    private LinearLayout detailsContainer;
    /**
     * 附件列表
     */
    private TextView tv_attach;
    private NoScrollListView list_attach;

    /**
     * Points at the title index row. Its on-screen y position drives toolbar hiding and video
     * placement during scrolling.
     */
    private View videoLine;

    private View networkErrorView;
    private NewCommentToolBar newCommentToolBar;
    /**
     * Latest detail data. It is filled from the cache first and then replaced by the network
     * result. A null value means nothing has loaded yet.
     */
    private Response009.InfoDetailData infoDetailData;
    private TextView infoReadTV;
    private TextView infoTitleTV;

    private TextView tv_zan_count;//赞
    private TextView infoSourceTV;
    private TextView infoTimeTV;
    private LinearLayout ll_title_index;
    private MoreMenuUI moreMenuUI;

    /**
     * Kept in a field because the change listener created with it reads its data back through
     * source.getDatas().
     */
    private ReleatedInfoDataSource source;

    /**
     * Set by the first back press while landscape is requested. The next press then returns to
     * portrait instead of leaving.
     */
    private boolean bQuit;
    /**
     * True when the screen was opened for full-screen video. It keeps the network error view
     * hidden.
     */
    private boolean isFullScreen;
    /**
     * Id of this item's favorite record. Adding a favorite sets it and deleting one clears it to
     * null. The delete call needs it.
     */
    private String favId;

    /**
     * Set after a new comment is posted. Each time scrolling goes idle, the scroll listener moves
     * the list further until the comment section reaches the top bar or the list bottom.
     */
    private boolean needScrollCommentPosition;

    /**
     * Target type sent with every comment request and given to the comment toolbar and comment
     * section.
     */
    private final String targetType = "2";
    /**
     * Cached height of the title bar plus the status bar. A value of 0 means it has not been
     * measured yet.
     */
    private int topHeight;

    private MyZanView my_zan_view;
    private TextView tv_circle;

    //学习进度
    private TextView text_progress;
    private Button btn_study;
    private LinearLayout layout_study_progress;
    private ProgressBar progressBar;
    /**
     * Seconds studied. It starts from the server's totalStudyTime and progressHandler adds one per
     * tick, with no upper limit.
     */
    private int currentProgress;//已学习时间
    /**
     * Required study time from newsInfo.studytime. When it is 0, the bar shows the item as
     * complete.
     */
    private int totalProgress;//总时长

    /**
     * Registered in onResume and removed in onPause. It resizes the web text, comments and title,
     * redraws the list, and shows the size hint whether or not the size changed.
     */
    private FontSizeManager.SizeChangeCb sizeChangeCb = new FontSizeManager.SizeChangeCb() {

        @Override
        public void sizeChanged(int size) {
            if (detailsWebView != null) {
                detailsWebView.setWebViewTextSize(size);
            }
            if (detailsComment != null) {
                detailsComment.setCommentTextSize(size);
            }

            setTitleTextSize(size);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            FontSizeManager.getIns().showPopHint(InfoDetailsActivity.this, rootView);
        }

        @Override
        public void sizeNotChanged() {
            FontSizeManager.getIns().showPopHint(InfoDetailsActivity.this, rootView);
        }
    };

    /**
     * Given to the toolbar's font dialog. It makes the same size updates as sizeChangeCb but shows
     * no hint.
     */
    private FontSizeManager.SizeChangeCb sizeChangeCb_new = new FontSizeManager.SizeChangeCb() {

        @Override
        public void sizeChanged(int size) {
            if (detailsWebView != null) {
                detailsWebView.setWebViewTextSize(size);
            }
            if (detailsComment != null) {
                detailsComment.setCommentTextSize(size);
            }

            setTitleTextSize(size);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void sizeNotChanged() {

        }
    };

    /**
     * Maps a font level from 1 to 5 onto title, source and time sizes in sp. For example, level 3
     * gives a title of 30 and source and time of 16. Other levels leave the sizes as they are. The
     * three text views exist only after freshUI has built the header.
     */
    private void setTitleTextSize(int size) {
        switch (size) {
            case 1:

                infoTitleTV.setTextSize(18);
                infoSourceTV.setTextSize(12);
                infoTimeTV.setTextSize(12);
                break;

            case 2:
                infoTitleTV.setTextSize(24);
                infoSourceTV.setTextSize(16);
                infoTimeTV.setTextSize(16);
                break;

            case 3:
                infoTitleTV.setTextSize(30);
                infoSourceTV.setTextSize(16);
                infoTimeTV.setTextSize(16);
                break;

            case 4:
                infoTitleTV.setTextSize(37);
                infoSourceTV.setTextSize(16);
                infoTimeTV.setTextSize(16);
                break;

            case 5:
                infoTitleTV.setTextSize(42);
                infoSourceTV.setTextSize(18);
                infoTimeTV.setTextSize(18);
                break;
            default:
                break;
        }
    }

    @Override
    protected int setContentViewResId() {
        // Event registration is switched on here, before the layout id is returned, so that the
        // onEventMainThread methods below receive posted events.
        setRegisterEvent(true);
        return R.layout.activity_zixun_detail;
    }

    @Override
    protected void initView() {
        EventBus.getDefault().post(new Event.MainEvent(2));
        titleView.setTitle("详情");
        rootView = (CustomTouchFrameLayout) getViewById(R.id.zixun_root);
        // During full-screen video, touches skip the font gesture so that pinching the video does
        // not change the text size.
        rootView.addDispatchHook(new CustomTouchFrameLayout.IDispatchHook() {
            @Override
            public void dispatchHookCallback(MotionEvent ev) {
            /*
             * 全屏后禁用字体手势.
			 */
                if ((detailsVideo == null) || (!detailsVideo.isFullScreen())) {
                    FontSizeManager.getIns().changeEvent(ev);
                }
            }
        });

        networkErrorView = findViewById(R.id.layout_networkerror);
        networkErrorView.setVisibility(View.GONE);
        // Tapping the error view retries the detail request when a network is available. Otherwise
        // it only shows a toast.
        networkErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetUtils.hasNetwork(context)) {
                    ToastUtil.showShort("网络未连接");
                } else {
                    requestInfoDetails();
                }
            }
        });

        newCommentToolBar = (NewCommentToolBar) findViewById(R.id.comment_toolbar);
        newCommentToolBar.setActivity(this);
        newCommentToolBar.setFontDialog(sizeChangeCb_new);
        // The toolbar stays disabled until freshUI learns from newsInfo.iscomment whether
        // commenting is allowed.
        newCommentToolBar.setToolBarEnable(false);

        mListView = (ListView) findViewById(R.id.zixun_news_listview);
        mListView.setOnScrollListener(mOnScrollListener);
        mListView.setItemsCanFocus(false);
        screenWidth = ScreenUtils.getScreenWidth(this);

        newCommentToolBar.setOnShareListener(new NewCommentToolBar.OnShareListener() {

            @Override
            public void callback() {
                showShareDialog();
            }
        });

        //查看学习进度
        layout_study_progress = (LinearLayout) findViewById(R.id.layout_study_progress);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        text_progress = (TextView) findViewById(R.id.text_progress);
        btn_study = (Button) findViewById(R.id.btn_study);
        // The button is enabled only after study is complete and an exam is still due, as set by
        // refreshTopView and progressHandler. Clicking it asks whether to start the exam.
        btn_study.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showStudyCompletedDialog();
            }
        });
    }

    /**
     * Hides the bottom toolbar while the user drags up and shows it on a downward drag or on
     * reaching the bottom. It also keeps the video placed relative to the header and continues a
     * pending scroll to the comments.
     */
    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        // Recomputed only when scrolling goes idle. While true, drag-direction changes are ignored
        // so that the toolbar stays visible at the bottom.
        private boolean isBottom;
        // Item count, header included, taken from the latest onScroll call.
        private int totalCount;
        private boolean scrollFlag = false;// 标记是否滑动
        private int lastVisibleItemPosition = 0;// 标记上次滑动位置
        private int mScreenY = 0;//滚动显示和隐藏toolbar时辅助变量

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case SCROLL_STATE_TOUCH_SCROLL:
                    scrollFlag = true;
                    break;
                case SCROLL_STATE_IDLE:
                    scrollFlag = false;
                    // The list counts as at the bottom when its last item is visible or when
                    // onScroll has not yet reported any items.
                    if (view.getLastVisiblePosition() == (totalCount - 1) || totalCount == 0) {
                        isBottom = true;
                    } else {
                        isBottom = false;
                    }
                    if (isBottom) {
                        // Any earlier pending show is removed first, so that repeated idle events
                        // at the bottom leave only one delayed show queued.
                        view.removeCallbacks(showBottomTask);
                        view.postDelayed(showBottomTask, 200);
                    }
                    //需要滚动到评论位置
                    if (needScrollCommentPosition) {
                        int[] pos = new int[2];
                        if (detailsComment != null) {
                            detailsComment.getLocationAtScreen(pos);
                        }
                        int topHeight = topHeight();
                        if (pos[1] > topHeight && !isBottom) {//未完全在屏幕顶端,且不是最底部
                            scrollTOCommentPosition(pos[1] - topHeight);
                        } else {
                            needScrollCommentPosition = false;
                        }
                    }
                    break;
                case SCROLL_STATE_FLING:
                    scrollFlag = false;
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // In landscape the video fills the screen, so toolbar and video tracking are skipped.
            // totalCount is not updated either.
            if (isLandscapeMode()) {
                return;
            }
            totalCount = totalItemCount;

					/* 视频，计算位置 */
            int[] pos = new int[2];
            if (videoLine != null) {
                videoLine.getLocationOnScreen(pos);

                // Direction is tracked only while the finger drags. When the first visible item
                // changes, the item indices are compared. Otherwise the videoLine y is compared:
                // moving from 500 to 480 means the content went up, so the toolbar is dismissed.
                // mScreenY is then reset to the new y.
                if (scrollFlag && !isBottom) {
                    if (firstVisibleItem != lastVisibleItemPosition) {
                        if (firstVisibleItem > lastVisibleItemPosition) {
                            onScrollDirectionChanged(true);
                        } else {
                            onScrollDirectionChanged(false);
                        }
                        mScreenY = pos[1];
                        lastVisibleItemPosition = firstVisibleItem;
                    } else {
                        if (mScreenY > pos[1]) {
                            Log.i("--->", "->向上滑动");
                            onScrollDirectionChanged(true);
                        } else if (mScreenY < pos[1]) {
                            Log.i("--->", "->向下滑动");
                            onScrollDirectionChanged(false);
                        }
                        mScreenY = pos[1];
                    }
                }

                if (detailsVideo != null) {
                    // Passes the header row's y and height so the video view can follow the header
                    // during scrolling.
                    detailsVideo.updateVideoPosDuringScroll(pos[1], videoLine.getHeight());
                }
            }
        }

        private Runnable showBottomTask = new Runnable() {
            @Override
            public void run() {
                onScrollDirectionChanged(false);
            }
        };

        private void onScrollDirectionChanged(boolean dismiss) {
            if (dismiss) {
                newCommentToolBar.dismissToolBar();
            } else {
                newCommentToolBar.displayToolBar();
            }
        }
    };

    /**
     * Fades the title bar based on the header's offset, but only while the first item is visible.
     * With the header top at 0, the bar is opaque with a small dark back arrow. Otherwise the
     * arrow alpha is the scrolled distance divided by the title height. For example, 60 over 120
     * gives 0.5, and past 1.0 the value is capped and a larger gray arrow is used.
     */
    private void scrollTop(int firstVisibleItem) {
        if (firstVisibleItem != 0) {
            return;
        }

        View firstVisibleItemView = mListView.getChildAt(0);
        if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
            titleView.getBackground().setAlpha(255);
            titleView.setDivider(true);
            FrameLayout.LayoutParams ivlp = new FrameLayout.LayoutParams(
                    BaseUtils.dip(context, 20), BaseUtils.dip(context, 20));
            ivlp.gravity = Gravity.CENTER;
            titleView.getLeftArrow().setLayoutParams(ivlp);
            titleView.getLeftArrow().setImageResource(R.drawable.ic_back_black);
            titleView.getLeftArrow().setAlpha(1.0f);
            titleView.setTitle("详情");
        } else {
            titleView.setTitle("");
            titleView.getBackground().setAlpha(0);
            titleView.setDivider(false);
            int top = -firstVisibleItemView.getTop();
            int headerHeight = titleView.getHeight();
            float alpha = ((float) top) / ((float) headerHeight);
            if (alpha > 1.0f) {
                alpha = 1.0f;
                FrameLayout.LayoutParams ivlp = new FrameLayout.LayoutParams(
                        BaseUtils.dip(context, 27), BaseUtils.dip(context, 27));
                ivlp.gravity = Gravity.CENTER;
                titleView.getLeftArrow().setLayoutParams(ivlp);
                titleView.getLeftArrow().setImageResource(R.drawable.left_gray);
            }
            titleView.getLeftArrow().setAlpha(alpha);
        }
    }

    @Override
    protected void initData() {
        // Expects the launching intent to carry extras, because getExtras() is dereferenced
        // directly for each value.
        newsInfoId = this.getIntent().getExtras().getString("newsId");
        // Clears any notification shown for this item now that it is open.
        NotificationCenter.cancelNotification(newsInfoId);
        position = this.getIntent().getExtras().getInt("position", -1);
        isAtlas = this.getIntent().getExtras().getBoolean("isAtlas", false);
        infoType = this.getIntent().getExtras().getInt("type", -1);
        isFullScreen = this.getIntent().getExtras().getBoolean("fullscreen", false);
        newCommentToolBar.setNewsId(newsInfoId, position);
        newCommentToolBar.setTargetType(targetType);
        // After the user posts a comment, the section's count is updated and the first comments
        // are reloaded with the scroll-to-comments behavior turned on.
        newCommentToolBar.setResponseListener(new NewCommentToolBar.CommentResponseListener() {
            @Override
            public void onReply(int flag, String commentId, CommentReply reply) {
            }

            @Override
            public void onComment(Comment comment) {
                if (detailsComment != null) {
                    detailsComment.setCommentNum(newCommentToolBar.commentCount);
                }
                requestCommentList(true);
            }
        });

        // In full-screen mode the video starts at once from the "videoUrl" and "isLive" extras,
        // before any detail data arrives, and the screen is forced to landscape.
        if (isFullScreen) {
            String url = getIntent().getExtras().getString("videoUrl");
            boolean isLive = getIntent().getExtras().getBoolean("isLive", false);
            if (detailsVideo == null) {
                detailsVideo = new DetailsVideo(this, newsInfoId);
            }
            detailsVideo.startFullScreenVideo((ViewGroup) findViewById(R.id.zixun_root), url, isLive);
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        requestInfoDetails();
        // Records an analytics event for opening the detail screen.
        TCAgent.onEvent(this, "资讯详情 ", "资讯详情 ");
    }

    /**
     * Shows the loader and issues the same APP009 request twice. The cache callback renders stored
     * data; the network callback replaces it, updates the study progress, renders again, and then
     * chains the comment and related-item requests. Without a network only the cached render
     * happens, so no comments or related items are loaded.
     */
    private void requestInfoDetails() {
        showLoadingView();
        Request009 request009 = new Request009();
        request009.msgId = "APP009";
        request009.userId = userId;
        request009.objectId = newsInfoId;

        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_newsactivity, true);
        yqNetWork.getCacheResponse(request009, new YQNetCallBack<Response009>() {
            @Override
            public void onSuccess(Response009 response) {
                super.onSuccess(response);
                if (response.resultMap != null) {
                    infoDetailData = response.resultMap;
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Cached data for a type-5 item is not rendered, so the jump to the web page
                // screen in freshUI happens only from network data. Null or other cached data goes
                // through freshUI, which handles the offline error view.
                if (infoDetailData == null || (infoDetailData.newsInfo == null) || (infoDetailData.newsInfo.type != 5)) {
                    freshUI();
                }
            }

            @Override
            public Response009 parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, Response009.class);
            }
        });

        if (NetUtils.hasNetwork(this)) {
            yqNetWork.postRequest(request009, new YQNetCallBack<Response009>() {
                @Override
                public void onSuccess(Response009 result) {
                    super.onSuccess(result);
                    // Tells listeners that this item at this list position has been read.
                    EventBus.getDefault().post(new Event.RueDuEvent(position, newsInfoId));
                    infoDetailData = result.resultMap;
                    // The network result sets both progress values. refreshTopView below then
                    // draws them and starts the timer.
                    currentProgress = infoDetailData.totalStudyTime;
                    if (infoDetailData.newsInfo != null) {
                        totalProgress = infoDetailData.newsInfo.studytime;
                    }
                    freshUI();
                    refreshTopView();
                }

                @Override
                public void onError(int code, String message) {
                    super.onError(code, message);
                    // Only error code -100 shows the retry view, and never in full-screen mode.
                    if (code == -100 && !isFullScreen) {
                        networkErrorView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public Response009 parse(String jsonStr) {
                    return GsonUtils.fromJson(jsonStr, Response009.class);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    dismissLoadingView();
                    requestCommentList(false);
                    requestAboutInfo();
                }
            });
        }
    }

    /**
     * 刷新详情顶部的学习进度
     */
    private void refreshTopView() {
        // For a study item, the progress row is shown and the button state is set. Without a
        // related activity the button is hidden. If the exam is already done it reads as finished
        // and stays disabled. Otherwise it is enabled once currentProgress reaches totalProgress,
        // for example 60 of 60. The timer is restarted after any pending tick is removed, so
        // repeated calls never run two tick chains.
        if (infoDetailData.isStudyNews) {
            btn_study.setEnabled(false);
            layout_study_progress.setVisibility(View.VISIBLE);
            if (!infoDetailData.isRelatedActivity) {
                btn_study.setVisibility(View.GONE);
            } else {
                btn_study.setVisibility(View.VISIBLE);
                if (infoDetailData.isExamed) {
                    btn_study.setText("已完成");
                    btn_study.setEnabled(false);
                } else {
                    if (currentProgress >= totalProgress) {
                        btn_study.setEnabled(true);
                    }
                }
            }
            initProgress(currentProgress, totalProgress);
            progressHandler.removeMessages(0);
            progressHandler.sendEmptyMessageDelayed(0, 1000);
        } else {
            layout_study_progress.setVisibility(View.GONE);
        }
    }

    /**
     * Clamps the current value to the total, and a zero total shows 100%. The percentage uses
     * integer division: 45 of 60 gives 45*100/60 = 75%, and 59 of 60 gives 98%.
     */
    private void initProgress(int currentProgress, int totalProgress) {
        if (totalProgress == 0) {//学习时长为0默认为完成
            progressBar.setMax(100);
            progressBar.setProgress(100);
            text_progress.setText("100%");
        } else {
            progressBar.setMax(totalProgress);
            progressBar.setProgress(currentProgress > totalProgress ? totalProgress : currentProgress);
            text_progress.setText((currentProgress > totalProgress ? totalProgress : currentProgress) * 100
                    / totalProgress + "%");
        }
    }

    /**
     * 上传已学习时长
     */
    private void upLoadStudyProgress(final boolean isShowDialog) {
        // Nothing is sent when no study time has been counted.
        if (currentProgress == 0) {
            return;
        }
        NEWS_DETAIL_QUIT request = new NEWS_DETAIL_QUIT();
        request.objectId = newsInfoId;
        request.currentStudyTime = currentProgress + "";
        YQNetWork netWork = new YQNetWork(this, Servers.server_network_newsactivity, false);
        // On success, either the exam prompt is shown or a StudyOrExamReadEvent is posted. While
        // this screen is registered, its own handler also receives that event, marks the exam as
        // done and redraws the top view.
        netWork.postRequest(false, true, request, new YQNetCallBack<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse result) {

                if (isShowDialog) {
                    showStudyCompletedDialog();
                } else {
                    EventBus.getDefault().post(new Event.StudyOrExamReadEvent());
                }
            }

            @Override
            public BaseResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, BaseResponse.class);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }


    /**
     * Each message 0 adds one second, redraws the clamped progress and queues the next tick 1000
     * ms later. The upload fires only on exact equality: with a total of 60, the tick from 59 to
     * 60 uploads once. If the loaded time already exceeds the total, equality is never met here
     * and only onDestroy uploads.
     */
    Handler progressHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            super.handleMessage(msg);
            if (msg.what == 0) {
                currentProgress++;
                initProgress(currentProgress > totalProgress ? totalProgress : currentProgress, totalProgress);

                if (currentProgress == totalProgress) {//上传数据
                    // An item linked to an unfinished exam enables the button and uploads with the
                    // prompt. Any other item uploads silently.
                    if (infoDetailData.isRelatedActivity && !infoDetailData.isExamed) {
                        btn_study.setEnabled(true);
                        upLoadStudyProgress(true);
                    } else {
                        upLoadStudyProgress(false);
                    }
                }
                // The chain continues until removeMessages(0) runs in onDestroy or refreshTopView.
                progressHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    /**
     * 收到完成一次考试的事件,隐藏并显示已完成
     */
    public void onEventMainThread(Event.StudyOrExamReadEvent event) {
        infoDetailData.isExamed = true;
        refreshTopView();
    }

    /**
     * Builds the prompt from a custom layout. Confirm opens the related activity screen, passing
     * relatedActivityId as "activityId", with CLEAR_TOP so that an existing instance of that
     * screen is brought forward.
     */
    private void showStudyCompletedDialog() {
        View custom = LayoutInflater.from(context).inflate(R.layout.dialog_confirm_style_blue_update, null);
        final Dialog dialog = DialogUtil.getMenuDialog(this, custom, Gravity.CENTER);
        TextView titleView = (TextView) dialog.findViewById(R.id.tx_title);
        TextView msgView = (TextView) dialog.findViewById(R.id.tx_msg);
        Button btn_confirm = (Button) dialog.findViewById(R.id.btn_confirm);
        btn_confirm.setText("确定");
        Button cancelBtn = (Button) dialog.findViewById(R.id.btn_cancel);
        titleView.setText("提示");
        msgView.setText("您已完成学习，是否开始考试?");
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(InfoDetailsActivity.this, ActivityDetailInfoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle b = new Bundle();
                b.putString("activityId", infoDetailData.relatedActivityId);//关联活动Id
                intent.putExtras(b);
                startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * Called from the cache callback and from network success. With no data, it shows the error
     * view only when offline and not in full screen; otherwise it waits. With data, it hides the
     * loader and error view and fills the header.
     */
    private void freshUI() {
        if (infoDetailData == null) {
            if (!NetUtils.hasNetwork(this)) {
                dismissLoadingView();
                if (!isFullScreen) {
                    networkErrorView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            dismissLoadingView();
            networkErrorView.setVisibility(View.GONE);
            if (infoDetailData.isNew) {
                EventBus.getDefault().post(new Event.MainEvent(1));
            }
            final NewInfo newsInfo = infoDetailData.newsInfo;
            favId = infoDetailData.favoritesId;

            // A response without newsInfo only shows a toast, and the header is left as it was.
            if (newsInfo == null) {
                ToastUtil.showShort(this, "数据异常");
            } else {
                if (infoDetailData.isStudyNews) {
                    // Study items get a "笔记" button in the title bar, which opens either the
                    // new-note screen or the edit-note screen.
                    titleView.addRightText(InfoDetailsActivity.this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isCreateNotes();
                        }
                    }, "笔记");
                }

                // A type-5 item with content is handed to the web view screen together with the
                // whole detail data. This screen is hidden, closes without a transition animation,
                // and returns before any header is built.
                if (newsInfo.type == 5 && !TextUtils.isEmpty(newsInfo.content)) {
                    rootView.setVisibility(View.GONE);
                    WebViewActivity.startActivity(this, newsInfo.content, false, newsInfo.title, newsInfoId, position,
                            infoType, infoDetailData);
                    InfoDetailsActivity.this.overridePendingTransition(0, 0);
                    finish();
                    return;
                }

					/*
                     * 未查看过的资讯，发送推送事件
					 */
                if (!newsInfo.isView) {
                    EventBus.getDefault().post(new Event.PushEvent(1));
                }

                if (listHeadView == null) {
                    // Everything below in this block runs once per activity. Sections keep their
                    // view references, and the header is added before setAdapter.
                    listHeadView = (LinearLayout) View.inflate(this, R.layout.layout_zixun_detail, null);
                    infoTitleTV = (TextView) listHeadView.findViewById(R.id.zixun_news_title);
                    ll_title_index = (LinearLayout) listHeadView.findViewById(R.id.ll_title_index);
                    infoReadTV = (TextView) listHeadView.findViewById(R.id.zixun_news_read);
                    infoSourceTV = (TextView) listHeadView.findViewById(R.id.zixun_news_source);
                    infoTimeTV = (TextView) listHeadView.findViewById(R.id.zixun_news_time);
                    videoLine = listHeadView.findViewById(R.id.ll_title_index);
                    detailsContainer = (LinearLayout) listHeadView.findViewById(R.id.zixun_icon_view);

                    tv_attach = (TextView) listHeadView.findViewById(R.id.tv_attach);
                    list_attach = (NoScrollListView) listHeadView.findViewById(R.id.list_attach);

                    detailsWebView = new DetailsWebView(listHeadView.findViewById(R.id.zixun_webview), this,
                            (int) BaseUtils.pxToDipF(screenWidth) - 24,
                            newsInfoId, isAtlas);
                    detailsComment = new DetailsComment(listHeadView.findViewById(R.id.comment_layout), this,
                            newsInfoId, targetType);

                    detailsAbout = new DetailsAbout(listHeadView.findViewById(R.id.layout_yuedu));
                    detailsVote = new DetailsVote(listHeadView.findViewById(R.id.view_idea), this, newsInfoId);

                    my_zan_view = (MyZanView) listHeadView.findViewById(R.id.my_zan_view);
                    tv_zan_count = (TextView) listHeadView.findViewById(R.id.tv_zan_count);

                    tv_circle = (TextView) listHeadView.findViewById(R.id.tv_circle);
                    tv_circle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            shareCircle();
                        }
                    });

                    // The comment section stays hidden until requestCommentList finishes and
                    // checks newsInfo.iscomment.
                    detailsComment.setVisibility(View.GONE);

                    mListView.addHeaderView(listHeadView);
                    adapter = new InfoAdapter(this);
                    mListView.setAdapter(adapter);
                    mListView.setOnItemClickListener(adapter);
                }

                infoTitleTV.setText(newsInfo.title);
					/*设置初始化点赞数和是否点击*/
                int zanCount = Integer.parseInt(newsInfo.votecount);
                newCommentToolBar.setZanCount(zanCount);
                infoReadTV.setText("阅读  " + newsInfo.pviews);
                infoTimeTV.setText(FormatUtil
                        .formatTIimeNoYear_Senond2(newsInfo.createdate));
                my_zan_view.setCommentCount(Integer.parseInt(newsInfo.votecount));
                my_zan_view.setZanSize(true);
                my_zan_view.setClickStatus(infoDetailData.isVote);
                my_zan_view.setOnClickZanListener(new MyZanView.OnClickZanListener() {
                    @Override
                    public void onClickZan() {
                        // After a successful like, the animation plays and the local newsInfo is
                        // marked as voted. The count text is handled through tv_zan_count by the
                        // helper.
                        CommentClickZanUtils.zixunClickZan(context, tv_zan_count, newsInfo.id, new CommentClickZanUtils
                                .OnClickZanCallback() {
                            @Override
                            public void onSuccess() {
                                my_zan_view.startAnima();
                                newsInfo.isVote = true;
                            }
                        });
                    }
                });
                // An empty source hides the label. A source without "—" is drawn in an accent
                // color, and when orgtype is "1" a tap opens that organization's department page.
                // A source containing "—" is shown as plain text.
                if (MyTextUtils.isEmpty(newsInfo.source)) {
                    infoSourceTV.setVisibility(View.GONE);
                } else {
                    if (!newsInfo.source.contains("—")) {
                        infoSourceTV.setTextColor(0xFF00AEEF);
                        if ("1".equals(newsInfo.orgtype)) {
                            infoSourceTV.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DepartmentActivity.toDepartActivity(InfoDetailsActivity.this, newsInfo.orgid);
                                }
                            });
                        }
                    }
                    infoSourceTV.setText(newsInfo.source);
                }

                if (!TextUtils.isEmpty(infoDetailData.newsContent)) {
                    detailsWebView.setVisibility(View.VISIBLE);
                    detailsWebView.setWebContent(infoDetailData.newsContent, infoDetailData.photoList);
                } else {
                    detailsWebView.setVisibility(View.GONE);
                }
                detailsVote.setOpinion(infoDetailData);
					/*工具条控制*/
                if (newsInfo.iscomment) {
                    newCommentToolBar.setToolBarEnable(true);
                } else {
                    newCommentToolBar.setToolBarEnable(false);
                }
                newCommentToolBar.setZaned(infoDetailData.isVote);
                newCommentToolBar.setCollection(infoDetailData.favoritesId);
                // Video types 6 and 3 are stored as favorite type 5, and all other types as 1. The
                // share menu's favorite action uses the same mapping.
                int type;
                if (newsInfo.type == 6 || newsInfo.type == 3) {
                    type = 5;
                } else {
                    type = 1;
                }
                newCommentToolBar.setFavorite(type, newsInfoId, newsInfo.title);

					/*
                     * 附件
					 */
                List<Response009.AttachList> attachList = infoDetailData.attachList;
                // The container is cleared before attachments are added, so a second render
                // replaces them instead of stacking them.
                detailsContainer.removeAllViews();
                if (attachList != null && attachList.size() > 0) {
                    detailsContainer.setVisibility(View.VISIBLE);

                    // If the activity is already destroyed, rendering stops here. The font size,
                    // share state and file list below are then not applied.
                    if (isActDestroyed) {
                        return;
                    }

						/*
                         * 单张图片显示
						 */
                    if (infoType == 2 && !isAtlas) {
                        detailsPhotos = new DetailsPhotos(detailsContainer, this);
                        detailsPhotos.setBigPhoto(attachList, newsInfoId);
                    } else

						/*
                         * 图集显示
						 */
                    if (infoType == 1 && isAtlas) {
                        detailsPhotos = new DetailsPhotos(detailsContainer, this);
                        detailsPhotos.setAtlas(attachList, newsInfoId);
                    } else

                    if (infoType == 3 || infoType == 6) {//视频
                        if (detailsVideo == null) {
                            detailsVideo = new DetailsVideo(this, newsInfoId);
                        }

                        // A video started earlier in full-screen mode is reused and attached to
                        // the container.
                        detailsVideo.setParentView(detailsContainer);
                        detailsVideo.setPhotos((ViewGroup) findViewById(R.id.zixun_root), infoType, isAtlas,
                                infoDetailData.newsInfo, attachList);

                    } else {
                        detailsPhotos = new DetailsPhotos(detailsContainer, this);
                        detailsPhotos.setPhotos(attachList, newsInfoId, infoDetailData.imagesUrl);
                    }
                } else {
                    detailsContainer.setVisibility(View.GONE);
                }

                // Applies the current font level, now that the title views exist.
                setTitleTextSize(FontSizeManager.getIns().getFontSize());

                // Sharing is disabled in the header button and in the toolbar. It is never
                // re-enabled on a later render.
                if (!newsInfo.isshare) {
                    tv_circle.setVisibility(View.GONE);
                    newCommentToolBar.setShareNotEnable();
                }

                //附件文件列表
                final List<Response009.AttachFile> fileList = infoDetailData.attachFileList;
                if (fileList != null && fileList.size() > 0) {
                    tv_attach.setVisibility(View.VISIBLE);
                    AttachAdapter attachAdapter = new AttachAdapter(this, fileList);
                    list_attach.setAdapter(attachAdapter);
                } else {
                    tv_attach.setVisibility(View.GONE);
                }

                // Each tap previews the tapped file, with its URL resolved to an absolute resource
                // URL and marked as coming from news. The listener is set even when the list is
                // empty.
                list_attach.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Response009.AttachFile attach = fileList.get(position);
                        AttachPreviewModel attachPreviewModel = new AttachPreviewModel();
                        attachPreviewModel.url = ResServer.getAbsResUrl(attach.url);
                        attachPreviewModel.isFromNews = true;
                        FilePreviewActivity.intoActivity(InfoDetailsActivity.this, attachPreviewModel);
                    }
                });
            }
        }
    }

    /**
     * Selects the like label and draws a red icon and red text for a like, or a grey icon and text
     * otherwise. Each drawable's bounds are set to its minimum size, which setCompoundDrawables
     * requires.
     */
    public void setZaned(boolean isZaned) {
        tv_zan_count.setSelected(isZaned);
        if (isZaned) {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_zan_red_bigger);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_zan_count.setCompoundDrawables(drawable, null, null, null);
            tv_zan_count.setTextColor(Color.parseColor("#F44040"));
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_zan_nor_bigger);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_zan_count.setCompoundDrawables(drawable, null, null, null);
            tv_zan_count.setTextColor(getResources().getColor(R.color.text_color_999999));
        }
    }

    /**
     * 判断是否已添加笔记,为空，跳创建页面。不为空，跳已编辑页面
     */
    private void isCreateNotes() {
        showLoadingDialog();
        RequestNotesIsAdd request = new RequestNotesIsAdd();
        request.newsId = newsInfoId;
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_notes);
        yqNetWork.postRequest(request, new YQNetCallBack<NotesDetailResponse>() {
            @Override
            public NotesDetailResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, NotesDetailResponse.class);
            }

            @Override
            public void onSuccess(NotesDetailResponse response) {
                super.onSuccess(response);
                if (response != null && response.resultMap != null) {
                    if (response.resultMap.reasonList != null) {
                        int size = response.resultMap.reasonList.size();
                        if (size == 0) {
                            Bundle b = new Bundle();
                            b.putString("newsId", newsInfoId);
                            IntentUtil.goToActivity(InfoDetailsActivity.this, AddNotesActivity.class, b);
                        } else {
                            Bundle b = new Bundle();
                            b.putSerializable("notes", response.resultMap.reasonList.get(0));
                            IntentUtil.goToActivity(InfoDetailsActivity.this, EditNotesActivity.class, b);
                        }
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
            }
        });
    }

    /**
     * 请求相关资讯
     */
    private void requestAboutInfo() {
        source = new ReleatedInfoDataSource(this, new OnDataChangeListener() {

            @Override
            public void onDataLoadEnd() {
            }

            @Override
            public void onDataFreshStart() {

            }

            @Override
            public void onDataFreshEnd() {

            }

            @Override
            public void onDataChanged() {

                List<InfoLayoutData> datas = source.getDatas();
                if (datas.size() == 0) {
                    if (detailsAbout != null) {
                        detailsAbout.setVisibility(View.GONE);
                    }
                } else {
                    if (detailsAbout != null) {
                        detailsAbout.setVisibility(View.VISIBLE);
                    }
                    index += 5;
                    if (first) {
                        first = !first ? true : false;
                    }
                }

                adapter.notifyDataSetChanged();
            }
        });

        if (infoDetailData != null && infoDetailData.newsInfo != null) {
            source.setCategory(newsInfoId, infoDetailData.newsInfo.orgid);
            if (adapter == null) {
                adapter = new InfoAdapter(this);
            }
            adapter.setDataSource(source);
            source.freshData();
        }
    }

    private int index = 0;
    private boolean first = true;

    /**
     * 获取评论列表
     */
    private void requestCommentList(final boolean needScrollToPosition) {
        Request040 request = new Request040();
        request.index = "0";
        request.msgId = "APP040";
        request.targetId = newsInfoId;
        request.targetType = targetType;
        request.pagesize = "4";//默认加载4条评论
        request.userId = userId;
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network);

        yqNetWork.postRequest(request, new YQNetCallBack<Response040>() {
            @Override
            public Response040 parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, Response040.class);
            }

            @Override
            public void onSuccess(Response040 response) {
                super.onSuccess(response);
                dismissLoadingView();

                Response009 response009 = new Response009();
                Response009.InfoDetailData resultMap1 = new Response009.InfoDetailData();
                resultMap1.count = response.resultMap.count;
                resultMap1.objList = response.resultMap.objList;
                resultMap1.isNick = response.resultMap.isNick;
                resultMap1.currentDate = response.resultMap.currentDate;
                response009.resultMap = resultMap1;

                setDetailsComment(response);

                if (needScrollToPosition) {
                    // The flag is set before measuring so that, if this smooth scroll stops short,
                    // the scroll listener keeps going on the next idle.
                    needScrollCommentPosition = true;
                    int[] pos = new int[2];
                    int height = topHeight();
                    if (detailsComment != null) {
                        detailsComment.getLocationAtScreen(pos);
                    }
                    // Example: with the section at y=1200 and a top height of 216, the list
                    // scrolls by 984 pixels. At or above 216, no scroll is needed and the flag
                    // clears.
                    if (pos[1] > height) {//未完全在屏幕顶端
                        scrollTOCommentPosition(pos[1] - height);
                    } else {
                        needScrollCommentPosition = false;
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingView();
                if (detailsComment != null) {
                    if (infoDetailData != null
                            && infoDetailData.newsInfo != null
                            && infoDetailData.newsInfo.iscomment) {
                        detailsComment.setVisibility(View.VISIBLE);
                    } else {
                        detailsComment.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Refresh events of type 1 or 2 reload the first comments without scrolling.
     */
    public void onEventMainThread(Event.RefreshNewsInfoEvent event) {
        if (event.type == 1 || event.type == 2) {
            requestCommentList(false);
        }
    }

    private void setDetailsComment(Response040 response) {
        newCommentToolBar.setCommentCount(response.resultMap.count);
        newCommentToolBar.setNick(response.resultMap.isNick);
        if (detailsComment != null) {
            detailsComment.setCommentList(response, targetType, newsInfoId);
        }
    }

    /**
     * Scrolls the list by the given number of pixels over 500 ms, and turns on the fast-scroll
     * thumb first.
     */
    private void scrollTOCommentPosition(int scrollPosition) {
        mListView.setFastScrollEnabled(true);
        mListView.smoothScrollBy(scrollPosition, 500);
    }

    /**
     * Measured on first use as title bar height plus status bar height, for example 144 + 72 =
     * 216. It is measured again only while the sum is 0, for example before layout.
     */
    private int topHeight() {
        if (topHeight == 0) {
            topHeight = titleView.getHeight() + ScreenUtils.getStatusHeight(this);
        }
        return topHeight;
    }

    /**
     * Uses the current configuration rather than the requested orientation.
     */
    private boolean isLandscapeMode() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Needs infoDetailData.newsInfo to be loaded. The menu is created once with
     * onShareClickListener. Its share options follow the item's share flags, and the favorite and
     * save entries are hidden.
     */
    private void showShareDialog() {
        if (moreMenuUI == null) {
            moreMenuUI = new MoreMenuUI(this, false, onShareClickListener);
        }
        moreMenuUI.setShowShare(infoDetailData.newsInfo.isshare);
        moreMenuUI.setInnerShare(infoDetailData.newsInfo.isinnershare);
        moreMenuUI.setHideFavorite(true);
        moreMenuUI.setHideSave(true);
        moreMenuUI.show();
    }

    /**
     * Initializes the share SDK before opening the menu, and does nothing while no detail data is
     * loaded.
     */
    public View.OnClickListener onRightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ShareSDK.initSDK(InfoDetailsActivity.this);
            if (infoDetailData != null)
                showShareDialog();
        }
    };

    /**
     * When offline, a toast is shown and the menu closes. Otherwise a share model is built from
     * newsInfo, with a URL of share_url plus the item id and an in-app model with target type 1.
     * The clicked view id then picks in-app, WeChat, WeChat Moments or QQ sharing, or favorite add
     * or delete. Every branch dismisses the menu.
     */
    private View.OnClickListener onShareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!NetUtils.hasNetwork(context)) {
                ToastUtil.showShort(context, R.string.net_error);
                moreMenuUI.dismiss();
            } else {
                NewInfo newsInfo = infoDetailData.newsInfo;

                ShareModel shareModel = new ShareModel();
                ShareModel.QuanziShareModel quanziModel = new ShareModel.QuanziShareModel();
                quanziModel.targetType = 1;
                quanziModel.targetSubType = newsInfo.type;
                quanziModel.isAtlas = newsInfo.isAtlas;
                quanziModel.targetId = newsInfo.id;
                quanziModel.targetCategory = newsInfo.categoryId;
                quanziModel.title = newsInfo.title;
                quanziModel.digest = newsInfo.digest;

                shareModel.setUrl(Servers.share_url + newsInfoId);
                shareModel.setTitle(newsInfo.title);
                shareModel.setText(newsInfo.digest);
                // Uses the first title image when there is one. Otherwise neither model gets an
                // image URL.
                String share_img = infoDetailData.titleImage == null || infoDetailData.titleImage.isEmpty()
                        ? null : infoDetailData.titleImage.get(0);
                if (!MyTextUtils.isEmpty(share_img)) {//分享信息图片
                    boolean isCompany = UserSession.session().hasCompanyInfo();
                    // The absolute URL form depends on whether the session has company info.
                    quanziModel.imageUrl = ResServer.getAbsResUrl(share_img, !isCompany);
                    shareModel.setImageUrl(ResServer.getAbsResUrl(share_img, !isCompany));
                }

                shareModel.quanziModel = quanziModel;

                switch (v.getId()) {
                    case R.id.lay_share_quanzi:
                        RedirectHelper.intoRedirectForResult(InfoDetailsActivity.this, shareModel,
                                RedirectHelper.SHARE_REQUEST_CODE);
                        StatHelper.addInfoShare(newsInfoId, StatConstants.INFO_TYPE_ZIXUN, StatConstants.SHATE_TYPE_CHAT);
                        break;
                    case R.id.lay_share_weixin:
                        ShareUtil.weixin(shareModel, InfoDetailsActivity.this);
                        StatHelper.addInfoShare(newsInfoId, StatConstants.INFO_TYPE_ZIXUN, StatConstants.SHATE_TYPE_WX);
                        break;
                    case R.id.lay_share_wenxin_pyq:
                        ShareUtil.WechatMoments(shareModel, InfoDetailsActivity.this);
                        StatHelper.addInfoShare(newsInfoId, StatConstants.INFO_TYPE_ZIXUN, StatConstants.SHATE_TYPE_WX_FRIENT);
                        break;
                    case R.id.lay_share_qq:
                        ShareUtil.qq(shareModel, InfoDetailsActivity.this);
                        StatHelper.addInfoShare(newsInfoId, StatConstants.INFO_TYPE_ZIXUN, StatConstants.SHATE_TYPE_QQ);
                        break;
                    case R.id.lay_favorite:
                        int type;
                        if (newsInfo.type == 6 || newsInfo.type == 3) {
                            type = 5;
                        } else {
                            type = 1;
                        }
                        showLoadingDialog();
                        // Stores the returned record id in favId, so that a later delete in this
                        // session can target it.
                        FavoriteHelper.setFavorite(type, newsInfoId, newsInfo.title, new FavoriteHelper.FavoriteCallBack() {
                            @Override
                            public void onSuccess(String result) {
                                dismissLoadingDialog();
                                FavoriteHelper.showFavoriteSuccess(InfoDetailsActivity.this);//悬浮提示框
                                favId = result;
                            }

                            @Override
                            public void onFailed() {
                                dismissLoadingDialog();
                            }
                        });
                        break;
                    case R.id.lay_delfavorite:
                        showLoadingDialog();
                        // Deletes using favId, which comes either from the loaded data or from a
                        // favorite added earlier, and clears it on success.
                        FavoriteHelper.deleteFavorite(false, InfoDetailsActivity.this, true, favId, new FavoriteHelper
                                .FavoriteCallBack() {
                            @Override
                            public void onSuccess(String result) {
                                dismissLoadingDialog();
                                ToastUtil.showShort(InfoDetailsActivity.this, "收藏取消成功");
                                favId = null;
                            }

                            @Override
                            public void onFailed() {
                                dismissLoadingDialog();
                            }
                        });
                        break;
                }
                moreMenuUI.dismiss();
            }
        }
    };

    /**
     * Hides the status bar by setting FLAG_FULLSCREEN on the window.
     */
    private void hideStatusBar() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);
    }

    /**
     * Clears FLAG_FULLSCREEN from the window, so the status bar shows again.
     */
    private void showStatusBar() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);
    }

    /**
     * Any orientation other than portrait counts as full screen: the status bar and title bar are
     * hidden before the video is told to resize. Portrait restores both. Without a video, nothing
     * changes.
     */
    private void updateVideoIfNeed(int dir) {
        if (detailsVideo != null) {
            boolean mIsFullScreen = dir != Configuration.ORIENTATION_PORTRAIT;
            if (mIsFullScreen) {
                hideStatusBar();
                findViewById(R.id.titleView).setVisibility(View.GONE);
            } else {
                findViewById(R.id.titleView).setVisibility(View.VISIBLE);
                showStatusBar();
            }
            detailsVideo.updateVideoParams(mIsFullScreen);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the keyboard, resumes the video and registers the font callback. The callback is
        // unregistered in onPause, so font gestures affect only the screen in front.
        hideSoftInputFromWindow();
        if (detailsVideo != null) {
            detailsVideo.startVideo();
        }
        FontSizeManager.getIns().registerCb(sizeChangeCb);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen forces portrait and pauses the video as if the user had paused it.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (detailsVideo != null) {
            detailsVideo.pauseByUser();
        }
        FontSizeManager.getIns().unRegisterCb(sizeChangeCb);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Records the video watch time, stops the study timer, and for study items sends the
        // counted time without the exam prompt.
        super.onDestroy();
        if (detailsVideo != null) {
            detailsVideo.logVideoTime();
        }

        progressHandler.removeMessages(0);

        if (infoDetailData != null && infoDetailData.isStudyNews) {//退出详情页时 ,上传已学习时长
            upLoadStudyProgress(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Only the requested orientation is checked. In landscape, the first press shows a toast
        // and the second returns to portrait instead of closing the screen.
        int dir = this.getRequestedOrientation();
        if (dir == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            if (bQuit == false) {
                bQuit = true;
                Toast.makeText(this, "再按一次退出播放", Toast.LENGTH_SHORT).show();
            } else {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            super.onBackPressed();
        }

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the redirect helper handle the result of the in-app share started with
        // SHARE_REQUEST_CODE.
        RedirectHelper.handleRedirectResult(this, requestCode, resultCode, data);
    }

    /**
     * Orientation changes are handled here: the video and bars are updated, and the font size is
     * kept.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateVideoIfNeed(newConfig.orientation);
        keepFontWontChange();
    }

    /**
     * Retries the detail request when a network is available. Otherwise it only shows the network
     * error toast.
     */
    @Override
    public void onLoadEmptyViewListener() {
        if (NetUtils.hasNetwork(this)) {
            requestInfoDetails();
        } else {
            ToastUtil.showShort(this, R.string.net_error);
        }
    }

    @Override
    public void startVideo() {
        if (detailsVideo != null) {
            detailsVideo.startVideo();
        }
    }

    @Override
    public void stopVideo() {
        if (detailsVideo != null) {
            detailsVideo.stopVideo();
        }
    }

    /*
     * 以全屏视频方式打开资讯详情
	 */
    public static void toFullScreenVideoActivity(Context context, NewInfo newInfo) {
        if (context == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("newsId", newInfo.id);
        bundle.putInt("position", 0);
        bundle.putBoolean("isAtlas", newInfo.isAtlas);
        bundle.putString("categoryid", newInfo.categoryId);
        bundle.putString("videoUrl", newInfo.videoUrl);
        bundle.putBoolean("isLive", newInfo.isLive);
        bundle.putBoolean("fullscreen", true);

        bundle.putInt("type", 3);

        Intent intent = new Intent(context, InfoDetailsActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Runs the same model building as the menu's in-app share branch and then opens the in-app
     * share directly. When offline, it shows a toast and closes the menu if one exists.
     */
    private void shareCircle() {
        if (!NetUtils.hasNetwork(context)) {
            ToastUtil.showShort(context, R.string.net_error);
            if (moreMenuUI != null) {
                moreMenuUI.dismiss();
            }
        } else {
            NewInfo newsInfo = infoDetailData.newsInfo;

            ShareModel shareModel = new ShareModel();
            ShareModel.QuanziShareModel quanziModel = new ShareModel.QuanziShareModel();
            quanziModel.targetType = 1;
            quanziModel.targetSubType = newsInfo.type;
            quanziModel.isAtlas = newsInfo.isAtlas;
            quanziModel.targetId = newsInfo.id;
            quanziModel.targetCategory = newsInfo.categoryId;
            quanziModel.title = newsInfo.title;
            quanziModel.digest = newsInfo.digest;

            shareModel.setUrl(Servers.share_url + newsInfoId);
            shareModel.setTitle(newsInfo.title);
            shareModel.setText(newsInfo.digest);
            String share_img = infoDetailData.titleImage == null || infoDetailData.titleImage.isEmpty()
                    ? null : infoDetailData.titleImage.get(0);
            if (!MyTextUtils.isEmpty(share_img)) {//分享信息图片
                boolean isCompany = UserSession.session().hasCompanyInfo();
                quanziModel.imageUrl = ResServer.getAbsResUrl(share_img, !isCompany);
                shareModel.setImageUrl(ResServer.getAbsResUrl(share_img, !isCompany));
            }

            shareModel.quanziModel = quanziModel;
            RedirectHelper.intoRedirectForResult(this, shareModel, RedirectHelper.SHARE_REQUEST_CODE);
            StatHelper.addInfoShare(newsInfoId, StatConstants.INFO_TYPE_ZIXUN, StatConstants.SHATE_TYPE_CHAT);
        }
    }

    /**
     * Lists the attached files with a type icon, name and size. Items come straight from the list
     * passed in, and a null list counts as empty.
     */
    public class AttachAdapter extends BaseAdapter {
        private Context context;
        private List<Response009.AttachFile> attachList;

        public AttachAdapter(Context context, List<Response009.AttachFile> attachList) {
            this.context = context;
            this.attachList = attachList;
        }

        @Override
        public int getCount() {
            return attachList == null ? 0 : attachList.size();
        }

        @Override
        public Object getItem(int position) {
            return attachList == null ? null : attachList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through ViewHolder tags, so every field is set again on each call.
            final Response009.AttachFile attach = (Response009.AttachFile) getItem(position);
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_zixun_attach, parent, false);
                viewHolder.iv_type_icon = (ImageView) convertView.findViewById(R.id.iv_type_icon);
                viewHolder.tv_file_name = (TextView) convertView.findViewById(R.id.tv_file_name);
                viewHolder.tv_file_size = (TextView) convertView.findViewById(R.id.tv_file_size);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.iv_type_icon.setImageResource(getThumbResourceIdForDifferentFileType(attach.name));
            viewHolder.tv_file_name.setText(attach.name);
            viewHolder.tv_file_size.setText(getFileSize(attach.size));
            return convertView;
        }

        /**
         * Sizes below 1024 show as bytes, for example 512 gives "512B". Anything larger shows in
         * kilobytes with one decimal in the default locale, for example 1536 gives "1.5 K" and
         * 5,242,880 gives "5120.0 K".
         */
        public String getFileSize(long size) {
            String filesize = "";
            if (size < 1024) {
                filesize = size + "B";
            } else {
                double result = size / 1024.0;
                filesize = String.format("%.1f", result) + " K";
            }
            return filesize;
        }

        /**
         * Extension matching is case sensitive and needs a non-null name. For example, "plan.docx"
         * gets the Word icon, while "plan.PDF" and any unlisted type get the generic icon.
         */
        public int getThumbResourceIdForDifferentFileType(String fileName) {

            if (fileName.endsWith(".pdf")) {
                return R.drawable.file_type_pdf;
            }

            if (fileName.endsWith(".doc") || fileName.endsWith(".docx")) {
                return R.drawable.file_type_word;
            }

            if (fileName.endsWith(".xls") || fileName.endsWith(".xlsx")) {
                return R.drawable.file_type_excel;
            }

            if (fileName.endsWith(".ppt") || fileName.endsWith(".pptx")) {
                return R.drawable.file_type_ppt;
            }

            if (fileName.endsWith(".zip") || fileName.endsWith(".rar")) {
                return R.drawable.file_type_zip;
            }

            if (fileName.endsWith(".3dm")) {
                return R.drawable.file_type_3dm;
            }

            if (fileName.endsWith(".txt")) {
                return R.drawable.file_type_txt;
            }

            if (fileName.endsWith(".mp4")) {
                return R.drawable.file_type_video;
            }

            return R.drawable.file_type_other;
        }

        /**
         * Holds one row's views so recycled rows can skip findViewById.
         */
        private class ViewHolder {
            ImageView iv_type_icon;
            TextView tv_file_name;
            TextView tv_file_size;
        }
    }
}
