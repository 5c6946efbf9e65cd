/*
 * Shows one news article: it fetches the article detail, renders its HTML body in a bridge WebView
 * and builds a list header with the title, source, read count, time, an optional two-sided opinion
 * vote, attachments and the top three comments, with related articles supplied to the ListView by
 * an adapter. requestInfoDetail first renders any cached response, then posts the network request;
 * when that request finishes, messages to `handler` trigger the comment fetch and the
 * related-article fetch in turn. Video articles (type 3 or 6, or the "fullscreen" extra) use a
 * MyVideoView overlay that follows the list scroll and grows to the whole display in landscape.
 * Play sessions are gathered in `datajson` and sent as statistics on destroy. A FontSizeManager
 * callback, registered in onResume and removed in onPause, rescales the WebView, the header texts
 * and the comment views together.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.Font.FontSizeManager;
import cn.com.peltevel.fiberhome.common.videoplayer.MyVideoView;
import cn.com.peltevel.fiberhome.common.view.CommonDialog;
import cn.com.peltevel.fiberhome.common.view.CustomTouchFrameLayout;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request009;
import cn.com.peltevel.fiberhome.http.request.Request040;
import cn.com.peltevel.fiberhome.http.request.Request110;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.http.response.NewInfo;
import cn.com.peltevel.fiberhome.http.response.Response009;
import cn.com.peltevel.fiberhome.http.response.Response040;
import cn.com.peltevel.fiberhome.im.redirect.RedirectHelper;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.model.ShareModel;
import cn.com.peltevel.fiberhome.moudle.WebViewActivity;
import cn.com.peltevel.fiberhome.moudle.activity.CommentListActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.comment.Comment;
import cn.com.peltevel.fiberhome.moudle.mainpage.comment.CommentReply;
import cn.com.peltevel.fiberhome.moudle.mainpage.comment.CommentToolBar;
import cn.com.peltevel.fiberhome.moudle.mainpage.department.DepartmentActivity;
import cn.com.peltevel.fiberhome.moudle.me.favorite.FavoriteHelper;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgread.NotificationCenter;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.moudle.statistic.StatConstants;
import cn.com.peltevel.fiberhome.moudle.statistic.StatHelper;
import cn.com.peltevel.fiberhome.moudle.zixun.PhotoActivity222;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.BitmapUtil;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.DensityUtils;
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
import cn.com.peltevel.opensource.glide.GlideRoundTransform;
import cn.sharesdk.framework.ShareSDK;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.tendcloud.tenddata.TCAgent;
import com.zhy.http.okhttp.request.RequestCall;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 资讯详情
 */
@Deprecated
public class InfoDetailActivity extends BaseActivity implements
        View.OnClickListener, NoticeUtil.VideoCallback {
    /**
     * Message code for mHandler. It is posted 2000 ms after the first back press in landscape, so
     * a second press counts only inside that window.
     */
    private static final int BACK_KEY_RESET = 4;
    // 双击返回键的计时结束后重置退出标记
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BACK_KEY_RESET:
                    bQuit = false;
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Message code on `handler` that starts the related-article request. Code 2 on the same
     * handler reloads comments, and any other code only hides loadingView.
     */
    private static final int STOP = 1;
    /**
     * Static, so the first non-zero value from topHeight() is kept for the process and shared by
     * every later instance of this activity.
     */
    private static int topHeight = 0;
    /**
     * Article id from the required "newsId" extra. It is used in every request, share link,
     * favorite call and photo-viewer bundle.
     */
    private String newsId;
    /**
     * List position from the caller, -1 when absent. It is passed to the comment toolbar and
     * echoed back in the read event after a successful load.
     */
    private int position = -1;
    /**
     * Target type sent with every comment request and comment-list intent from this screen.
     */
    private final String targetType = "2";
    private InfoAdapter adapter;
    private TextView yuedu_text;
    private TextView title, zixun_news_source, read, time,
            more_comment, tx_act_comment_count;
    private LinearLayout zixun_icon_view;
    private View comment;
    private List<View> commentViewList = new ArrayList<View>();

    /**
     * Set only by inflateData from a network response and null before that. The related-article
     * fetch, onResume, the right menu and the share listener all depend on it.
     */
    private NewInfo newsInfo;
    private CommentToolBar commentToolBar;
    /**
     * Connection code for play statistics. GetNetworkType sets 1 for Wi-Fi and 2, 3 or 4 from the
     * mobile subtype, and leaves the previous value, 0 at first, when nothing is connected.
     */
    private int NetworkType;
    /**
     * Start and end of the current play session. The strings are "yyyy-MM-dd HH:mm:ss" text for
     * the statistics entry, and the Seconds fields are epoch seconds used to compute TotalTime.
     */
    private String VideoStartTime;
    private String VideoEndTime;
    private String TotalTime;
    private long VideoStartSeconds;
    private long VideoEndSeconds;
    /**
     * Opinion id from the detail response. It is sent back in the vote request.
     */
    private String id;
    private TextView idea_tv_left, idea_tv_right, idea_tv_a, idea_tv_b;
    private LinearLayout view_idea;
    private ImageView iv_idea_left_progress, iv_idea_right_progress, idea_iv_b, idea_iv_a;
    /**
     * Vote counts for the two opinion sides. They are shown as text and also used as layout
     * weights of the two progress bars.
     */
    private int rednum, greennum;
    private Dialog dialog;
    private View topView, empetyComment, layYueDu, networkErrorView;
    private View lay_comment_wrapper;
    private CustomTouchFrameLayout rootView;
    /**
     * True until the first non-empty related-article result. While it stays true, an empty result
     * also hides the "related reading" heading.
     */
    private boolean first = true;
    private int index = 0;
    private ReleatedInfoDataSource releatedDataSource;
    private MoreMenuUI moreOperUI;
    /**
     * Set when a comment scroll is wanted. The idle branch of mOnScrollListener keeps scrolling
     * until the comment block reaches the top bar or the list bottom, then clears it.
     */
    private boolean needScrollCommentPosition;
    private boolean isOpinion;// 是否投票过
    private boolean IsCompleted = false;
    /**
     * Pending play-statistics entries, de-duplicated by begin time in
     * addPlayStatisticWithoutSameItem. They are serialized into the APP110 request and cleared
     * only when it succeeds.
     */
    private List<Request110.dataJson> datajson = new ArrayList<>();
    private ViewGroup layoutList;
    /**
     * Layout mode from the "type" extra, -1 if absent: 2 (not atlas) gives the image list with
     * captions, 1 with isAtlas gives a single atlas cover, and 3 or 6 gives the video player.
     */
    private int type;
    private boolean isAtlas;
    /**
     * True when opened through toFullScreenVideoActivity. The video then starts from the extras in
     * initData, and the network error view is suppressed.
     */
    private boolean isFullScreen;
    private MyVideoView mViewVideo;

    /**
     * Both message codes are posted with zero delay from the detail request's onFinish. So the
     * comment and related fetches run after that callback returns, whether the detail load
     * succeeded or not.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            if (msg.what == STOP) {
                requestAboutInfo();
            } else if (msg.what == 2) {
                requestCommentList(false);
            } else {
                if (loadingView != null)
                    loadingView.setVisibility(View.GONE);
            }

        }
    };
    private BridgeWebView bridgeWebView;
    /**
     * Image URLs of the article, replaced by resultMap.imagesUrl in inflateData. They are passed
     * to the photo viewer and searched by getPosition for a tapped WebView image.
     */
    private List<String> urls = new ArrayList<String>();// 图集
    /**
     * Screen width minus 24 dp, computed once at construction. Attachment images use this width,
     * and their height is scaled by the image's aspect ratio.
     */
    private final int iamgeWidth = ScreenUtils.getScreenWidth(MyApplication.getApplication()) - BaseUtils.dip(24);
    /**
     * Share permissions from the article, handed to MoreMenuUI each time the menu opens.
     */
    private boolean isShare, isInnerShare;// 是否需要分享
    private boolean isComment;
    private boolean zan;
    /**
     * Like count parsed from newsInfo.votecount with Integer.parseInt, so the server must send a
     * decimal integer string there.
     */
    private int zang_count;

    /**
     * Double-back flag for landscape playback: set on the first press and cleared by the
     * BACK_KEY_RESET message.
     */
    private boolean bQuit = false;

    @Override
    protected int setContentViewResId() {
        // Event registration is switched on before the layout id is returned. onEventMainThread
        // below follows the EventBus handler naming used with greenrobot EventBus.
        setRegisterEvent(true);
        return R.layout.activity_zixun_detail;
    }

    @Override
    public void onClick(View v) {
        // Vote buttons: idea_iv_a sends opinion 1 and idea_iv_b sends opinion 2. Once isOpinion is
        // true, either button only shows a toast instead of sending a second vote.
        switch (v.getId()) {
            case R.id.idea_iv_a:
                if (!isOpinion)// 没有投票
                    requestTouPiao(1);
                else {
                    ToastUtil.showShort(context, "您已经投票了");
                }
                break;
            case R.id.idea_iv_b:
                if (!isOpinion)// 没有投票
                    requestTouPiao(2);
                else {
                    ToastUtil.showShort(context, "您已经投票了");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Linear search by equals over urls. It returns 0 when urls is null, empty or lacks the URL,
     * so the viewer then opens at the first image. Example: urls [a, b, c] with url b returns 1.
     */
    private int getPosition(String url) {
        if (urls != null && urls.size() > 0) {
            for (int i = 0; i < urls.size(); i++) {
                if (urls.get(i).equals(url))
                    return i;
            }
        }
        return 0;
    }

    private void hideStatusBar() {
        // Sets the FLAG_FULLSCREEN bit on the window attributes. showStatusBar clears the same bit
        // with &~, leaving other flags untouched.
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
    }

    private void showStatusBar() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Orientation changes arriving here resize the video overlay through updateVideoIfNeed
        // before the font handling runs.
        super.onConfigurationChanged(newConfig);
        updateVideoIfNeed(newConfig.orientation);
        Log.d("zixun", "onConfigurationChanged " + newConfig.orientation);
        keepFontWontChange();
    }

    /**
     * Any orientation other than portrait is treated as full screen. The video's current layout
     * params are copied into mParam, then the same params object is overwritten with the display
     * size and zero margins. Returning to portrait restores the copy. With no video view nothing
     * happens.
     */
    private void updateVideoIfNeed(int dir) {
        if (mViewVideo != null) {
            boolean mIsFullScreen = dir != Configuration.ORIENTATION_PORTRAIT;
            if (mIsFullScreen) {
                hideStatusBar();
                findViewById(R.id.titleView).setVisibility(View.GONE);
                FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) mViewVideo.getLayoutParams();

                Log.d("zixun", "mIsFullScreen " + mIsFullScreen + " w "
                        + param.width + " h " + param.height);
                // A copy is required because `param` itself is mutated just below. Without it the
                // portrait size and margins would be lost.
                mParam = new FrameLayout.LayoutParams(param.width, param.height);

                mParam.leftMargin = param.leftMargin;
                mParam.rightMargin = param.rightMargin;
                mParam.topMargin = param.topMargin;

                DisplayMetrics display = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(display);
                param.width = display.widthPixels;
                param.height = display.heightPixels;
                param.topMargin = 0;
                param.leftMargin = 0;
                param.rightMargin = 0;
                mViewVideo.updateVideoLayout(param);

            } else {
                findViewById(R.id.titleView).setVisibility(View.VISIBLE);
                showStatusBar();
                // mParam is null when no landscape switch has happened yet, so there is no saved
                // layout to restore.
                if (mParam != null)
                    mViewVideo.updateVideoLayout(mParam);
            }

        }
    }

    /**
     * @Description 是否横屏的
     * @return
     */
    private boolean isLandscapeMode() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onBackPressed() {
        // Only when landscape was requested does back need two presses. The first press shows a
        // toast and arms the 2000 ms reset. A second press inside that window switches to portrait
        // instead of leaving. In every other orientation the normal back handling runs.
        int dir = getRequestedOrientation();
        if (dir == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            if (!bQuit) {

                bQuit = true;
                // Drops any pending reset, so only one timer is active and the window always
                // restarts from this press.
                mHandler.removeMessages(BACK_KEY_RESET);
                mHandler.sendEmptyMessageDelayed(BACK_KEY_RESET, 2000);
                Toast.makeText(this, "再按一次退出播放", Toast.LENGTH_SHORT).show();
            } else {

                // The outer branch already proved the orientation is landscape, so this choice
                // always picks portrait.
                if (dir == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    dir = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else {
                    dir = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                }
                setRequestedOrientation(dir);
            }
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Stops and releases the player, stamps the end time and hands the session to
        // requestVideoInfo, which sends nothing if no playback ever started. Clearing both
        // handlers stops queued comment, related or back-reset messages from running after
        // destroy. Each non-null call in `project` is cancelled.
        super.onDestroy();
        if (mViewVideo != null) {
            mViewVideo.stopPlayback();
            mViewVideo.release(true);
            mViewVideo.unRegisterBroadcast();
            VideoEndTime = timeFormat(getCurrentTime());
            VideoEndSeconds = getSeconds(getCurrentTime());
            requestVideoInfo();
        }
        handler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);
        for (RequestCall handler : project) {
            if (handler != null)
                handler.cancel();
        }
    }

    /**
     * True only when onPause or stopVideo paused a playing video. onResume and startVideo resume
     * playback only in that case. It is reset to false when a player is set up.
     */
    private boolean bPauseByUser = false;

    @Override
    protected void onPause() {

        super.onPause();

        // Portrait is requested on every pause, so a landscape player does not come back in
        // landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (mViewVideo != null) {
            if (mViewVideo.isPlaying()) {
                mViewVideo.pause();
                bPauseByUser = true;
                mViewVideo.mMediaController.hide();
            }
        }
        // Paired with registerCb in onResume, so font changes are only handled while the activity
        // is in the foreground.
        FontSizeManager.getIns().unRegisterCb(sizeChangeCb);
    }

    @Override
    public void onLoadEmptyViewListener() {
        if (NetUtils.hasNetwork(this)) {
            requestInfoDetail();
        } else {
            ToastUtil.showShort(this, R.string.net_error);
        }
    }

    @Override
    protected void initView() {

        // Posts MainEvent(2) as soon as the view is built, before any data is requested.
        EventBus.getDefault().post(new Event.MainEvent(2));

        // The header is inflated separately and later added as the ListView header. Its widgets
        // are found through topView, while toolbar, list and comment-block widgets come from the
        // activity layout.
        topView = View.inflate(context, R.layout.layout_zixun_detail, null);
        rootView = (CustomTouchFrameLayout) getViewById(R.id.zixun_root);
        // Every touch on the root goes to FontSizeManager first, except while the video is full
        // screen, so font gestures do not fire during full-screen playback.
        rootView.addDispatchHook(new CustomTouchFrameLayout.IDispatchHook() {

            @Override
            public void dispatchHookCallback(MotionEvent ev) {
                if (!(mViewVideo != null && mViewVideo.isFullScreen()))
                    FontSizeManager.getIns().changeEvent(ev);
            }
        });

        iv_idea_left_progress = (ImageView) topView
                .findViewById(R.id.iv_idea_left_progress);
        iv_idea_right_progress = (ImageView) topView
                .findViewById(R.id.iv_idea_right_progress);
        idea_iv_b = (ImageView) topView.findViewById(R.id.idea_iv_b);
        idea_iv_a = (ImageView) topView.findViewById(R.id.idea_iv_a);
        idea_tv_right = (TextView) topView.findViewById(R.id.idea_tv_right);
        yuedu_text = (TextView) topView.findViewById(R.id.yuedu_text);
        idea_tv_left = (TextView) topView.findViewById(R.id.idea_tv_left);
        idea_iv_b.setOnClickListener(this);
        idea_iv_a.setOnClickListener(this);
        view_idea = (LinearLayout) topView.findViewById(R.id.view_idea);
        zixun_icon_view = (LinearLayout) topView
                .findViewById(R.id.zixun_icon_view);
        zixun_news_source = (TextView) topView
                .findViewById(R.id.zixun_news_source);
        videoLine = topView.findViewById(R.id.ll_title_index);
        empetyComment = topView.findViewById(R.id.layout_comment_empty);

        layYueDu = topView.findViewById(R.id.layout_yuedu);
        networkErrorView = findViewById(R.id.layout_networkerror);
        networkErrorView.setVisibility(View.GONE);
        // Tapping the error view retries the detail request only if a network is available,
        // otherwise it shows a toast and does nothing else.
        networkErrorView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetUtils.hasNetwork(context)) {
                    ToastUtil.showShort("网络未连接");
                    return;
                } else {
                    requestInfoDetail();
                }
            }
        });
        read = (TextView) topView.findViewById(R.id.zixun_news_read);
        time = (TextView) topView.findViewById(R.id.zixun_news_time);
        title = (TextView) topView.findViewById(R.id.zixun_news_title);
        idea_tv_b = (TextView) topView.findViewById(R.id.idea_tv_b);
        idea_tv_a = (TextView) topView.findViewById(R.id.idea_tv_a);
        commentToolBar = (CommentToolBar) findViewById(R.id.comment_toolbar);
        commentToolBar.setActivity(this);
        mListView = (ListView) findViewById(R.id.zixun_news_listview);
        // The header is added before setAdapter further down. On older platform versions, adding a
        // ListView header after the adapter is set throws.
        mListView.addHeaderView(topView);
        initWebView();
        addLeftReturnMenu();
        // getExtras() is dereferenced directly, so this activity must be started with extras that
        // include "newsId", as toFullScreenVideoActivity does.
        newsId = getIntent().getExtras().getString("newsId");
        // Clears any pending notification for this article once it is opened.
        NotificationCenter.cancelNotification(newsId);
        position = getIntent().getExtras().getInt("position", -1);
        isAtlas = getIntent().getExtras().getBoolean("isAtlas", false);
        type = getIntent().getExtras().getInt("type", -1);
        commentToolBar.setNewsId(newsId, position);
        commentToolBar.setTargetType(targetType);
        // The toolbar starts disabled. inflateData enables it only if the article allows comments.
        commentToolBar.setToolBarEnable(false);
        commentToolBar
                .setResponseListener(new CommentToolBar.CommentResponseListener() {

                    @Override
                    public void onReply(int currentPosition,
                                        String replyId, CommentReply reply) {

                    }

                    @Override
                    public void onComment(Comment comment) {
                        tx_act_comment_count.setText("(" + commentToolBar.commentCount + "条)");
                        requestCommentList(true);
                    }
                });
        isFullScreen = getIntent().getExtras().getBoolean("fullscreen", false);
        adapter = new InfoAdapter(this);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(adapter);
        mListView.setOnScrollListener(mOnScrollListener);
        // The connection type is sampled once here. Every statistics entry for this screen uses
        // this snapshot.
        GetNetworkType();
        // The count label is looked up after the toolbar listener is registered. That works
        // because the listener only reads it when a comment arrives.
        tx_act_comment_count = (TextView) findViewById(R.id.tx_act_comment_count);
        comment = (TextView) findViewById(R.id.I_want_comment);
        more_comment = (TextView) findViewById(R.id.more_comment);
        // Opens the full comment list for this article, with the same target id and type used by
        // the in-page comment requests.
        more_comment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("targetId", newsId);
                bundle.putString("targetType", targetType);
                bundle.putString("userId", userId);
                Intent intent = new Intent(InfoDetailActivity.this,
                        CommentListActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        comment.setVisibility(View.GONE);
        layoutList = (ViewGroup) findViewById(R.id.layout_list);
        lay_comment_wrapper = findViewById(R.id.lay_comment_wrapper);
        mListView.setItemsCanFocus(false);
        // Runs last because setTitleTextSize dereferences title, source and time, which are all
        // assigned above.
        setTitleTextSize(FontSizeManager.getIns().getFontSize());
    }

    private void initWebView() {
        // Taps on WebView images open the photo viewer at that image's index in `urls`. The touch
        // listener returns false in every case, so the WebView still receives the touch.
        bridgeWebView = ((BridgeWebView) findViewById(R.id.zixun_webview));
        bridgeWebView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The hit test is read on ACTION_UP, after the WebView has seen the full tap, so
                // getHitTestResult describes the element that was tapped.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    WebView.HitTestResult hitTestResult = ((WebView) v)
                            .getHitTestResult();
                    if (hitTestResult != null
                            && (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE
                            || hitTestResult.getType() == WebView.HitTestResult.IMAGE_ANCHOR_TYPE || hitTestResult
                            .getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
                        // 点击网页中的图片时打开图片浏览
                        String picPath = hitTestResult.getExtra();
                        if (picPath != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("newsId", newsId);
                            bundle.putInt("mposition", getPosition(picPath));
                            bundle.putBoolean("isCanComment", true);
                            bundle.putSerializable("urls",
                                    (Serializable) urls);
                            bundle.putBoolean("isOpenFromTuJi", false);
                            // For atlas articles the viewer is told not to request data itself and
                            // to rely on the passed url list.
                            if (isAtlas) {
                                bundle.putBoolean("requstData", false);
                            }

                            IntentUtil.goToActivity(InfoDetailActivity.this,
                                    PhotoActivity222.class, bundle);
                            return false;
                        }
                    }
                }
                return false;
            }
        });

        // Applies the stored font level to the WebView before any content is loaded.
        setWebViewTextSize(FontSizeManager.getIns().getFontSize());
    }

    @Override
    protected void initData() {
        // In full-screen mode the video starts from the extras' URL right away and landscape is
        // requested, before the detail request has returned.
        if (isFullScreen) {
            String videoUrl = getIntent().getExtras().getString("videoUrl");
            boolean isLive = getIntent().getExtras().getBoolean("isLive", false);
            startFullScreenVideo(videoUrl, isLive);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        requestInfoDetail();
        TCAgent.onEvent(this, "资讯详情 ", "资讯详情 ");
    }

    /**
     * @Description 投票
     * @param opinion
     */

    private void requestTouPiao(final int opinion) {
        showLoadingDialog("投票中");
        Request009 request009 = new Request009();
        request009.msgId = "APP069";
        request009.userId = userId;
        request009.newsId = newsId;
        request009.id = id;
        request009.opinion = opinion;// 1为红，2为绿
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network);
        yqNetWork.postRequest(false, true, request009,
                new YQNetCallBack() {
                    @Override
                    public void onSuccess(BaseResponse result) {
                        super.onSuccess(result);
                        isOpinion = true;
                        if (opinion == 1) {
                            rednum += 1;
                        } else
                            greennum += 1;

                        // The server's counts are not read back, so the display shows the counts
                        // from load time plus this one vote.
                        idea_tv_a.setText(rednum + "");
                        idea_tv_b.setText(greennum + "");
                        LinearLayout.LayoutParams llayoutParams = new LinearLayout.LayoutParams(
                                0,
                                LinearLayout.LayoutParams.MATCH_PARENT, rednum);
                        iv_idea_left_progress.setLayoutParams(llayoutParams);
                        LinearLayout.LayoutParams llayoutParams2 = new LinearLayout.LayoutParams(
                                0,
                                LinearLayout.LayoutParams.MATCH_PARENT, greennum);
                        iv_idea_right_progress.setLayoutParams(llayoutParams2);
                        // Gives the right bar the same 3 dp left padding that inflateData applies,
                        // so the bars look the same after a vote.
                        iv_idea_right_progress.setPadding(DensityUtils.dip2px(
                                context, 3), 0, 0, 0);
                    }

                    @Override
                    public void onError(int code, String message) {
                        super.onError(code, message);
                        ToastUtil.showShort(InfoDetailActivity.this, message);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissLoadingDialog();
                    }
                });

    }

    public void onEventMainThread(Event.RefreshNewsInfoEvent event) {
        // Event types 1 and 2 reload the first comment page without scrolling. Other types are
        // ignored.
        if (event.type == 1 || event.type == 2) {
            requestCommentList(false);
        }
    }

    /**
     * Offline and not full screen: the error view is shown and nothing is requested. In
     * full-screen mode the request goes ahead even offline, so the video is not covered. Otherwise
     * a cached response is rendered first, then the network request runs.
     */
    private void requestInfoDetail() {
        if (!NetUtils.hasNetwork(this) && !isFullScreen) {
            networkErrorView.setVisibility(View.VISIBLE);
            dismissLoadingView();
            return;
        }

        Request009 request009 = new Request009();
        request009.msgId = "APP009";
        request009.userId = userId;
        request009.objectId = newsId;
        YQNetWork yqNetWork = new YQNetWork(this,
                Servers.server_network_newsactivity, true);

        yqNetWork.getCacheResponse(request009,
                new YQNetCallBack<Response009>() {
                    @Override
                    public void onSuccess(Response009 response) {
                        super.onSuccess(response);
                        if (response.resultMap != null) {
                            NewInfo newInfo = response.resultMap.newsInfo;
                            // Cached content is shown early only for articles that open in place.
                            // Type 5 redirects to WebViewActivity, and types 3 and 6 use the video
                            // layout instead of the WebView.
                            if (newInfo != null && newInfo.type != 5
                                    && type != 3 && type != 6
                                    && !TextUtils.isEmpty(newInfo.content)) {
                                showWebContent(newInfo.content, true);
                                // Remembers the cached body, so inflateData can skip reloading the
                                // WebView when the network returns the same content.
                                cacheContentUrl = newInfo.content;
                                InfoDetailActivity.this.title
                                        .setText(newInfo.title);
                                if (zixun_news_source != null
                                        && !TextUtils
                                        .isEmpty(newInfo.source)) {
                                    zixun_news_source
                                            .setText(newInfo.source);
                                    // Sources without the "—" character are shown in the link
                                    // color, matching the clickable styling set in inflateData.
                                    if (!newInfo.source.contains("—")) {
                                        zixun_news_source
                                                .setTextColor(0xFF00AEEF);
                                    }
                                }
                                InfoDetailActivity.this.read.setText("阅读  "
                                        + newInfo.pviews);
                                InfoDetailActivity.this.time
                                        .setText(FormatUtil
                                                .formatTIimeNoYear_Senond2(newInfo.createdate));
                                if (response.resultMap.attachList == null
                                        || response.resultMap.attachList
                                        .size() <= 0) {
                                    zixun_icon_view.setVisibility(View.GONE);
                                }
                            }
                        }
                    }

                    @Override
                    public Response009 parse(String jsonStr) {
                        return GsonUtils.fromJson(jsonStr, Response009.class);
                    }
                });

        // If the cache callback has not stored any content by this point, the loading view is
        // shown, except in full-screen mode where it would hide the video, and the error view is
        // hidden.
        if (!hasWebCache()) {
            if (isFullScreen) {
                dismissLoadingView();
            } else {
                showLoadingView();
            }
            networkErrorView.setVisibility(View.GONE);
        }

        yqNetWork.postRequest(request009,
                new YQNetCallBack<Response009>() {
                    @Override
                    public void onSuccess(Response009 result) {
                        super.onSuccess(result);
                        // The read event, with the caller's list position, is posted before
                        // inflateData, so it is sent even if inflateData later finds no article
                        // data.
                        EventBus.getDefault().post(new Event.RueDuEvent(position, newsId));
                        inflateData(result);
                    }

                    @Override
                    public void onError(int code, String message) {
                        super.onError(code, message);
                        // Only code -100 shows the error view. Other error codes get just the base
                        // callback handling.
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
                        // Comments and related articles are queued here in onFinish, so they are
                        // requested after failures as well as successes.
                        handler.sendEmptyMessageDelayed(2, 0);// 评论
                        handler.sendEmptyMessageDelayed(STOP, 0);// 相关
                    }
                });
    }

    /**
     * Holds the HTML body last loaded from the cache, not a URL. It is empty until the cache
     * callback sets it.
     */
    private String cacheContentUrl;

    private boolean hasWebCache() {
        return !TextUtils.isEmpty(cacheContentUrl);
    }

    /**
     * A new data source is built on every call. It is bound to the adapter and refreshed only when
     * newsInfo is set, so after a failed detail load no related list appears.
     */
    private void requestAboutInfo() {
        releatedDataSource = new ReleatedInfoDataSource(this, new OnDataChangeListener() {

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

                List<InfoLayoutData> datas = releatedDataSource.getDatas();
                // An empty result hides the related block. The heading is hidden as well only if
                // no earlier result was non-empty.
                if (datas.size() == 0) {
                    layYueDu.setVisibility(View.GONE);
                    if (first) {
                        yuedu_text.setVisibility(View.GONE);
                    }
                } else {
                    layYueDu.setVisibility(View.VISIBLE);
                    // Each non-empty change adds 5 to index. Example: two non-empty refreshes
                    // leave index at 10.
                    index = index + 5;
                    if (first) {
                        // Sets `first` to false; it is only reached while first is true.
                        first = first ? false : true;
                    }
                }
                adapter.notifyDataSetChanged();
            }

        });
        if (newsInfo != null) {
            releatedDataSource.setCategory(newsId, newsInfo.orgid);
            adapter.setDataSource(releatedDataSource);
            releatedDataSource.freshData();
        }
    }

    /**
     * Backing list of the shown comments. Click listeners read it by index when tapped, so after a
     * reload they see the new page's entries.
     */
    private final List<Comment> list1 = new ArrayList<Comment>();
    private ListView mListView;
    private View videoLine;

    /**
     * Rebuilds the comment block from one response. It clears the list and container, updates the
     * toolbar's count and nick flag, then shows up to three comment views, or the empty view when
     * the count is 0.
     */
    private void initCommentList(Response009 response) {
        list1.clear();
        layoutList.removeAllViews();
        commentToolBar.setCommentCount(response.resultMap.count);
        commentToolBar.setNick(response.resultMap.isNick);
        if (response.resultMap.count != 0) {
            empetyComment.setVisibility(View.GONE);
            tx_act_comment_count.setVisibility(View.VISIBLE);
            tx_act_comment_count.setText("(" + response.resultMap.count + "条)");

            list1.addAll(response.resultMap.objList);
            LayoutInflater inflater = LayoutInflater.from(context);
            final int j;
            // j = min(size, 3). Example: five comments give three views, two comments give two.
            if (list1.size() <= 3)
                j = list1.size();
            else
                j = 3;
            for (int i = 0; i < j; i++) {

                View view = inflater.inflate(R.layout.activity_main_item, null);
                commentViewList.add(view);
                // The tag holds the row index. The avatar and name click listener reads it to find
                // the commenter's userId.
                view.setTag(i);
                final TextView tvName = (TextView) view
                        .findViewById(R.id.comment_name);
                final TextView tvContent = (TextView) view
                        .findViewById(R.id.comment_content);
                TextView tvTime = (TextView) view.findViewById(R.id.comment_time);
                TextView tvFloor = (TextView) view.findViewById(R.id.comment_floor);
                view.findViewById(R.id.comment_delete).setVisibility(
                        View.GONE);
                final ImageView imgview = (ImageView) view
                        .findViewById(R.id.comment_item_iv);
                tvName.setText(list1.get(i).name);

                tvContent.setText(list1.get(i).content);
                tvFloor.setText(list1.get(i).floor + "楼");
                tvTime.setText(DateUtil.toCommentTime(list1.get(i).createDate));
                // Without a userpic the default avatar is shown and no profile click listener is
                // attached to avatar or name.
                if (MyTextUtils.isEmpty(list1.get(i).userpic)) {
                    imgview.setImageResource(
                            R.drawable.default_touxiang);
                } else {
                    View.OnClickListener userDetailClick = new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            Bundle bundle = new Bundle();
                            bundle.putString("id", "" + list1.get((Integer) view.getTag()).userId);
                            IntentUtil.goToActivity(InfoDetailActivity.this,
                                    QuanZiInfoDetailActivity.class, bundle);
                        }
                    };

                    imgview.setOnClickListener(userDetailClick);
                    tvName.setOnClickListener(userDetailClick);

                    try {
                        // The avatar is loaded as a thumbnail with centerCrop and a rounded
                        // transform of radius 100, with the default avatar as placeholder.
                        Glide.with(this).load(ResServer.getUserHeadThumbnail(list1.get(i).userpic))
                                .centerCrop()
                                .placeholder(R.drawable.default_touxiang)
                                .transform(new GlideRoundTransform(MyApplication.getContext(), 100))
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .crossFade()
                                .into(imgview);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (list1.get(i).imageUrl != null) {
                    ArrayList<String> urlList = (ArrayList<String>) list1
                            .get(i).imageUrl;
                    if (urlList != null && urlList.size() > 0) {

                        ViewGroup images = (ViewGroup) view
                                .findViewById(R.id.layout_comment_image);
                        images.setVisibility(View.VISIBLE);
                        for (int j2 = 0; j2 < urlList.size(); j2++) {
                            // Each comment image is a 60 dp square. All but the last get a 12 dp
                            // right margin. Example: three images give margins after the first and
                            // second only.
                            ImageView imaView = new ImageView(context);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                    DensityUtils.dip2px(context, 60),
                                    DensityUtils.dip2px(context, 60));
                            if (j2 + 1 != urlList.size())
                                lp.setMargins(0, 0, DensityUtils.dip2px(context, 12), 0);
                            imaView.setLayoutParams(lp);
                            imaView.setScaleType(ImageView.ScaleType.FIT_XY);
                            imaView.setOnClickListener(new MyOnClickListener(
                                    j2, urlList));
                            try {
                                Glide.with(this)
                                        .load(ResServer.getAbsResUrl(urlList.get(j2)))
                                        .centerCrop()
                                        .placeholder(R.drawable.comment_bg_36)
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .crossFade()
                                        .into(imaView);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            images.addView(imaView);
                        }
                    }
                }
                // A final copy of i is needed for the anonymous listener. Tapping a row opens the
                // comment list set up to reply to that commenter.
                final int j3 = i;
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("targetId", newsId);
                        bundle.putString("targetType", targetType);
                        bundle.putString("userId", userId);
                        bundle.putString("replyId",
                                String.valueOf(list1.get(j3).userId));
                        bundle.putString("replyName",
                                String.valueOf(list1.get(j3).name));
                        bundle.putString("commendId",
                                String.valueOf(list1.get(j3).id));
                        Intent intent = new Intent(InfoDetailActivity.this,
                                CommentListActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
                layoutList.addView(view);
                // Divider: 1 px high, grey, inset 12 dp on both sides.
                View vDevider = new View(this);
                LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                int spacing = BaseUtils.dip(this, 12);
                dlp.setMargins(spacing, 0, spacing, 0);
                vDevider.setLayoutParams(dlp);
                vDevider.setBackgroundColor(0xFFC5C5C5);
                // With fewer than three comments in total, no divider follows the last row. With
                // three or more, the last shown row still gets one. Example: count 2 puts one
                // divider, after the first row.
                if (response.resultMap.count < 3 && i == j - 1)
                    break;
                layoutList.addView(vDevider);
            }
        } else {
            tx_act_comment_count.setText("(" + response.resultMap.count + "条)");
            empetyComment.setVisibility(View.VISIBLE);
        }
        // Reapplies the current font level, because the rows above are freshly inflated at default
        // sizes.
        setCommentTextSize(FontSizeManager.getIns().getFontSize());
        // "More comments" shows only when the total exceeds the three shown in place.
        more_comment.setVisibility(response.resultMap.count > 3 ? View.VISIBLE : View.GONE);

    }

    /**
     * Requests the first page of up to three comments (APP040), then copies the result into a
     * Response009 so initCommentList can be shared with the detail format.
     */
    public void requestCommentList(
            final boolean needScroolToPostion) {
        Request040 request = new Request040();
        request.index = "0";
        request.msgId = "APP040";
        request.targetId = newsId;
        request.targetType = targetType;
        request.pagesize = "3";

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

                initCommentList(response009);
                if(needScroolToPostion){
                    // If the comment block lies below the title bar, the list scrolls by the gap.
                    // Example: block at y 1500 with a 200 px top gives smoothScrollBy(1300, 500).
                    // The flag lets the idle scroll listener finish if that scroll stops short.
                    needScrollCommentPosition = true;
                    int[] pos = new int[2];
                    int height = topHeight();
                    lay_comment_wrapper.getLocationOnScreen(pos);
                    if (pos[1] > height) {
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
                // The comment wrapper is made visible when the request ends, whether it succeeded
                // or failed.
                lay_comment_wrapper.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Opens the photo viewer for one comment's images at the tapped index. Each URL has every
     * "icon/" substring removed. Example: "p/icon/x.jpg" becomes "p/x.jpg".
     */
    class MyOnClickListener implements View.OnClickListener {
        private int position;
        private ArrayList<String> urlList;

        public MyOnClickListener(int j2, ArrayList<String> urlList) {

            this.position = j2;
            this.urlList = urlList;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(InfoDetailActivity.this,
                    PhotoActivity222.class);
            intent.putExtra("position", position);
            ArrayList<String> mUrlList = new ArrayList<String>();
            for (String s : urlList) {
                String url = s.replace("icon/", "");
                mUrlList.add(url);
            }

            intent.putStringArrayListExtra("urls", mUrlList);
            // The extra's value is its own name. The viewer is passed this string to mark the list
            // as comment images.
            String isCommentAtlas = "isCommentAtlas";// 表示评论的图集
            intent.putExtra("isCommentAtlas", isCommentAtlas);
            startActivity(intent);
        }
    }

    /**
     * Title bar height plus status bar height, computed once and cached. If the title bar is not
     * laid out yet, the result is 0 and the next call computes it again.
     */
    private int topHeight() {
        if (topHeight == 0) {
            topHeight = titleView.getHeight() + ScreenUtils.getStatusHeight(this);
        }
        return topHeight;
    }

    /**
     * Scrolls by a pixel distance over 500 ms. Fast scroll is switched on first.
     */
    private void scrollTOCommentPosition(int scrollPosition) {
        mListView.setFastScrollEnabled(true);
        mListView.smoothScrollBy(scrollPosition, 500);
    }

    /**
     * Applies one network detail response. It handles the new-content event, favorite id and null
     * or redirect cases, then votes, share flags, menu, comment switch, share image, attachments
     * by type, like state, source, title, web body and counts. An isAttached check inside the
     * attachment branches can return early and skip the steps after it.
     */
    private void inflateData(Response009 response) {
        if (response.resultMap.isNew) {
            EventBus.getDefault().post(new Event.MainEvent(1));
        }
        newsInfo = response.resultMap.newsInfo;
        favId = response.resultMap.favoritesId;
        // Without newsInfo only a toast is shown. Related articles stay unbound because
        // requestAboutInfo needs newsInfo.
        if (newsInfo == null) {
            ToastUtil.showShort(this, "数据异常");
            dismissLoadingView();
            return;
        }
        // Type 5 articles carry a page address in content. They open in WebViewActivity, and this
        // screen hides its root and finishes with no transition.
        if (newsInfo.type == 5 && !TextUtils.isEmpty(newsInfo.content)) {
            dismissLoadingView();
            rootView.setVisibility(View.GONE);
            WebViewActivity.startActivity(this, newsInfo.content, false, newsInfo.title);
            overridePendingTransition(0, 0);
            finish();
            return;
        }

        urls = response.resultMap.imagesUrl;

        Response009.Opinion opinion = response.resultMap.opinion;
        if (opinion == null) {
            view_idea.setVisibility(View.GONE);
        } else {
            isOpinion = response.resultMap.isOpinion;
            view_idea.setVisibility(View.VISIBLE);
            id = response.resultMap.opinion.id;
            rednum = response.resultMap.opinion.rednum;
            greennum = response.resultMap.opinion.greennum;
            idea_tv_a.setText(rednum + "");
            idea_tv_b.setText(greennum + "");

            idea_tv_left.setText(response.resultMap.opinion.redopinion);
            idea_tv_right
                    .setText(response.resultMap.opinion.greenopinion);
            // With both counts 0, both bars get weight 1 and wrap_content width, so the row splits
            // evenly instead of collapsing to zero weights.
            if (rednum == 0 && greennum == 0) {
                LinearLayout.LayoutParams llayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT, 1);
                iv_idea_left_progress.setLayoutParams(llayoutParams);
                LinearLayout.LayoutParams llayoutParams2 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT, 1);
                iv_idea_right_progress.setLayoutParams(llayoutParams2);
                iv_idea_right_progress.setPadding(DensityUtils.dip2px(
                        context, 3), 0, 0, 0);
            } else {
                // Zero width with the counts as weights makes each bar's share equal its count
                // share. Example: 2 and 6 give a quarter and three quarters.
                LinearLayout.LayoutParams llayoutParams = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT, rednum);
                iv_idea_left_progress.setLayoutParams(llayoutParams);
                LinearLayout.LayoutParams llayoutParams2 = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT, greennum);
                iv_idea_right_progress.setLayoutParams(llayoutParams2);
                iv_idea_right_progress.setPadding(DensityUtils.dip2px(
                        context, 3), 0, 0, 0);
            }

        }
        isShare = response.resultMap.newsInfo.isshare;
        isInnerShare = response.resultMap.newsInfo.isinnershare;
        if (titleView != null) {// 设置右侧菜单
            // The right menu is added only once detail data exists. Its click opens the share and
            // favorite sheet.
            titleView.setRightDrawableMenu(this, R.drawable.ic_menu_black, 20, 20, onRightClickListener);
        }

        // The comment switch drives both the toolbar and the comment block. onResume uses the same
        // flag to decide whether to reload comments.
        if (newsInfo.iscomment) {// 可以评论
            isComment = true;
            lay_comment_wrapper.setVisibility(View.VISIBLE);
            commentToolBar.setToolBarEnable(true);
        } else {
            isComment = false;
            lay_comment_wrapper.setVisibility(View.GONE);
            commentToolBar.setToolBarEnable(false);
        }

        if (!response.resultMap.newsInfo.isView) {
            EventBus.getDefault().post(new Event.PushEvent(1));
        }

        // The first title image becomes the share thumbnail. If there is none, share_img keeps its
        // earlier value, null at first.
        if (response.resultMap.titleImage != null
                && response.resultMap.titleImage.size() > 0)
            share_img = response.resultMap.titleImage.get(0);
        List<Response009.AttachList> attachList = response.resultMap.attachList;
        // Old attachment views are removed first, so repeated loads do not stack duplicates.
        zixun_icon_view.removeAllViews();
        if (attachList == null || attachList.size() <= 0) {
            zixun_icon_view.setVisibility(View.GONE);
        } else if (type == 2 && !isAtlas) {

            for (int i = 0; i < attachList.size(); i++) {

                View view = View.inflate(this,
                        R.layout.layout_zixun_detail_img2, null);

                final ImageView icon = (ImageView) view
                        .findViewById(R.id.zixun_news_icon1);
                view.setTag(i);
                TextView tuji = (TextView) view.findViewById(R.id.tuji);
                final TextView desc = (TextView) view
                        .findViewById(R.id.zixun_news_icon_desc1);
                desc.setText(attachList.get(i).descrip);
                tuji.setVisibility(View.GONE);
                String url = attachList.get(i).url;
                // When the server supplies dimensions, the height is set before loading as width *
                // h / w in integer math. Example: an 800 x 600 image at a width of 1056 gives 1056
                // * 600 / 800 = 792.
                if (attachList.get(i).width > 0 && attachList.get(i).height > 0) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            iamgeWidth, (iamgeWidth
                            * (int) attachList.get(i).height / (int) attachList
                            .get(i).width));
                    icon.setLayoutParams(params);
                    // Returning here leaves inflateData entirely, so like state, source, title,
                    // web body and counts below are not applied for this response.
                    if (!isAttached) {
                        return;
                    }

                    Glide.with(this)
                            .load(ResServer.getAbsResUrl((url)))
                            .placeholder(R.drawable.default_zixun)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .crossFade()
                            .into(icon);

                } else {
                    if (!isAttached) {
                        return;
                    }
                    // Without dimensions the bitmap itself is loaded, limited by
                    // getMaxSupportedBitmap, and the view is sized from that bitmap's ratio once
                    // it arrives.
                    Glide.with(context)
                            .load(ResServer.getAbsResUrl(url))
                            .asBitmap()
                            .placeholder(R.drawable.default_zixun)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    Bitmap bm = BitmapUtil.getMaxSupportedBitmap(resource);
                                    int width = bm.getWidth();
                                    int height = bm.getHeight();
                                    // Match the width to the required width and calculate the height
                                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                            iamgeWidth, (iamgeWidth
                                            * height / width));
                                    icon.setLayoutParams(params);
                                    icon.setImageBitmap(bm);
                                }
                            });
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Bundle bundle = new Bundle();
                        bundle.putString("newsId", newsId);
                        bundle.putBoolean("isOpenFromTuJi", false);
                        // The row's tag index becomes the starting image in the photo viewer.
                        bundle.putInt("position",
                                (Integer) v.getTag());
                        IntentUtil.goToActivity(InfoDetailActivity.this,
                                PhotoActivity222.class, bundle);

                    }
                });
                zixun_icon_view.addView(view);
            }
        } else if (type == 1 && isAtlas) {// 图集

            View view = View.inflate(this, R.layout.layout_zixun_detail_img,
                    null);

            final ImageView icon = (ImageView) view
                    .findViewById(R.id.zixun_news_icon1);
            final TextView tuji = (TextView) view.findViewById(R.id.tuji);
            final TextView desc = (TextView) view
                    .findViewById(R.id.zixun_news_icon_desc1);
            desc.setText(attachList.get(0).descrip);
            tuji.setVisibility(View.VISIBLE);

            // Same width rule as iamgeWidth (screen width minus 24 dp), computed here with
            // DensityUtils.
            final int w = ScreenUtils.getScreenWidth(context)
                    - DensityUtils.dip2px(context, 24);


            if (!isAttached) {
                return;
            }
            // Only the first attachment is shown as the atlas cover. It is sized from the loaded
            // bitmap's ratio, without the max-size step used in the lists.
            Glide.with(context)
                    .load(ResServer.getAbsResUrl(attachList.get(0).url))
                    .asBitmap()
                    .placeholder(R.drawable.default_zixun)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            int width = resource.getWidth();
                            int height = resource.getHeight();
                            // Match the width to the required width and calculate the height

                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                    w, (w
                                    * height / width));
                            icon.setLayoutParams(params);
                            icon.setImageBitmap(resource);
                        }
                    });

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("newsId", newsId);
                    bundle.putInt("position", 0);
                    bundle.putBoolean("isCanComment", true);
                    bundle.putBoolean("isOpenFromTuJi", false);
                    IntentUtil.goToActivity(InfoDetailActivity.this,
                            PhotoActivity222.class, bundle);
                }
            });
            zixun_icon_view.addView(view);

        } else if (type == 3 || type == 6) {
            // 视频处理逻辑，支持直播

            setVideoView(attachList);
        }
        else {
            // Default layout: every attachment as a captioned image with a 10 dp bottom margin.
            // Taps pass `urls` to the viewer with the row index as the start.
            for (int i = 0; i < attachList.size(); i++) {

                View view = View.inflate(this,
                        R.layout.layout_zixun_detail_img, null);

                final ImageView icon = (ImageView) view
                        .findViewById(R.id.zixun_news_icon1);
                TextView tuji = (TextView) view.findViewById(R.id.tuji);
                final TextView desc = (TextView) view
                        .findViewById(R.id.zixun_news_icon_desc1);
                desc.setText(attachList.get(i).descrip);
                view.setTag(i);
                tuji.setVisibility(View.GONE);
                if (attachList.get(i).width > 0 && attachList.get(i).height > 0) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            iamgeWidth, (iamgeWidth
                            * (int) attachList.get(i).height / (int) attachList
                            .get(i).width));
                    icon.setLayoutParams(params);
                    if (!isAttached) {
                        return;
                    }
                    Glide.with(this)
                            .load(ResServer.getAbsResUrl((attachList.get(i).url)))
                            .placeholder(R.drawable.default_zixun)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .crossFade()
                            .into(icon);
                } else {
                    if (!isAttached) {
                        return;
                    }
                    Glide.with(context)
                            .load(ResServer.getAbsResUrl(attachList.get(i).url))
                            .asBitmap()
                            .placeholder(R.drawable.default_zixun)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    Bitmap bm = BitmapUtil.getMaxSupportedBitmap(resource);
                                    int width = bm.getWidth();
                                    int height = bm.getHeight();
                                    // Match the width to the required width and calculate the height

                                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                            iamgeWidth, (iamgeWidth
                                            * height / width));
                                    icon.setLayoutParams(params);
                                    icon.setImageBitmap(bm);
                                }
                            });
                }

                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("newsId", newsId);
                        bundle.putInt("position", (Integer) v.getTag());
                        bundle.putSerializable("urls",
                                (Serializable) urls);
                        bundle.putBoolean("isOpenFromTuJi", false);
                        IntentUtil.goToActivity(InfoDetailActivity.this,
                                PhotoActivity222.class, bundle);
                    }
                });
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, 0, DensityUtils.dip2px(this, 10));
                view.setLayoutParams(layoutParams);
                zixun_icon_view.addView(view);
            }
        }
        commentToolBar.setZaned(response.resultMap.isVote);
        if (zixun_news_source != null) {
            if (MyTextUtils.isEmpty(newsInfo.source)) {
                zixun_news_source.setVisibility(View.GONE);
            } else {
                // Only a source without the "—" character is colored and opens the department page
                // for the article's orgid. Other sources are shown as plain text.
                if (!newsInfo.source.contains("—")) {
                    zixun_news_source.setTextColor(0xFF00AEEF);
                    zixun_news_source.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            DepartmentActivity.toDepartActivity(InfoDetailActivity.this, newsInfo.orgid);
                        }
                    });
                }
                zixun_news_source.setText(newsInfo.source);
            }
        }
        zan = response.resultMap.isVote;// 点赞
        title.setText(newsInfo.title);
        if (!MyTextUtils.isEmpty(newsInfo.content)) {
            // The body is reloaded only when it differs from what the cache already showed. An
            // empty body hides the WebView and ends the loading state.
            if (!newsInfo.content.equals(cacheContentUrl)) {
                showWebContent(newsInfo.content, false);
            }
        } else {
            dismissLoadingView();
            bridgeWebView.setVisibility(View.GONE);
        }

        zang_count = Integer.parseInt(newsInfo.votecount);
        commentToolBar.setZanCount(zang_count);
        read.setText("阅读  " + newsInfo.pviews);
        time.setText(FormatUtil.formatTIimeNoYear_Senond2(newsInfo.createdate));
    }

    /**
     * The `url` parameter is the HTML body itself, loaded with no base URL. Link navigation inside
     * the page is blocked by returning true, and SSL errors cancel the load. The loading view is
     * hidden when the page finishes or fails.
     */
    private void showWebContent(final String url, boolean showLoading) {
        if (showLoading) showLoadingView();
        bridgeWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissLoadingView();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                dismissLoadingView();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });
        bridgeWebView.loadDataWithBaseURL(null, url, "text/html", "UTF-8", null);
    }

    /**
     * Builds a new player on the root layout for the intent's video URL. Playback starts at once
     * through the Wi-Fi check, and the play button can restart the same URL directly.
     */
    private void startFullScreenVideo(final String videoUrl, boolean isLive) {
        ViewGroup layZixun = (ViewGroup) findViewById(R.id.zixun_root);
        mViewVideo = new MyVideoView(this);
        mViewVideo.setLive(isLive);
        bPauseByUser = false;

        View layVideo = mViewVideo.updateVideo(null, layZixun);
        final View layout_loading = layVideo.findViewById(R.id.layout_loading);
        final ImageView img_play = (ImageView) layVideo
                .findViewById(R.id.img_play);
        final View layout_play = layVideo.findViewById(R.id.layout_play);

        mViewVideo
                .setOnCompletionListener(new MyVideoView.IOnCompletionListener() {
                    @Override
                    public void onCompletion() {
                        // On completion, a landscape request is switched to portrait (the inner
                        // check always picks portrait here), the replay layout shows and a
                        // statistics entry is built. Example: start 100 s and end 160 s give a
                        // play time of "60".
                        int dir = getRequestedOrientation();
                        if (dir == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {

                            if (dir == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                                dir = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                            } else {
                                dir = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                            }
                            setRequestedOrientation(dir);
                        }

                        layout_play.setVisibility(View.VISIBLE);
                        IsCompleted = true;
                        VideoEndTime = timeFormat(getCurrentTime());
                        VideoEndSeconds = getSeconds(getCurrentTime());
                        TotalTime = String.valueOf(VideoEndSeconds
                                - VideoStartSeconds);
                        Request110.dataJson statistics = new Request110.dataJson();
                        statistics.setNetworkType(NetworkType);
                        statistics.setNewsId(newsId);
                        statistics.setPlayBeginTime(VideoStartTime);
                        statistics.setPlayEndTime(VideoEndTime);
                        statistics.setPlayTime(TotalTime);
                        statistics.setUserId(userId);
                        statistics.setTotalTime(mViewVideo == null ? 0
                                : mViewVideo.getVideoDuration());
                        addPlayStatisticWithoutSameItem(statistics);
                    }
                });
        mViewVideo.setOnErrorListener(new MyVideoView.IOnErrorListener() {
            @Override
            public void onError(int waht) {
                // Error code 1 is ignored. Other codes show the replay layout and an error dialog,
                // but not after the activity is destroyed.
                if (waht != 1) {
                    if (!isActDestroyed) {
                        layout_play.setVisibility(View.VISIBLE);
                        showPlayVideoEoorDialog();
                    }
                }

            }
        });

        img_play.setVisibility(View.VISIBLE);
        img_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewVideo.setVideoPath(videoUrl);
                mViewVideo.initLoading(layout_loading);
                mViewVideo.setEnable(true);
                mViewVideo.showLoading();
                mViewVideo.start();
                VideoStartTime = timeFormat(getCurrentTime());
                VideoStartSeconds = getSeconds(getCurrentTime());
                Log.i("testuser", "VideoStartTime------>" + VideoStartTime);
                TCAgent.onEvent(InfoDetailActivity.this, "视频资讯点播", "视频资讯点播");
            }
        });
        startPlayVideoWithNetworkHint(videoUrl, layout_loading);
    }

    /**
     * Builds the video block for type 3 or 6. It reuses an existing player, for example the one
     * from full-screen start, and sets its live flag from the article. Attachments of type "2"
     * give the play URL and caption, and type "1" gives the cover drawn behind the play button. A
     * later attachment of the same type replaces an earlier one.
     */
    private void setVideoView(List<Response009.AttachList> attachList) {
        View view = View.inflate(this, R.layout.layout_zixun_detail_video,
                null);
        final ImageView view1 = (ImageView) view
                .findViewById(R.id.zixun_news_icon1);
        final TextView desc = (TextView) view
                .findViewById(R.id.zixun_news_icon_desc1);
        TextView atlas = (TextView) view.findViewById(R.id.tuji);
        ViewGroup layZixun = (ViewGroup) findViewById(R.id.zixun_root);

        if (mViewVideo == null)
            mViewVideo = new MyVideoView(this);
        mViewVideo.setLive(newsInfo.islive);
        bPauseByUser = false;

        View layVideo = mViewVideo.updateVideo(null, layZixun);
        final View layout_loading = layVideo.findViewById(R.id.layout_loading);
        final ImageView img_play = (ImageView) layVideo
                .findViewById(R.id.img_play);
        final View layout_play = layVideo.findViewById(R.id.layout_play);

        mViewVideo
                .setOnCompletionListener(new MyVideoView.IOnCompletionListener() {
                    @Override
                    public void onCompletion() {
                        int dir = getRequestedOrientation();
                        if (dir == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {

                            if (dir == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                                dir = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                            } else {
                                dir = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                            }
                            setRequestedOrientation(dir);
                        }

                        layout_play.setVisibility(View.VISIBLE);
                        IsCompleted = true;
                        VideoEndTime = timeFormat(getCurrentTime());
                        VideoEndSeconds = getSeconds(getCurrentTime());
                        TotalTime = String.valueOf(VideoEndSeconds
                                - VideoStartSeconds);
                        Request110.dataJson statistics = new Request110.dataJson();
                        statistics.setNetworkType(NetworkType);
                        statistics.setNewsId(newsId);
                        statistics.setPlayBeginTime(VideoStartTime);
                        statistics.setPlayEndTime(VideoEndTime);
                        statistics.setPlayTime(TotalTime);
                        statistics.setUserId(userId);
                        statistics.setTotalTime(mViewVideo == null ? 0
                                : mViewVideo.getVideoDuration());
                        addPlayStatisticWithoutSameItem(statistics);
                    }
                });
        mViewVideo.setOnErrorListener(new MyVideoView.IOnErrorListener() {
            @Override
            public void onError(int waht) {
                if (waht != 1) {
                    if (!isActDestroyed) {
                        layout_play.setVisibility(View.VISIBLE);
                        showPlayVideoEoorDialog();
                    }
                }
            }
        });

        img_play.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(context, 200));
        // The video block is fixed at 200 dp high and full width.
        view.findViewById(R.id.lay_1zixun).setLayoutParams(params);
        for (int i = 0; i < attachList.size(); i++) {

            final Response009.AttachList attach = attachList.get(i);
            Log.d("zixun", " " + attach.url + " " + attach.type);
            if ("2".equals(attach.type)) {
                img_play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startPlayVideoWithNetworkHint(attach.url, layout_loading);
                    }
                });
                if (!TextUtils.isEmpty(attach.descrip)) {
                    desc.setVisibility(View.VISIBLE);
                    desc.setText(attach.descrip);
                } else {
                    desc.setVisibility(View.GONE);
                }
            } else if ("1".equals(attach.type)) {
                Glide.with(context)
                        .load(ResServer.getAbsResUrl(attach.url))
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                img_play.setBackgroundDrawable(new BitmapDrawable(getResources(), resource));
                            }
                        });
                if (type == 1 && isAtlas) {
                    atlas.setVisibility(View.VISIBLE);
                    atlas.getBackground().setAlpha(127);

                } else {
                    atlas.setVisibility(View.GONE);
                }
            }

        }
        zixun_icon_view.addView(view);
    }

    /**
     * Off Wi-Fi a confirmation dialog asks before playing. Confirm starts playback and cancel
     * leaves the video stopped. On Wi-Fi playback starts directly.
     */
    private void startPlayVideoWithNetworkHint(final String url, final View loading) {
        if (!NetUtils.isWifi(this)) {
            final CommonDialog dialog = new CommonDialog(this);
            dialog.setContentText("当前处于非Wi-Fi环境下，继续播放将会消耗您的流量，是否继续播放？")
                    .setComfirmText("确定")
                    .setComfirmClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startPlayVideo(url, loading);
                            dialog.dismiss();
                        }
                    })
                    .setCancelText("取消")
                    .show();
        } else {
            startPlayVideo(url, loading);
        }
    }

    private void showPlayVideoEoorDialog() {
        Dialog dialog = DialogUtil
                .getCustomeNoticeDialog(
                        InfoDetailActivity.this,
                        R.style.loadingDialog,
                        "无法获取视频地址\n请检查网络情况");
        // Cancelling the error dialog, including by tapping outside it, stops playback.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                mViewVideo.stopPlayback();
            }
        });
        dialog.show();
    }

    /**
     * Sets the source, loading view and enabled state before start(), then stamps the session
     * start used by the statistics and the begin-time de-duplication.
     */
    private void startPlayVideo(String url, View loading) {
        mViewVideo.setVideoPath(url);
        mViewVideo.initLoading(loading);
        mViewVideo.setEnable(true);
        mViewVideo.showLoading();
        mViewVideo.start();
        VideoStartTime = timeFormat(getCurrentTime());
        VideoStartSeconds = getSeconds(getCurrentTime());
        Log.i("testuser", "VideoStartTime------>" + VideoStartTime);
        TCAgent.onEvent(InfoDetailActivity.this, "视频资讯点播", "视频资讯点播");
    }

    /**
     * Resumes a video only if this activity paused it. Whenever a network exists and the article
     * allows comments, the first comment page is reloaded, so comments posted on another screen
     * appear. The font callback is registered after super.onResume.
     */
    @Override
    protected void onResume() {
        Log.d("zixun", "onResume");
        hideSoftInputFromWindow();
        if (mViewVideo != null) {

            if (bPauseByUser && mViewVideo.isPause()) {
                mViewVideo.start();
            }

        }
        if (NetUtils.hasNetwork(this) && layoutList != null && newsInfo != null) {
            if (newsInfo.iscomment) {
                layoutList.setVisibility(View.VISIBLE);
                requestCommentList(false);
            } else {
                layoutList.setVisibility(View.GONE);
            }
        }
        super.onResume();
        FontSizeManager.getIns().registerCb(sizeChangeCb);
    }

    public View.OnClickListener onRightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The share SDK is initialised on each tap. The sheet opens only once article data has
            // loaded.
            ShareSDK.initSDK(InfoDetailActivity.this);
            if (newsInfo != null) {
                showShareDialog();
            }
        }
    };

    private void showShareDialog() {
        // The menu is created once and reused. Its share, inner-share and favorite states are
        // refreshed before each show, and a non-empty favId shows the remove-favorite option.
        if (moreOperUI == null)
            moreOperUI = new MoreMenuUI(this, false, onShareClickListener);
        moreOperUI.setShowShare(isShare);
        moreOperUI.setInnerShare(isInnerShare);
        moreOperUI.setFavorite(!TextUtils.isEmpty(favId) ? true : false);

        moreOperUI.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result to RedirectHelper; the in-app share started from the share sheet uses
        // RedirectHelper.SHARE_REQUEST_CODE.
        RedirectHelper.handleRedirectResult(this, requestCode, resultCode, data);
    }

    /**
     * Shows or hides the comment toolbar by scroll direction, keeps it shown at the list bottom,
     * continues a pending scroll to comments and keeps the video overlay aligned with the header's
     * video anchor.
     */
    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        private boolean scrollFlag = false;// 标记是否滑动
        private int lastVisibleItemPosition = 0;// 标记上次滑动位置
        private int mScreenY = 0;
        private int totalCount;
        private boolean isBottom;
        private Runnable showBottomTask = new Runnable() {

            @Override
            public void run() {
                onScrollDirectionChanged(false);
            }
        };

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    scrollFlag = false;
                    // At rest on the last item, or with an empty list, the list counts as at the
                    // bottom. The toolbar is then shown after 200 ms, and earlier posts are
                    // removed so only one is pending.
                    if (view.getLastVisiblePosition() == totalCount - 1
                            || totalCount == 0) {
                        isBottom = true;
                    } else {
                        isBottom = false;
                    }
                    if (isBottom) {
                        view.removeCallbacks(showBottomTask);
                        view.postDelayed(showBottomTask, 200);
                    }

                    if (needScrollCommentPosition) {
                        int[] pos = new int[2];
                        lay_comment_wrapper.getLocationOnScreen(pos);
                        int height = topHeight();
                        // A smooth scroll can stop short. Each idle state re-measures and scrolls
                        // again until the block reaches the title bar or the list bottom.
                        if (pos[1] > height && !isBottom) {
                            scrollTOCommentPosition(pos[1] - height);
                        } else {
                            needScrollCommentPosition = false;
                        }

                    }

                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    scrollFlag = true;
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    scrollFlag = false;
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // In landscape the video is full screen, so scroll tracking and overlay repositioning
            // are skipped.
            if (!isLandscapeMode()) {// 横屏模式下无效
                totalCount = totalItemCount;
                int[] pos = new int[2];
                if (videoLine != null) {
                    videoLine.getLocationOnScreen(pos);

                    if (scrollFlag && !isBottom) {
                        if (firstVisibleItem != lastVisibleItemPosition) {// 当拉动幅度过大时，滑动事件判断不准确，这里考虑第一个可见item位置来判断
                            if (firstVisibleItem > lastVisibleItemPosition) {
                                onScrollDirectionChanged(true);
                            } else {
                                onScrollDirectionChanged(false);
                            }
                            mScreenY = pos[1];
                            lastVisibleItemPosition = firstVisibleItem;
                        } else {
                            // Inside the same first item, direction comes from the anchor's screen
                            // y: moving up hides the toolbar and moving down shows it.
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

                    if (mViewVideo != null) {
                        int y = pos[1];
                        // While the video is playing or paused, y is clamped to at least 30 dp.
                        // Example: an anchor scrolled to -200 px still puts the overlay top near
                        // 30 dp.
                        if (mViewVideo.isPlaying() || mViewVideo.isPause()) {// 播放状态和暂停才有机会超出屏幕
                            int dimen = BaseUtils.dipToPx(30);
                            if (y < dimen)
                                y = dimen;
                        }
                        // The overlay's top is the anchor's height plus its y plus 5 px.
                        mViewVideo.updateVideoLayout(videoLine.getHeight() + y
                                + 5);
                    }
                }
            }
        }

        private void onScrollDirectionChanged(boolean dismiss) {
            if (dismiss) {
                commentToolBar.dismissToolBar();
            } else {
                commentToolBar.displayToolBar();
            }
        }
    };
    /**
     * Portrait layout of the video saved by updateVideoIfNeed, restored when leaving landscape.
     */
    private FrameLayout.LayoutParams mParam = null;
    private List<RequestCall> project = new ArrayList<>();

    /**
     * Pause request from NoticeUtil: pauses a playing video with pause2 and marks it as paused by
     * this activity, so startVideo or onResume can resume it.
     */
    @Override
    public void stopVideo() {
        if (mViewVideo != null) {
            if (mViewVideo.isPlaying()) {
                mViewVideo.pause2();
                bPauseByUser = true;
                mViewVideo.mMediaController.hide();
            }
        }
    }

    @Override
    public void startVideo() {
        if (mViewVideo != null) {
            if (bPauseByUser && mViewVideo.isPause()) {
                mViewVideo.start();
            }
        }

    }

    /**
     * A new android.text.format.Time set to the current moment, used for both the formatted and
     * the seconds form of a timestamp.
     */
    public Time getCurrentTime() {
        Time time = new Time();
        time.setToNow();
        return time;

    }

    /**
     * @Description 计算日期秒数
     * @param time
     * @return
     */
    public long getSeconds(Time time) {
        // toMillis(true) ignores the daylight-saving field. Dividing by 1000 gives whole epoch
        // seconds for play-time subtraction.
        return time.toMillis(true) / 1000;
    }

    /**
     * @Description 时间日期格式化【yyyy-MM-dd HH:mm:ss】
     * @param time
     * @return
     */
    public String timeFormat(Time time) {
        // strftime-style pattern giving "yyyy-MM-dd HH:mm:ss" text in the device time zone.
        return time.format("%Y-%m-%d %H:%M:%S");
    }

    /**
     * @Description 测试网络类型方法
     * @return
     */
    public int GetNetworkType() {
        // Writes NetworkType and also returns it. Wi-Fi gives 1. Mobile subtypes map as listed: 13
        // gives 2, the second group gives 3, the third gives 4, and any other subtype gives 3.
        ConnectivityManager connectionManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                NetworkType = 1;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {

                String _strSubTypeName = networkInfo.getSubtypeName();
                Log.e("cocos2d-x", "Network getSubtypeName : "
                        + _strSubTypeName);
                int networkType = networkInfo.getSubtype();
                switch (networkType) {
                    case 13:
                        NetworkType = 2;
                        break;
                    case 3:
                    case 5:
                    case 6:
                    case 8:
                    case 9:
                    case 10:
                    case 12:
                    case 14:
                    case 15:
                        NetworkType = 3;
                        break;
                    case 1:
                    case 2:
                    case 4:
                    case 7:
                    case 11:
                        NetworkType = 4;
                        break;
                    default:
                        if (_strSubTypeName.equalsIgnoreCase("TD-SCDMA")
                                || _strSubTypeName.equalsIgnoreCase("WCDMA")
                                || _strSubTypeName.equalsIgnoreCase("CDMA2000")) {
                            NetworkType = 3;
                        } else {
                            NetworkType = 3;
                        }
                        break;
                }
            }
        }
        return NetworkType;
    }

    private void requestVideoInfo() {
        // Sends nothing unless a playback start was recorded. The final session is added to
        // datajson, deduplicated against the completion entry, and the whole list goes out as one
        // APP110 JSON payload.
        if (!TextUtils.isEmpty(VideoStartTime)) {
            Request110 request110 = new Request110();
            request110.msgId = "APP110";
            request110.type = 1;
            TotalTime = String.valueOf(VideoEndSeconds - VideoStartSeconds);

            Request110.dataJson statistics = new Request110.dataJson();
            statistics.setNetworkType(NetworkType);
            statistics.setTotalTime(mViewVideo == null ? 0 : mViewVideo
                    .getVideoDuration());
            statistics.setNewsId(newsId);
            statistics.setPlayBeginTime(VideoStartTime);
            statistics.setPlayEndTime(VideoEndTime);
            statistics.setPlayTime(TotalTime);
            statistics.setUserId(userId);
            if (mViewVideo != null) {
                mViewVideo.getDuration();
                statistics.totalDuration = mViewVideo.getDuration();
            }
            addPlayStatisticWithoutSameItem(statistics);
            // Every entry still in the list is sent, including ones added on completion; the list
            // is cleared only on success.
            request110.dataJson = GsonUtils.toJson(datajson);
            YQNetWork yqNetWork = new YQNetWork(this,
                    Servers.server_network_statis);
            yqNetWork.postRequest(request110,
                    new YQNetCallBack<Response009>() {
                        @Override
                        public Response009 parse(String jsonStr) {
                            return GsonUtils.fromJson(jsonStr,
                                    Response009.class);
                        }

                        @Override
                        public void onSuccess(Response009 result) {
                            super.onSuccess(result);
                            datajson.clear();
                        }
                    });
        }
    }

    /**
     * Sessions are keyed by begin time. Completion and destroy for the same playback share
     * VideoStartTime, so the entry added on destroy is dropped when completion already added one.
     * Entries with a null begin time never match an existing item.
     */
    private void addPlayStatisticWithoutSameItem(Request110.dataJson data) {
        for (Request110.dataJson item : datajson) {
            if (item.getPlayBeginTime() != null
                    && item.getPlayBeginTime().equals(data.getPlayBeginTime())) {
                // 已经存在相同的item
                return;
            }
        }
        datajson.add(data);
    }

    /**
     * Opens this activity in full-screen video mode: type 3, the "fullscreen" flag, the video URL
     * and live flag taken from the given NewInfo. A null context does nothing.
     */
    public static void toFullScreenVideoActivity(Context context,
                                                 NewInfo newInfo) {
        if (context == null)
            return;
        Bundle bundle = new Bundle();
        bundle.putString("newsId", newInfo.id);
        bundle.putInt("position", 0);
        bundle.putBoolean("isAtlas", newInfo.isAtlas);
        bundle.putString("categoryid", newInfo.categoryId);
        bundle.putString("videoUrl", newInfo.videoUrl);
        bundle.putBoolean("isLive", newInfo.isLive);
        bundle.putBoolean("fullscreen", true);
        bundle.putInt("type", 3);
        Intent intent = new Intent(context, InfoDetailActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private View.OnClickListener onShareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Offline, any menu choice only shows a toast and closes the menu.
            if (!NetUtils.hasNetwork(context)) {
                ToastUtil.showShort(context, R.string.net_error);
                moreOperUI.dismiss();
                return;
            }

            ShareModel shareModel = new ShareModel();
            ShareModel.QuanziShareModel quanziModel = new ShareModel.QuanziShareModel();
            quanziModel.targetType = 1;
            quanziModel.targetSubType = newsInfo.type;
            quanziModel.isAtlas = newsInfo.isAtlas;
            quanziModel.targetId = newsInfo.id;
            quanziModel.targetCategory = newsInfo.categoryId;
            quanziModel.title = newsInfo.title;
            quanziModel.digest = newsInfo.digest;

            // The public link is Servers.share_url followed by the article id, and the digest is
            // the share text.
            shareModel.setUrl(Servers.share_url + newsId);
            shareModel.setTitle(newsInfo.title);
            shareModel.setText(newsInfo.digest);
            if (!MyTextUtils.isEmpty(share_img)) {
                boolean isCompany = UserSession.session().hasCompanyInfo();
                // The image URL form depends on whether the session has company info; the negated
                // flag is passed to getAbsResUrl.
                quanziModel.imageUrl = ResServer.getAbsResUrl(share_img, !isCompany);
                shareModel.setImageUrl(ResServer.getAbsResUrl(share_img, !isCompany));
            }
            shareModel.quanziModel = quanziModel;
            switch (v.getId()) {
                case R.id.lay_share_weixin:
                    ShareUtil.weixin(shareModel, InfoDetailActivity.this);
                    StatHelper.addInfoShare(newsId, StatConstants.INFO_TYPE_ZIXUN, StatConstants.SHATE_TYPE_WX);
                    break;
                case R.id.lay_share_quanzi:
                    RedirectHelper.intoRedirectForResult(InfoDetailActivity.this, shareModel, RedirectHelper.SHARE_REQUEST_CODE);
                    StatHelper.addInfoShare(newsId, StatConstants.INFO_TYPE_ZIXUN, StatConstants.SHATE_TYPE_CHAT);
                    break;
                case R.id.lay_share_wenxin_pyq:
                    ShareUtil.WechatMoments(shareModel, InfoDetailActivity.this);
                    StatHelper.addInfoShare(newsId, StatConstants.INFO_TYPE_ZIXUN, StatConstants.SHATE_TYPE_WX_FRIENT);

                    break;
                case R.id.lay_share_qq:
                    ShareUtil.qq(shareModel, InfoDetailActivity.this);
                    StatHelper.addInfoShare(newsId, StatConstants.INFO_TYPE_ZIXUN, StatConstants.SHATE_TYPE_QQ);
                    break;
                case R.id.lay_favorite:
                    // Favorites are stored with kind 5 for video articles (type 3 or 6) and 1
                    // otherwise.
                    int type = newsInfo.type == 6
                            || newsInfo.type == 3 ? 5
                            : 1;
                    showLoadingDialog();
                    FavoriteHelper.setFavorite(type, newsId, newsInfo.title, new FavoriteHelper.FavoriteCallBack() {
                        @Override
                        public void onSuccess(String favoriteId) {
                            dismissLoadingDialog();
                            FavoriteHelper.showFavoriteSuccess(InfoDetailActivity.this);
                            favId = favoriteId;
                            // 添加成功，更新favoriteId，就可以取消收藏了
                        }

                        @Override
                        public void onFailed() {
                            dismissLoadingDialog();
                        }
                    });
                    break;
                case R.id.lay_delfavorite:
                    showLoadingDialog();
                    // Removing a favorite needs the favId from the detail response or from an
                    // earlier add. On success favId becomes null, so the menu offers adding again.
                    FavoriteHelper.deleteFavorite(false, InfoDetailActivity.this, true, favId, new FavoriteHelper.FavoriteCallBack() {
                        @Override
                        public void onSuccess(String favoriteId) {
                            dismissLoadingDialog();
                            ToastUtil.showShort(InfoDetailActivity.this, "收藏取消成功");
                            favId = null;// 删除成功，更新favoriteId
                        }

                        @Override
                        public void onFailed() {
                            dismissLoadingDialog();
                        }
                    });
                    break;
            }
            moreOperUI.dismiss();
        }
    };
    private String share_img;
    private String favId;

    /**
     * Applies a new font level to the WebView, comments and header, then redraws related rows. The
     * hint popup shows whether or not the size changed.
     */
    FontSizeManager.SizeChangeCb sizeChangeCb = new FontSizeManager.SizeChangeCb() {
        @Override
        public void sizeChanged(int size) {
            setWebViewTextSize(size);
            setCommentTextSize(size);
            setTitleTextSize(size);
            if (adapter != null)
                adapter.notifyDataSetChanged();
            FontSizeManager.getIns().showPopHint(InfoDetailActivity.this, rootView);
        }

        @Override
        public void sizeNotChanged() {
            FontSizeManager.getIns().showPopHint(InfoDetailActivity.this, rootView);
        }

    };

    /**
     * Levels 1 to 5 set text zoom to 100, 110, 120, 135 and 170 percent. Any other value leaves
     * the zoom unchanged.
     */
    private void setWebViewTextSize(int size) {
        WebSettings webSettings = bridgeWebView.getSettings();
        switch (size) {
            case 1:
                webSettings.setTextZoom(100);
                break;
            case 2:
                webSettings.setTextZoom(110);
                break;
            case 3:
                webSettings.setTextZoom(120);

                break;
            case 4:
                webSettings.setTextZoom(135);
                break;
            case 5:
                webSettings.setTextZoom(170);
                break;
        }
    }

    /**
     * Levels 1 to 5 set the title to 18, 24, 30, 37 and 42 sp, with source and time at 12, 16, 16,
     * 16 and 18 sp. Other values change nothing.
     */
    private void setTitleTextSize(int size) {
        switch (size) {
            case 1:
                title.setTextSize(18);
                zixun_news_source.setTextSize(12);
                time.setTextSize(12);
                break;
            case 2:
                title.setTextSize(24);
                zixun_news_source.setTextSize(16);
                time.setTextSize(16);
                break;

            case 3:
                title.setTextSize(30);
                zixun_news_source.setTextSize(16);
                time.setTextSize(16);
                break;

            case 4:
                title.setTextSize(37);
                zixun_news_source.setTextSize(16);
                time.setTextSize(16);
                break;

            case 5:
                title.setTextSize(42);
                zixun_news_source.setTextSize(18);
                time.setTextSize(18);
                break;
        }
    }

    /**
     * Resizes every tracked comment view; with none tracked it does nothing. Levels 1 to 5 set
     * content to 16, 19, 21, 24 and 30 sp and names to 14, 16, 16, 16 and 18 sp, and unknown
     * levels fall back to 16 and 14.
     */
    private void setCommentTextSize(int size) {
        if (commentViewList.size() > 0) {
            int contentSize = 16;
            int nameSize = 14;
            switch (size) {
                case 1:
                    contentSize = 16;
                    nameSize = 14;
                    break;
                case 2:
                    contentSize = 19;
                    nameSize = 16;
                    break;
                case 3:
                    contentSize = 21;
                    nameSize = 16;
                    break;

                case 4:
                    contentSize = 24;
                    nameSize = 16;
                    break;

                case 5:
                    contentSize = 30;
                    nameSize = 18;
                    break;
            }

            for (int i = 0; i < commentViewList.size(); i++) {
                View v = commentViewList.get(i);
                TextView nameView = (TextView) v.findViewById(R.id.comment_name);
                TextView contentView = (TextView) v.findViewById(R.id.comment_content);
                nameView.setTextSize(nameSize);
                contentView.setTextSize(contentSize);
                // Views beyond the current list1 size keep their old text. Those inside it get
                // their content text set again after resizing.
                if (i < list1.size()) {
                    contentView.setText(list1.get(i).content);
                }
            }


        }
    }
}
