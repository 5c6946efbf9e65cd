/*
 * Shows one activity's detail page and drives joining, leaving, voting, exam and survey flows from
 * it. initView binds views and listeners, and initData asks for the detail. The detail callback
 * stores the response in resultMap, works out expiry, fills the page, then starts the member and
 * comment requests. Nearly every handler reads resultMap, and initBottom and initMenu rebuild the
 * bottom buttons and the title menu from it after each join, exit or return through onNewIntent.
 * Tracked network calls go into list and are cancelled in onDestroy, along with pending handler
 * callbacks.
 */
package cn.com.peltevel.fiberhome.moudle.activity.detail;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.common.view.CommonDialog;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request008;
import cn.com.peltevel.fiberhome.http.request.Request040;
import cn.com.peltevel.fiberhome.http.request.Request042;
import cn.com.peltevel.fiberhome.http.request.Request216;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.http.response.Response040;
import cn.com.peltevel.fiberhome.http.response.Response042;
import cn.com.peltevel.fiberhome.http.response.Response216;
import cn.com.peltevel.fiberhome.im.redirect.RedirectHelper;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.model.ShareModel;
import cn.com.peltevel.fiberhome.moudle.activity.CommentListActivity;
import cn.com.peltevel.fiberhome.moudle.activity.ExamActivity;
import cn.com.peltevel.fiberhome.moudle.activity.ExamResultActivity;
import cn.com.peltevel.fiberhome.moudle.activity.ParticipantsActvity;
import cn.com.peltevel.fiberhome.moudle.activity.ParticipantsRate2Actvity;
import cn.com.peltevel.fiberhome.moudle.activity.ParticipantsRate3Actvity;
import cn.com.peltevel.fiberhome.moudle.activity.ParticipantsRate4Actvity;
import cn.com.peltevel.fiberhome.moudle.activity.ParticipantsRateActvity;
import cn.com.peltevel.fiberhome.moudle.activity.RankActivity;
import cn.com.peltevel.fiberhome.moudle.activity.SignUpActivity;
import cn.com.peltevel.fiberhome.moudle.activity.SignUpInfoActivity;
import cn.com.peltevel.fiberhome.moudle.activity.TouPiaoActivity;
import cn.com.peltevel.fiberhome.moudle.activity.TouPiaoByWenZiActivity;
import cn.com.peltevel.fiberhome.moudle.activity.TouPiaoResultActivity;
import cn.com.peltevel.fiberhome.moudle.activity.WenJuanActivity;
import cn.com.peltevel.fiberhome.moudle.activity.XianShangActivity2;
import cn.com.peltevel.fiberhome.moudle.mainpage.MoreMenuUI;
import cn.com.peltevel.fiberhome.moudle.mainpage.comment.CommentLayout;
import cn.com.peltevel.fiberhome.moudle.mainpage.comment.NewCommentToolBar;
import cn.com.peltevel.fiberhome.moudle.mainpage.infodetail.DetailsComment;
import cn.com.peltevel.fiberhome.moudle.mainpage.infodetail.InfoDetailsActivity;
import cn.com.peltevel.fiberhome.moudle.me.favorite.FavoriteHelper;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgread.NotificationCenter;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.moudle.statistic.StatConstants;
import cn.com.peltevel.fiberhome.moudle.statistic.StatHelper;
import cn.com.peltevel.fiberhome.moudle.upgrade.UpdateChecker;
import cn.com.peltevel.fiberhome.moudle.zixun.PhotoActivity222;
import cn.com.peltevel.fiberhome.moudle.zixun.ZhuanTiActivity;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.NetUtils;
import cn.com.peltevel.fiberhome.util.ShareUtil;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.fiberhome.util.ViewUtils;
import cn.com.peltevel.opensource.view.actionview.ActionView;
import cn.com.peltevel.opensource.view.actionview.action.Action;
import cn.com.peltevel.opensource.view.actionview.action.CloseAction;
import cn.com.peltevel.opensource.view.actionview.action.DrawerAction;
import cn.com.peltevel.opensource.view.avatar.AvatarTextImageView;
import cn.sharesdk.framework.ShareSDK;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tendcloud.tenddata.TCAgent;
import com.zhy.http.okhttp.request.RequestCall;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * 活动详情
 */
public class ActivityDetailInfoActivity extends BaseActivity {

    private ImageView imgLogo;
    private TextView txActTitle, txCountCollect;
    private AvatarTextImageView imgHostHead;
    private TextView txHostName, txHostPhone;

    /**
     * Like counter next to the bottom toolbar; its text and selected style come from the detail
     * response through setZaned.
     */
    private TextView tv_zan_count;
    private TextView tv_circle;

    /**
     * Custom section views that each render one part of the response through their own setData
     * calls.
     */
    private ActivityDetailContentLayout layActInfoContent;
    private ViewGroup layMemberWrapper;
    private ActivityMemberLayout layActMember;
    private ActivityCommentLayout layActComment;
    private NewCommentToolBar newCommentToolBar;
    private CommentLayout comment_layout;
    private ActivityRelevantInformationLayout layActRelevantInformation;

    /**
     * Section containers. initMyData sets the visibility of the title, host, info,
     * relevant-information, comment and bottom wrappers; the member wrapper is only shown by the
     * member request callback.
     */
    private View layActTitleWrapper, layActHostWrapper, layActInfoWrapper, layActMemberWrapper, layActCommentWrapper, layActRelevantInformationWrapper, layBottomBtnWrapper;

    //btn
    private Button btnBottomJoin;
    /**
     * Both buttons sit in the second bottom group: one starts another vote or exam attempt, the
     * other opens the result screen.
     */
    private Button btnJoinAgain, btnLookAnswered;

    /**
     * initBottom shows exactly one of these two groups per activity type: the single main button,
     * or the join-again and view-result pair.
     */
    private View layBottomTypeNormal, layBottomType6;

    private ImageView imgCountCollect;
    private ImageView memberDetailHint;

    /**
     * Full-screen overlay that shows the activity image as a map; showMapInfo opens it and a tap
     * on it hides it again.
     */
    private View layMapShow;
    private ImageView imgMapShow;

    /**
     * Share sheet created on first use by showShareDialog and kept for later openings.
     */
    private MoreMenuUI moreOperUI;
    /**
     * Copied from the activity info in initMenu and pushed into the share sheet every time it
     * opens.
     */
    private boolean isShare, isInnerShare;
    private PopupWindow popRightMenu;
    private ActionView viewAction;

    /**
     * The two icon states of the title menu button: drawer while the popup is closed, close while
     * it is showing.
     */
    private final Action drawerAction = new DrawerAction();
    private final Action closeAction = new CloseAction();

    private Dialog dialog;
    /**
     * Favourite record id from the detail response. A successful add replaces it, a successful
     * delete sets it to null, and the delete request sends this value.
     */
    private String favId;
    /**
     * Target type sent with the comment list request and handed to the comment toolbar and the
     * comment list screen, so they all refer to the same kind of target.
     */
    private String targetType = "1";
    /**
     * Read from the launching intent in initView; every request on this page is keyed by it.
     */
    private String activityId = "";// 活动id
    /**
     * Lets onResume skip the comment refresh on the first resume, because the first comment load
     * runs from the detail callback.
     */
    private boolean isFirstResume = true;
    /**
     * Latest detail payload. It stays null until the first successful detail response, so handlers
     * that can run earlier check it first.
     */
    private Response216.ResultMap resultMap;
    /**
     * Parsed from activityInfo.selectcount in the detail callback. In initBottom it is the limit
     * that joincount is compared against for exam retries.
     */
    private int selectcount;

    /**
     * Starts from the server's joincount and is raised locally in onNewIntent after a successful
     * attempt.
     */
    private int joincount;
    /**
     * Also set to true when the dates cannot be parsed, so unreadable dates count as ended.
     */
    private boolean isExpira;//持续时间是否过期

    /**
     * Main-thread handler used only for the delayed comment refresh; onDestroy drops its pending
     * callbacks.
     */
    private Handler handler = new Handler();

    /**
     * Returns null until the detail has loaded successfully.
     */
    public Response216.ResultMap getResultMap() {
        return resultMap;
    }

    /**
     * Copied from activityInfo.isradomexam and passed as the isRadomExam extra to ExamActivity.
     */
    private boolean mIsRadomExam = false;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_activity_detail_info;
    }

    /**
     * Refreshes only the comment list when the page comes back to the foreground, for example
     * after the user posts a comment on another screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        hideSoftInputFromWindow();// 隐藏键盘
        // The 100 ms post runs the refresh after the resume pass instead of inside it. It is
        // skipped on the first resume because the detail callback loads comments itself.
        if (!isFirstResume)
            handler.postDelayed(runResumeRequestCommentList, 100);

        isFirstResume = false;
    }

    /**
     * Stops callbacks from outliving the page: pending handler runnables are removed and every
     * tracked network call is cancelled.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        // The loop variable hides the handler field; each element here is a RequestCall stored in
        // list, and null entries are skipped.
        for (RequestCall handler : list) {
            if (handler != null)
                handler.cancel();
        }
    }

    @Override
    protected void initView() {
        // The launching intent must carry extras with an activityId string; if the extras bundle
        // is absent, this line throws.
        activityId = getIntent().getExtras().getString("activityId");
        // Clears any system notification posted for this same activity id.
        NotificationCenter.cancelNotification(activityId);
        TCAgent.onEvent(this, "活动详情 ", "活动详情 ");

        addLeftReturnMenu();

        // The comment toolbar also hosts the bottom action buttons, so it must be bound before the
        // button fields below read them.
        newCommentToolBar = (NewCommentToolBar) findViewById(R.id.comment_toolbar);
        newCommentToolBar.setActivity(this);
        newCommentToolBar.setToolBarEnable(true);
        newCommentToolBar.setCommentDetail();

        imgLogo = (ImageView) findViewById(R.id.img_logo);
        txActTitle = (TextView) findViewById(R.id.tx_act_title);
        txCountCollect = (TextView) findViewById(R.id.tx_count_collect);
        imgCountCollect = (ImageView) findViewById(R.id.img_count_collect);
        imgHostHead = (AvatarTextImageView) findViewById(R.id.img_host_head);

        txHostName = (TextView) findViewById(R.id.tx_host_name);
        txHostPhone = (TextView) findViewById(R.id.tx_host_phone);
        tv_zan_count = (TextView) findViewById(R.id.tv_zan_count);
        tv_circle = (TextView) findViewById(R.id.tv_circle);

        layActInfoContent = (ActivityDetailContentLayout) findViewById(R.id.lay_act_info_content);
        layActMember = (ActivityMemberLayout) findViewById(R.id.lay_act_member);
        layActComment = (ActivityCommentLayout) findViewById(R.id.lay_act_comment);
        comment_layout = (CommentLayout) findViewById(R.id.comment_layout);
        layActRelevantInformation = (ActivityRelevantInformationLayout) findViewById(R.id.lay_act_relevant_information);

        layBottomTypeNormal = findViewById(R.id.lay_bottom_type_normal);
        btnBottomJoin = newCommentToolBar.btn_bottom_join;
        // The normal bottom group is then replaced by the toolbar's join button itself, so
        // initBottom's visibility changes for this group act directly on that button.
        layBottomTypeNormal = btnBottomJoin;
        btnBottomJoin.setOnClickListener(onJoinN1ClickListener);

        layBottomType6 = newCommentToolBar.lay_bottom_type_6;
        btnJoinAgain = newCommentToolBar.btn_join_again;
        btnJoinAgain.setOnClickListener(onJoin61ClickListener);

        btnLookAnswered = newCommentToolBar.btn_look_answered;
        btnLookAnswered.setOnClickListener(onJoin62ClickListener);

        layActTitleWrapper = findViewById(R.id.lay_act_title_wrapper);
        layActHostWrapper = findViewById(R.id.lay_act_host_wrapper);
        layActInfoWrapper = findViewById(R.id.lay_act_info_wrapper);
        layActMemberWrapper = findViewById(R.id.lay_act_member_wrapper);
        layActCommentWrapper = findViewById(R.id.lay_act_comment_wrapper);
        layActRelevantInformationWrapper = findViewById(R.id.lay_act_relevant_information_wrapper);
        layBottomBtnWrapper = findViewById(R.id.lay_bottom_btn_wrapper);

        // The like, call and SMS rows share one listener, which dispatches on the view id.
        findViewById(R.id.lay_collect).setOnClickListener(onClickListenner);
        findViewById(R.id.lay_host_call).setOnClickListener(onClickListenner);
        findViewById(R.id.lay_host_chat).setOnClickListener(onClickListenner);

        layMapShow = findViewById(R.id.lay_map_show);
        // The overlay hides itself when tapped, which lets the user close the full-screen map
        // image.
        layMapShow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                layMapShow.setVisibility(View.GONE);
            }
        });
        imgMapShow = (ImageView) findViewById(R.id.img_map_show);

        layMemberWrapper = (ViewGroup) findViewById(R.id.lay_member_wrapper);
        memberDetailHint = (ImageView) findViewById(R.id.member_detail_hint);

        // Tapping the counter only shows a toast when the user has already liked; liking itself
        // goes through the lay_collect row.
        tv_zan_count.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resultMap != null && resultMap.isVote) {
                    ToastUtil.showShort(context, "您已经赞赏过了");
                }
            }
        });

        tv_circle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareCircle();
            }
        });
    }

    /**
     * Only the detail is requested here; member and comment requests wait for its response because
     * they need resultMap.
     */
    @Override
    protected void initData() {
        requestDetailInfo();
    }

    /**
     * Loads the first page (index 0) of participants and hands the total, the list and the
     * activity type to the member section.
     */
    public void requestjoinpeple() {
        Request042 request = new Request042();
        request.msgId = "APP042";
        request.index = "0";
        request.activityId = activityId;
        String requestString = gson.toJson(request);
        MyHttpUtils.post(false, true, this, Servers.server_network, requestString,
                new MyHttpUtils.RequestCallback() {
                    @Override
                    public void success(String result) {
                        if (result != null) {
                            Response042 response = GsonUtils.fromJson(result, Response042.class);
                            if (response != null) {
                                if (response.code == 0) {
                                    Response042.ResultMap1 resultMap = response.resultMap;
                                    layActMemberWrapper.setVisibility(View.VISIBLE);
                                    // Reads the type from the page's stored resultMap, not from
                                    // the local variable of the same name, which holds the member
                                    // payload.
                                    layActMember.setData(resultMap.count, resultMap.objList, ActivityDetailInfoActivity.this.resultMap.activityInfo.typeid);

                                } else {
                                    ActivityDetailInfoActivity.this.showToast(response.message);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Main loader, used on first open, on empty-view retry and when a vote activity returns
     * through onNewIntent. Its success path fills resultMap and then drives every other section.
     */
    private void requestDetailInfo() {
        Request216 request = new Request216();
        request.activityId = activityId;
        request.userId = userId;
        request.department = department;

        // The callback dismisses this dialog before checking the result, so it closes whether or
        // not the body is usable.
        showLoadingDialog("加载中");
        final String requestString = GsonUtils.toJson(request);
        RequestCall post = MyHttpUtils.post(false, true, context, Servers.server_network_newsactivity, requestString,
                new MyHttpUtils.RequestCallback() {
                    @Override
                    public void success(String result) {
                        dismissLoadingDialog();
                        // A null body is treated as a failed load and switches to the empty view,
                        // whose retry calls onLoadEmptyViewListener.
                        if (result == null) {
                            toggleEmptyView(true);
                        } else {
                            toggleEmptyView(false);
                            Response216 resp = GsonUtils.fromJson(result, Response216.class);
                            // The isActDestroyed guard stops a late response from touching views
                            // after the page is gone.
                            if (resp != null && !isActDestroyed) {
                                if (resp.code == 0) {
                                    resultMap = resp.resultMap;

                                    // Type 10 is handed over whole to
                                    // ActivityDetailInfoNewActivity: the parsed response is passed
                                    // along so that screen does not have to fetch it again, and
                                    // this page finishes.
                                    if (resultMap.activityInfo.typeid == 10) {
                                        Bundle b = new Bundle();
                                        b.putString("activityId", activityId);
                                        b.putSerializable("response216", resp);
                                        IntentUtil.goToActivity(ActivityDetailInfoActivity.this, ActivityDetailInfoNewActivity.class, b);
                                        // Zero animations make the hand-off look like one screen
                                        // instead of a transition.
                                        ActivityDetailInfoActivity.this.overridePendingTransition(0, 0);
                                        finish();
                                    } else {

                                        //是否乱序答题
                                        mIsRadomExam = resultMap.activityInfo.isradomexam;
                                        //判断活动是否过期

                                        try {
                                            // For example, if intervalSeconds returns 3600 for
                                            // currentDate and endtime, the activity is marked
                                            // ended; 0 or a negative result keeps it open.
                                            isExpira = (DateUtil.intervalSeconds(resultMap
                                                    .currentDate, resultMap.activityInfo.endtime,
                                                    "yyyy-MM-dd HH:mm:ss") > 0);
                                        } catch (ParseException e) {
                                            isExpira = true;
                                        }
                                        // Copies the first title image into
                                        // activityInfo.titleimage, which the share code later uses
                                        // as the share image.
                                        if (resp.resultMap.titleImage != null && resp.resultMap.titleImage.size() > 0) {
                                            resp.resultMap.activityInfo.titleimage = resp.resultMap.titleImage.get(0);
                                        }

                                        // favId has to be set before the toolbar is told about it,
                                        // because the favourite delete sends this value.
                                        favId = resultMap.favoritesId;
                                        newCommentToolBar.setCollection(favId);
                                        // selectcount arrives as a string and must hold a decimal
                                        // integer; Integer.parseInt throws on anything else,
                                        // including an empty string.
                                        selectcount = Integer.parseInt(resultMap.activityInfo.selectcount);
                                        joincount = resultMap.joincount;
                                        // initMyData renders from resultMap and the two following
                                        // requests read it, so they must all run after the
                                        // assignment above.
                                        initMyData();
                                        requestjoinpeple();
                                        requestCommentList();

                                        // When participants are hidden, both the member block and
                                        // its detail arrow are hidden; the member tap handler in
                                        // onViewCallback also returns early in this case.
                                        if (!resultMap.activityInfo.isshowpeople) {
                                            ViewUtils.setVisible(layMemberWrapper, false);
                                            ViewUtils.setVisible(memberDetailHint, false);
                                        } else {
                                            ViewUtils.setVisible(layMemberWrapper, true);
                                        }

                                        // The leading spaces separate the count from the compound
                                        // drawable set by setZaned.
                                        tv_zan_count.setText("  " + resultMap.activityInfo.votecount);
                                        setZaned(resultMap.isVote);

                                    }
                                } else {
                                    toggleEmptyView(true);
                                    showToast(resp.message);
                                }
                            }
                        }
                    }
                });
        // Kept so onDestroy can cancel the call if the page closes first.
        list.add(post);
    }

    /**
     * Switches the like counter between its liked look (red icon and text) and its normal look
     * (grey icon and text).
     */
    public void setZaned(boolean isZaned) {
        tv_zan_count.setSelected(isZaned);
        if (isZaned) {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_szan_red_big);
            // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are
            // set to its intrinsic minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_zan_count.setCompoundDrawables(drawable, null, null, null);
            tv_zan_count.setTextColor(Color.parseColor("#F44040"));
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_szan_nor_big);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_zan_count.setCompoundDrawables(drawable, null, null, null);
            tv_zan_count.setTextColor(getResources().getColor(R.color.text_color_999999));
        }
    }

    /**
     * Fetches the first page of comments. It does nothing until the detail has loaded, and nothing
     * when the activity turns comments off.
     */
    private void requestCommentList() {
        if (resultMap != null && resultMap.activityInfo.iscomment) {
            Request040 request = new Request040();
            request.index = "0";
            request.msgId = "APP040";
            request.targetType = targetType;
            request.targetId = activityId;
            request.pagesize = "4";// 活动默认显示前四条

            String requestString = GsonUtils.toJson(request);
            RequestCall post = MyHttpUtils.post(false, true, context, Servers.server_network, requestString,
                    new MyHttpUtils.RequestCallback() {
                        @Override
                        public void success(String result) {
                            // A late response after the page is destroyed is ignored, as in the
                            // detail request.
                            if (result != null && !isActDestroyed) {
                                Response040 resp = GsonUtils.fromJson(result, Response040.class);
                                if (resp != null) {
                                    if (resp.code == 0) {
                                        // The same response feeds three places: the preview
                                        // section, the count in the toolbar, and the comment
                                        // layout.
                                        layActComment.setData(resp.resultMap.count, resp.resultMap.objList);
                                        newCommentToolBar.setCommentCount(resp.resultMap.count);
                                        // A fresh DetailsComment is built for every response, so
                                        // repeated refreshes replace the comment layout's contents
                                        // instead of appending to them.
                                        DetailsComment detailsComment = new DetailsComment(comment_layout, ActivityDetailInfoActivity.this, activityId, targetType);
                                        detailsComment.setCommentList(resp, targetType, activityId);
                                    } else {
                                        showToast(resp.message);
                                    }
                                }
                            }
                        }
                    });
            list.add(post);
        }
    }

    /**
     * Wrapped in a Runnable so it can be posted with a delay and removed in onDestroy.
     */
    private Runnable runResumeRequestCommentList = new Runnable() {
        @Override
        public void run() {
            requestCommentList();
        }
    };

    /**
     * Sends a like once. A second tap after a success does nothing, because isVote is set to true
     * locally.
     */
    private void requestPrise() {
        if (resultMap != null && !resultMap.isVote) {
            showLoadingDialog("点赞中");
            Request008 request = new Request008();
            request.msgId = "APP017";
            request.activityId = activityId;
            request.userId = userId;

            String requestString = GsonUtils.toJson(request);
            LogUtil.i("点赞 请求:" + requestString);
            // This post overload takes one boolean fewer than the one used by the detail request.
            RequestCall post = MyHttpUtils.post(false, this, Servers.server_network, requestString,
                    new MyHttpUtils.RequestCallback() {
                        @Override
                        public void success(String result) {
                            dismissLoadingDialog();
                            LogUtil.e("点赞响应:" + result);
                            if (result != null) {
                                BaseResponse resp = GsonUtils.fromJson(result, BaseResponse.class);
                                if (resp != null) {
                                    if (resp.code == 0) {
                                        // Only the counter text is raised. For example, votecount
                                        // 12 shows 13, while activityInfo.votecount itself stays
                                        // at 12.
                                        resultMap.isVote = true;
                                        txCountCollect.setText(String.valueOf(resultMap.activityInfo.votecount + 1));
                                        imgCountCollect.setImageResource(R.drawable.ic_praise_pressed);
                                    } else {
                                        showToast(resp.message);
                                    }
                                }
                            }
                        }
                    });
            list.add(post);
        }
    }

    /**
     * Handles the like, call and SMS rows. The call and SMS cases read resultMap and rely on the
     * detail having loaded before these rows are tapped.
     */
    private OnClickListener onClickListenner = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intentCall;
            switch (v.getId()) {
                case R.id.lay_collect:// 点赞
                    requestPrise();
                    break;
                case R.id.lay_host_call:// 拨打电话
                    // ACTION_CALL dials at once when the CALL_PHONE permission is granted, else the
                    // dialer opens with the number (ACTION_DIAL). The SMS entry below only opens a composer.
                    intentCall = IntentUtil.callIntent(ActivityDetailInfoActivity.this, resultMap.activityInfo.mobile);
                    startActivity(intentCall);
                    break;
                case R.id.lay_host_chat:// 短信聊天
                    // The smsto URI with ACTION_SENDTO opens the SMS app addressed to the host's
                    // number without sending anything.
                    Uri smsToUri = Uri.parse("smsto:" + resultMap.activityInfo.mobile);
                    intentCall = new Intent(Intent.ACTION_SENDTO, smsToUri);
                    startActivity(intentCall);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 底部主按钮：按活动类型参加、退出或查看
     */
    private OnClickListener onJoinN1ClickListener = new OnClickListener() {
        // Main bottom button. It branches on the activity type and on whether the user has joined:
        // plain join or exit, a sign-up form, an online task, a vote, a survey, an exam, or an
        // upgrade prompt for types this screen does not handle.
        @Override
        public void onClick(View v) {
            if (resultMap != null) {
                int typeId = resultMap.activityInfo.typeid;
                // Type 1 joins directly through requestJoinAct; once joined, the same button asks
                // to leave.
                if (typeId == 1) {
                    if (resultMap.isJoin) {
                        showExitActDialog();
                    } else {
                        requestJoinAct();
                    }
                } else if (typeId == 2) {// 报名
                    if (resultMap.isJoin) {
                        showExitActDialog();
                    } else {
                        // The sign-up form gets the activity info and the list of fields to fill
                        // in; fieldList is cast to Serializable to go into the bundle.
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("activityInfo", resultMap.activityInfo);
                        bundle.putSerializable("fieldList", (Serializable) resultMap.fieldList);
                        Intent intent = new Intent(ActivityDetailInfoActivity.this, SignUpActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                } else if (typeId == 3) {// 线上活动
                    if (resultMap.isJoin) {
                        showExitActDialog();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("activityId", String.valueOf(resultMap.activityInfo.id));
                        // The imagecount extra is added only when it is positive, so for 0 the
                        // next screen does not receive the key at all.
                        if (resultMap.activityInfo.imagecount > 0) {
                            bundle.putInt("imagecount", resultMap.activityInfo.imagecount);
                        }
                        Intent intent = new Intent(ActivityDetailInfoActivity.this, XianShangActivity2.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                } else if (typeId == 4) {// 投票
                    // A vote opens the voting screen only when the activity has not ended and the
                    // user has not voted; in every other case the result screen opens.
                    if (!isExpira && !resultMap.isJoin) {
                        int topicType = resultMap.activityInfo.topictype;
                        Class<?> targetClass = null;
                        // topictype 1 opens TouPiaoActivity and 2 opens TouPiaoByWenZiActivity;
                        // any other value leaves targetClass null and the tap does nothing.
                        if (topicType == 1) {
                            targetClass = TouPiaoActivity.class;
                        } else if (topicType == 2) {
                            targetClass = TouPiaoByWenZiActivity.class;
                        }
                        if (targetClass != null) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("list", (Serializable) resultMap.topicList);
                            bundle.putSerializable("digest", resultMap.activityInfo.digest);
                            bundle.putSerializable("urlType", resultMap.activityInfo.urltype);
                            bundle.putString("selectcount", String.valueOf(resultMap.activityInfo.selectcount));
                            bundle.putString("activityId", String.valueOf(resultMap.activityInfo.id));
                            bundle.putString("name", resultMap.activityInfo.name);
                            bundle.putInt("selectMinCount", resultMap.activityInfo.selectmincount);
                            Intent intent = new Intent(ActivityDetailInfoActivity.this, targetClass);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    } else {
                        // Opens the vote results with success set to false and from set to true.
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("success", false);
                        bundle.putString("activityId", String.valueOf(resultMap.activityInfo.id));
                        bundle.putString("name", resultMap.activityInfo.name);
                        bundle.putString("digest", resultMap.activityInfo.digest);
                        bundle.putBoolean("from", true);
                        bundle.putString("selectcount", resultMap.activityInfo.selectcount);
                        if (resultMap.isJoin) {
                            bundle.putBoolean("success", false);
                        }
                        Intent intent = new Intent(ActivityDetailInfoActivity.this, TouPiaoResultActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                } else if (typeId == 5) {// 问卷调查
                    // A survey always opens the survey screen, with its topics and the lottery
                    // URL; the joined state is not checked here.
                    Bundle bundle = new Bundle();
                    bundle.putString("name", resultMap.activityInfo.name);
                    bundle.putSerializable("list", (Serializable) resultMap.topicList);
                    bundle.putString("selectcount", String.valueOf(resultMap.activityInfo.selectcount));
                    bundle.putString("activityId", String.valueOf(resultMap.activityInfo.id));
                    bundle.putString("lotteryUrl", resultMap.lotteryUrl);
                    Intent intent = new Intent(ActivityDetailInfoActivity.this, WenJuanActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if (typeId == 6) {// 答题考试
                    // When the exam is tied to a news item the user has not finished, a prompt
                    // offers that news item instead of starting the exam.
                    if (resultMap.isRelatedNews && !resultMap.isLearnedOfRelatedNews) {
                        showDoStudyDialog();
                    } else {
                        Intent intent = new Intent(ActivityDetailInfoActivity.this, ExamActivity.class);
                        intent.putExtra("activityId", activityId);
                        intent.putExtra("userId", userId);
                        intent.putExtra("department", department);
                        intent.putExtra("isRadomExam", mIsRadomExam);
                        intent.putExtra("selectcount", resultMap.activityInfo.selectcount);
                        // examtime becomes an int extra: for example "30" gives 30, while null, ""
                        // or "0" give 0. Any other non-numeric text would make parseInt throw.
                        intent.putExtra("examtime", !TextUtils.isEmpty(resultMap.activityInfo.examtime)
                                && !resultMap.activityInfo.examtime.equals("0")
                                ? Integer.parseInt(resultMap.activityInfo.examtime) : 0);
                        startActivity(intent);
                    }
                } else {// 当前版本不支持的活动类型
                    // Types not handled above get a confirm dialog; choosing upgrade closes it and
                    // runs UpdateChecker.checkAndUpdate.
                    CommonDialog dialog = new CommonDialog(context);
                    dialog.setContentText("当前版本过低，升级后即可参与活动。是否现在升级？")
                            .setCancelText("暂不升级").setComfirmText("我要升级")
                            .setComfirmClick(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    UpdateChecker.checkAndUpdate();
                                }
                            }).show();
                }
            }
        }
    };

    /**
     * 再次参加（投票、答题考试）
     */
    private OnClickListener onJoin61ClickListener = new OnClickListener() {
        // Join-again button in the second bottom group. It only acts for votes (type 4) and exams
        // (type 6), with the same extras as the first attempt.
        @Override
        public void onClick(View v) {
            if (resultMap != null) {
                int typeId = resultMap.activityInfo.typeid;
                switch (typeId) {
                    case 4: {
                        int topicType = resultMap.activityInfo.topictype;
                        Class<?> targetClass = null;
                        if (topicType == 1) {
                            targetClass = TouPiaoActivity.class;
                        } else if (topicType == 2) {
                            targetClass = TouPiaoByWenZiActivity.class;
                        }
                        if (targetClass != null) {
                            Bundle bundle = new Bundle();
                            // Unlike the first-vote path, this bundle does not carry digest.
                            bundle.putInt("selectMinCount", resultMap.activityInfo.selectmincount);
                            bundle.putSerializable("urlType", resultMap.activityInfo.urltype);
                            bundle.putSerializable("list", (Serializable) resultMap.topicList);
                            bundle.putString("selectcount", String.valueOf(resultMap.activityInfo.selectcount));
                            bundle.putString("activityId", String.valueOf(resultMap.activityInfo.id));
                            bundle.putString("name", resultMap.activityInfo.name);
                            Intent intent = new Intent(ActivityDetailInfoActivity.this, targetClass);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                        break;
                    }
                    // A repeat exam starts straight away; the study gate used by the main button
                    // is not checked here.
                    case 6: {
                        Intent intent = new Intent(ActivityDetailInfoActivity.this, ExamActivity.class);
                        intent.putExtra("activityId", activityId);
                        intent.putExtra("userId", userId);
                        intent.putExtra("department", department);
                        intent.putExtra("isRadomExam", mIsRadomExam);
                        intent.putExtra("examtime", !TextUtils.isEmpty(resultMap.activityInfo.examtime)
                                && !resultMap.activityInfo.examtime.equals("0")
                                ? Integer.parseInt(resultMap.activityInfo.examtime) : 0);
                        intent.putExtra("selectcount", resultMap.activityInfo.selectcount);
                        startActivity(intent);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    };

    /**
     * 查看结果（投票结果、考试结果）
     */
    private OnClickListener onJoin62ClickListener = new OnClickListener() {
        // View-results button in the second bottom group: vote results for type 4, exam results
        // for type 6, nothing for other types.
        @Override
        public void onClick(View v) {
            if (resultMap != null) {
                int typeId = resultMap.activityInfo.typeid;
                switch (typeId) {
                    case 4: {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("success", false);
                        bundle.putString("activityId", String.valueOf(resultMap.activityInfo.id));
                        bundle.putString("name", resultMap.activityInfo.name);
                        bundle.putString("selectcount", resultMap.activityInfo.selectcount);
                        bundle.putString("digest", resultMap.activityInfo.digest);
                        bundle.putBoolean("from", true);
                        if (resultMap.isJoin) {
                            bundle.putBoolean("success", false);
                        }
                        Intent intent = new Intent(ActivityDetailInfoActivity.this, TouPiaoResultActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    }
                    case 6: {
                        Intent intent = new Intent(ActivityDetailInfoActivity.this, ExamResultActivity.class);
                        intent.putExtra("activityId", activityId);
                        intent.putExtra("userId", userId);
                        intent.putExtra("department", department);
                        startActivity(intent);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    };

    /**
     * 退出活动
     */
    private void requestExitAct() {
        // Asks the server to remove the user from the activity. On success it updates the local
        // flags, redraws the bottom area and removes the user from the member strip.
        if (resultMap != null) {
            showLoadingDialog("退出中");
            Request008 request = new Request008();
            request.msgId = "APP019";
            request.activityId = activityId;
            request.userId = userId;

            String requestString = GsonUtils.toJson(request);
            RequestCall post = MyHttpUtils.post(false, this, Servers.server_network, requestString,
                    new MyHttpUtils.RequestCallback() {
                        @Override
                        public void success(String result) {
                            dismissLoadingDialog();
                            if (result != null) {
                                BaseResponse resp = GsonUtils.fromJson(result, BaseResponse.class);
                                if (resp != null) {
                                    if (resp.code == 0) {
                                        // For types 1 to 5, leaving makes the activity joinable
                                        // again. For example, a type 1 activity then has isJoin
                                        // false and isCan true, so initBottom shows an enabled
                                        // 我要参加.
                                        resultMap.isJoin = false;
                                        int typeId = resultMap.activityInfo.typeid;
                                        if (typeId == 1 || typeId == 2 || typeId == 3 || typeId == 4 || typeId == 5)
                                            resultMap.isCan = true;

                                        if (typeId == 2) // 报名活动退出后，菜单要重新设置
                                            initMenu();
                                        // initMenu runs before initBottom so that, for type 2, the
                                        // sign-up-info menu disappears along with the joined
                                        // state.
                                        initBottom();

                                        // The member entry is rebuilt from the logged-in user's id
                                        // and avatar so that removeMember can match it in the
                                        // member strip.
                                        Response042.ObjList userInfo = new Response042.ObjList();
                                        userInfo.txpic = MyApplication.getApplication().getUserInfo().getTxpic();
                                        userInfo.id = MyApplication.getApplication().getUserId_2();
                                        layActMember.removeMember(userInfo);
                                    } else {
                                        showToast(resp.message);
                                    }
                                }
                            }
                        }
                    });
            list.add(post);
        }
    }

    /**
     * 退出活动提示
     */
    private void showExitActDialog() {
        // Confirm-before-exit dialog built from a shared layout; only the title, the message and
        // the button texts are changed here.
        final Dialog dialog = DialogUtil.getMenuDialog(this,
                LayoutInflater.from(this).inflate(R.layout.dialog_confirm_style_blue_update, null),
                Gravity.CENTER);
        TextView dialog_update_title = (TextView) dialog
                .findViewById(R.id.tx_title);//标题
        TextView dialog_update_text = (TextView) dialog
                .findViewById(R.id.tx_msg);//内容
        Button btn_confirm = (Button) dialog.findViewById(R.id.btn_confirm);
        btn_confirm.setText("确认");
        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        dialog_update_title.setText("提示");
        dialog_update_text.setText("退出活动会扣除经验值，还要继续吗?");
        btn_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        // The dialog is dismissed before the request starts, so the loading dialog shown by
        // requestExitAct is not stacked on top of it.
        btn_confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                requestExitAct();
            }
        });
        dialog.show();
    }

    /**
     * 参加活动
     */
    private void requestJoinAct() {
        // Joins directly without a form, as the type 1 path does. On success the local flags flip
        // and the user is added to the member strip.
        if (resultMap != null) {
            showLoadingDialog("参加中");
            Request008 request = new Request008();
            request.msgId = "APP018";
            request.activityId = activityId;
            request.userId = userId;

            String requestString = GsonUtils.toJson(request);
            RequestCall post = MyHttpUtils.post(false, this, Servers.server_network, requestString,
                    new MyHttpUtils.RequestCallback() {
                        @Override
                        public void success(String result) {
                            dismissLoadingDialog();
                            if (result != null) {
                                BaseResponse resp = GsonUtils.fromJson(result, BaseResponse.class);
                                if (resp != null) {
                                    if (resp.code == 0) {
                                        // For types 1 to 5 isCan becomes false. For example, type
                                        // 1 then has isJoin true and isCan false, which initBottom
                                        // shows as an enabled 退出活动.
                                        resultMap.isJoin = true;
                                        int typeId = resultMap.activityInfo.typeid;
                                        if (typeId == 1 || typeId == 2 || typeId == 3 || typeId == 4 || typeId == 5)
                                            resultMap.isCan = false;
                                        initBottom();

                                        Response042.ObjList userInfo = new Response042.ObjList();
                                        userInfo.txpic = MyApplication.getApplication().getUserInfo().getTxpic();
                                        userInfo.id = MyApplication.getApplication().getUserId_2();
                                        layActMember.addMember(userInfo);
                                    } else {
                                        showToast(resp.message);
                                    }
                                }
                            }
                        }
                    });
            list.add(post);
        }
    }

    /**
     * Fills the static parts of the page from resultMap and then builds the bottom buttons and the
     * title menu. It is called only after resultMap is set.
     */
    private void initMyData() {
        layActTitleWrapper.setVisibility(View.VISIBLE);

        // 加载图片
        if (resultMap.titleImage != null && resultMap.titleImage.size() > 0) {
            // Only the first title image is used as the banner; with no images, the ImageView
            // keeps whatever it already shows.
            String logoUrl = ResServer.getAbsResUrl(resultMap.titleImage.get(0));
            Glide.with(this).load(logoUrl).centerCrop().placeholder(R.drawable.default_banner).crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imgLogo);
        }

        txActTitle.setText(resultMap.activityInfo.name);
        imgCountCollect.setImageResource(resultMap.isVote ? R.drawable.icon_like : R.drawable.ic_praise_normal);
        txCountCollect.setText(String.valueOf(resultMap.activityInfo.votecount));

        layBottomBtnWrapper.setVisibility(View.VISIBLE);

        // The host block appears only when a contact name is present; the avatar, name and phone
        // are filled only in that case.
        boolean hasLinkInfo = !TextUtils.isEmpty(resultMap.activityInfo.linkman);
        layActHostWrapper.setVisibility(hasLinkInfo ? View.VISIBLE : View.GONE);
        if (hasLinkInfo) {
            String hostUserHeadUrl = ResServer.getAbsResUrl(resultMap.activityInfo.userpic, true);
            imgHostHead.setImage(context, hostUserHeadUrl, R.drawable.ic_default_avatar, 4,
                    resultMap.activityInfo.linkman, 14);
            imgHostHead.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping the host avatar opens their profile, except when the host user id is
                    // empty or is the current user.
                    if (!TextUtils.isEmpty(resultMap.activityInfo.userid)) {
                        if (!userId.equals(resultMap.activityInfo.userid)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("id", resultMap.activityInfo.userid);
                            IntentUtil.goToActivity(ActivityDetailInfoActivity.this, QuanZiInfoDetailActivity.class, bundle);
                        }
                    }
                }
            });
            txHostName.setText(resultMap.activityInfo.linkman);
            txHostPhone.setText(resultMap.activityInfo.mobile);
        }

        // The info block's visibility depends only on begintime, but its content is set either
        // way.
        boolean hasActInfo = !TextUtils.isEmpty(resultMap.activityInfo.begintime);
        layActInfoWrapper.setVisibility(hasActInfo ? View.VISIBLE : View.GONE);
        layActInfoContent.setData(resultMap.activityInfo.address, resultMap.activityInfo.activityimage,
                resultMap.activityInfo.begintime, resultMap.activityInfo.endtime, resultMap.activityInfo.applybegin,
                resultMap.activityInfo.applyend, resultMap.activityInfo.content);

        // Related news is shown when the list has at least one item; an empty or null list hides
        // the block.
        boolean hasActRelevantInformation = resultMap.newsList != null && resultMap.newsList.size() >= 1;
        layActRelevantInformationWrapper.setVisibility(hasActRelevantInformation ? View.VISIBLE : View.GONE);
        layActRelevantInformation.setData(resultMap.newsList);
        layActCommentWrapper.setVisibility(resultMap.activityInfo.iscomment ? View.VISIBLE : View.GONE);

        // The bottom buttons are built before the menu, and initMenu also wires the toolbar's
        // share and favourite actions.
        initBottom();
        initMenu();
    }

    /**
     * Works out which bottom group shows and the main button's text and enabled state from type,
     * expiry, isCan, isJoin and status. It is re-run after join, exit and return visits so the
     * buttons match the changed flags.
     */
    private void initBottom() {
        if (resultMap != null) {
            int typeId = resultMap.activityInfo.typeid;
            if (typeId == 1 || typeId == 2 || typeId == 3 || typeId == 5) { // type 1 报名
                layBottomTypeNormal.setVisibility(View.VISIBLE);
                layBottomType6.setVisibility(View.GONE);
                // Checks status 2 first, then expiry, then the joined state. For example, type 1
                // with status 2 and already ended shows a disabled 已取消.
                if (isExpira || !resultMap.isCan || resultMap.activityInfo.status == 2) {// 活动过期 已参加
                    btnBottomJoin.setEnabled(false);
                    if (resultMap.activityInfo.status == 2) {
                        btnBottomJoin.setText("已取消");
                    } else if (isExpira) {
                        // Inside this branch typeId can only be 1, 2, 3 or 5, so an ended activity
                        // of these types shows the server's reason text on a disabled button.
                        if (typeId == 4) {
                            btnBottomJoin.setEnabled(true);
                            btnBottomJoin.setText("已结束");
                        } else {
                            btnBottomJoin.setText(resultMap.reason);
                        }
                    } else if (!resultMap.isJoin) {
                        // Not joined but not allowed either: the server's reason text is shown on
                        // a disabled button.
                        btnBottomJoin.setText(resultMap.reason);
                    } else if (typeId == 1 || typeId == 2 || typeId == 3) {// 已参加
                        btnBottomJoin.setEnabled(true);
                        btnBottomJoin.setText("退出活动");
                    } else if (typeId == 5) {//问卷调查已参加
                        btnBottomJoin.setText("已参加");
                    }
                } else {// 未参加
                    // Reached when the activity is open, isCan is true and status is not 2.
                    btnBottomJoin.setEnabled(true);
                    if (resultMap.isJoin) {// 已参加
                        if (typeId == 4)
                            btnBottomJoin.setText("已投票");
                            //如果问卷已经回答过问卷了，不让他点击再次回答了。
                        else if (typeId == 5) {
                            btnBottomJoin.setEnabled(false);
                            btnBottomJoin.setText("已参加");
                        } else
                            btnBottomJoin.setText("退出活动");
                    } else { // 未参加
                        btnBottomJoin.setText("我要参加");
                    }
                }
            } else if (typeId == 4) {
                // A joined vote switches to the second group; join-again appears only when the
                // server sends a real button name.
                if (resultMap.isJoin) { // 投票才有
                    layBottomTypeNormal.setVisibility(View.GONE);
                    layBottomType6.setVisibility(View.VISIBLE);
                    // The literal text "null" is treated the same as an empty name.
                    if (!TextUtils.isEmpty(resultMap.btnName) && !"null".equals(resultMap.btnName)) {
                        btnJoinAgain.setVisibility(View.VISIBLE);
                        btnJoinAgain.setText(resultMap.btnName);
                        // The button is disabled but left visible when the server allows no
                        // further vote.
                        if (!resultMap.isCan) btnJoinAgain.setEnabled(false);
                    } else {
                        btnJoinAgain.setVisibility(View.GONE);
                    }
                    btnLookAnswered.setText("查看投票结果");
                } else {
                    // An unjoined vote starts on the main button, disabled until one of the cases
                    // below enables it.
                    layBottomTypeNormal.setVisibility(View.VISIBLE);
                    layBottomType6.setVisibility(View.GONE);
                    btnBottomJoin.setEnabled(false);
                    if (isExpira) {
                        btnBottomJoin.setText(resultMap.reason);
                    } else if (!resultMap.isCan) {
                        // Not joined but not allowed: instead of a disabled button, the second
                        // group opens with only the view-results button.
                        layBottomTypeNormal.setVisibility(View.GONE);
                        layBottomType6.setVisibility(View.VISIBLE);
                        btnJoinAgain.setVisibility(View.GONE);
                        btnLookAnswered.setText("查看投票结果");
                    } else if (resultMap.activityInfo.status == 2) {
                        btnBottomJoin.setText("活动已取消");
                    } else {// 未参加
                        btnBottomJoin.setEnabled(true);
                        btnBottomJoin.setText("我要参加");
                    }
                }
            } else if (typeId == 6) {
                // A joined exam shows the second group; join-again is offered only while retries
                // remain.
                if (resultMap.isJoin) { // 已参加
                    layBottomTypeNormal.setVisibility(View.GONE);
                    layBottomType6.setVisibility(View.VISIBLE);
                    // For example, with selectcount "3" and joincount 2 the button shows; at
                    // joincount 3 it hides. A selectcount of "0" always hides it.
                    if (!isExpira && resultMap.isCan // 是否过期
                            && resultMap.activityInfo.status != 2// 是否取消
                            && !"0".equals(resultMap.activityInfo.selectcount) && joincount < selectcount) {// 剩余答题分配
                        btnJoinAgain.setVisibility(View.VISIBLE);
                    } else {
                        btnJoinAgain.setVisibility(View.GONE);
                    }
                } else {
                    // An unjoined exam uses the main button, which is enabled only when not ended,
                    // allowed and not cancelled.
                    layBottomTypeNormal.setVisibility(View.VISIBLE);
                    layBottomType6.setVisibility(View.GONE);
                    btnBottomJoin.setEnabled(false);
                    if (isExpira) {
                        btnBottomJoin.setText(resultMap.reason);
                    } else if (!resultMap.isCan) {
                        btnBottomJoin.setText(resultMap.reason);
                    } else if (resultMap.activityInfo.status == 2) {
                        btnBottomJoin.setText("活动已取消");
                    } else {// 未参加
                        btnBottomJoin.setEnabled(true);
                        btnBottomJoin.setText("我要参加");
                    }
                }
            } else {
                // Unknown types keep an enabled upgrade label; tapping it opens the upgrade dialog
                // from the main click handler.
                layBottomTypeNormal.setVisibility(View.VISIBLE);
                btnBottomJoin.setText("升级版本，参与该活动");
                btnBottomJoin.setEnabled(true);
            }
        }
    }

    /**
     * Asks the user to finish the related news item before the exam, and opens that item on
     * confirm.
     */
    private void showDoStudyDialog() {
        Dialog dialog = DialogUtil.getMenuDialog(this,
                LayoutInflater.from(context).inflate(R.layout.dialog_confirm_style_blue_update, null),
                Gravity.CENTER);
        TextView dialog_update_title = (TextView) dialog
                .findViewById(R.id.tx_title);//标题
        TextView dialog_update_text = (TextView) dialog
                .findViewById(R.id.tx_msg);//内容
        Button btn_confirm = (Button) dialog.findViewById(R.id.btn_confirm);
        btn_confirm.setText("确定");
        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        dialog_update_title.setText("提示");
        dialog_update_text.setText("您还未完成学习，不能参加考试，是否前往学习？");
        btn_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        btn_confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                Bundle bundle = new Bundle();// 从前一个界面包裹信息到新建的intent对象
                // The related news type must be a numeric string for parseInt, and isatlas counts
                // as true only when it is exactly "true".
                bundle.putString("newsId", resultMap.relatedNewsInfo.newsid);
                bundle.putInt("type", Integer.parseInt(resultMap.relatedNewsInfo.type));
                bundle.putBoolean("isAtlas", "true".equals(resultMap.relatedNewsInfo.isatlas) ? true : false);
                IntentUtil.goToActivity(ActivityDetailInfoActivity.this, InfoDetailsActivity.class, bundle);
            }
        });
        dialog.show();
    }

    /**
     * Rebuilds the title bar's right menu and configures the comment toolbar from resultMap. It
     * does nothing before the detail has loaded or when there is no title view.
     */
    private void initMenu() {
        if (resultMap != null && titleView != null) {
            // Clearing first keeps repeated calls, for example after a return through onNewIntent,
            // from stacking duplicate menu buttons.
            titleView.getLayRight().removeAllViewsInLayout();
            // The share SDK is initialised on each share tap, just before the share sheet opens.
            newCommentToolBar.setOnShareListener(new NewCommentToolBar.OnShareListener() {
                @Override
                public void callback() {
                    ShareSDK.initSDK(ActivityDetailInfoActivity.this);
                    showShareDialog();
                }
            });

            // Marks the toolbar's favourite target with kind 2 and this activity's id and name.
            newCommentToolBar.setFavorite(2, activityId, resultMap.activityInfo.name);

            isShare = resultMap.activityInfo.isshare;
            isInnerShare = resultMap.activityInfo.isinnershare;
            // The pop-up menu depends on the joined state, so it is rebuilt whenever that state
            // may have changed.
            initMenuFun(resultMap.activityInfo.typeid, resultMap.isJoin);
            newCommentToolBar.setNewsId(activityId, 0);
            newCommentToolBar.setTargetType(targetType);
            // The toolbar's comment and share entries are switched off when the activity disables
            // them.
            if (!resultMap.activityInfo.iscomment) {
                newCommentToolBar.setCommentNotEnable();
            }
            if (!resultMap.activityInfo.isshare) {
                newCommentToolBar.setShareNotEnable();
            }
        }
    }

    /**
     * 生成标题头的分享按钮
     */
    private void initMenuShare(boolean canShare) {
        // Adds a menu icon to the right of the title bar that opens the share sheet; the canShare
        // argument is not read.
        titleView.addRightDrawableMenu(this, R.drawable.ic_menu, 20, 20, new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareSDK.initSDK(ActivityDetailInfoActivity.this);
                showShareDialog();
            }
        });
    }

    /**
     * 生成标题头的功能菜单
     */
    @SuppressLint("CutPasteId")
    private void initMenuFun(int typeId, boolean isJoin) {
        // Builds the title-bar pop-up menu for types 2, 5 and 6. Type 2 only gets one after
        // joining, and every other type gets no menu button.
        View menus = null;

        switch (typeId) {
            case 2: // 报名
                // The joined sign-up menu has one entry, which shows the submitted sign-up
                // information.
                if (isJoin) {
                    menus = LayoutInflater.from(this).inflate(R.layout.pop_activity_detail_menu_2, null);
                    View view_menu_21 = menus.findViewById(R.id.my_mybox_item_mac);
                    view_menu_21.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) { // 查看报名信息
                            Intent intent = new Intent(ActivityDetailInfoActivity.this, SignUpInfoActivity.class);
                            intent.putExtra("activityInfo", resultMap.activityInfo);
                            intent.putExtra("fieldList", (Serializable) resultMap.fieldList);
                            startActivity(intent);
                            popRightMenu.dismiss();
                        }
                    });
                }
                break;
            case 5: //问卷调查
                menus = LayoutInflater.from(this).inflate(R.layout.pop_activity_detail_menu, null);
                TextView view_menu_51 = (TextView) menus.findViewById(R.id.tx_pop_menu_1);
                // Each entry stores its target screen class in its tag; onPopActClickListener
                // reads the tag back and opens that screen.
                view_menu_51.setTag(ParticipantsRate2Actvity.class);
                view_menu_51.setText("问卷统计");
                view_menu_51.setOnClickListener(onPopActClickListener);
                TextView view_menu_52 = (TextView) menus.findViewById(R.id.tx_pop_menu_2);
                view_menu_52.setTag(ParticipantsRateActvity.class);
                view_menu_52.setText("活动参与率");
                view_menu_52.setOnClickListener(onPopActClickListener);
                break;
            case 6: // 答题考试
                menus = LayoutInflater.from(this).inflate(R.layout.pop_activity_detail_menu, null);
                TextView view_menu_61 = (TextView) menus.findViewById(R.id.tx_pop_menu_1);
                view_menu_61.setTag(ParticipantsRate3Actvity.class);
                view_menu_61.setText("部门平均分");
                view_menu_61.setOnClickListener(onPopActClickListener);
                TextView view_menu_62 = (TextView) menus.findViewById(R.id.tx_pop_menu_2);
                view_menu_62.setText("部门参与率");
                view_menu_62.setTag(ParticipantsRate4Actvity.class);
                view_menu_62.setOnClickListener(onPopActClickListener);
                break;

            default:
                break;
        }

        // Without a menu, no title button is added.
        if (menus != null) {
            viewAction = new ActionView(this);
            // 42 dp square button with 8 dp padding, aligned to the left and centred vertically
            // inside the title's right area.
            int size = BaseUtils.dip(this, 42);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
            lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            viewAction.setLayoutParams(lp);
            int padding = BaseUtils.dip(this, 8);
            viewAction.setPadding(padding, padding, padding, padding);
            viewAction.setColor(Color.BLACK);
            viewAction.setAction(drawerAction);
            viewAction.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Switches the icon to its close form while the pop-up is showing.
                    viewAction.setAction(closeAction, 1);
                    popRightMenu.showAsDropDown(viewAction);
                    getWindow()
                            .addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    WindowManager.LayoutParams params = getWindow()
                            .getAttributes();
                    // Dims the page to 70% alpha while the pop-up is open; the dismiss listener
                    // brings it back to 100%.
                    params.alpha = 0.7f;
                    getWindow().setAttributes(params);
                }
            });
            popRightMenu = new PopupWindow(menus, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A non-null background lets setOutsideTouchable dismiss the pop-up on taps outside
            // it.
            popRightMenu.setBackgroundDrawable(new ColorDrawable(0));
            popRightMenu.setOutsideTouchable(true);
            popRightMenu.setAnimationStyle(R.style.Animation_PopupWindow_RightTopMenu);
            popRightMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // Switches the icon back to the drawer form when the pop-up closes.
                    viewAction.setAction(drawerAction, 1);
                    viewAction.setClickable(false);
                    // The button stays unclickable for 200 ms while the icon switches back; after
                    // that, clicks and the page's normal brightness are restored.
                    viewAction.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (viewAction != null)
                                viewAction.setClickable(true);

                            getWindow()
                                    .clearFlags(
                                            WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                            WindowManager.LayoutParams params = getWindow()
                                    .getAttributes();
                            params.alpha = 1f;
                            getWindow().setAttributes(params);
                        }
                    }, 200);
                }
            });
            // Added last, so it appears beside whatever initMenu left in the title's right area.
            titleView.addRightMenuWidthOriginal(viewAction);
        }
    }


    @Override
    public void onViewCallback(int action, Object... args) {
        super.onViewCallback(action, args);
        switch (action) {
            case LAY_COMMENT_DEBRIS_LOAD_MORE: // 评论列表
                startComment(action);
                break;
            case LAY_COMMENT_DEBRIS_MAKE_NEW: // 直接弹出评论对话框
                startComment(action);
                break;
            case LAY_RELEVANT_INFORMATION_DETAIL: // 新闻详情
                // For related news, args holds the news id, the atlas flag, the category id and
                // the type, in that order.
                final String newsId = (String) args[0];
                final int type = (Integer) args[3]; // 通过对type的判定跳转
                // Type 4 news opens the topic screen with only its id; any other type opens the
                // normal news detail with all four values.
                if (type == 4) {

                    Bundle bundle = new Bundle();// 从前一个界面包裹信息到新建的intent对象
                    bundle.putString("newsId", newsId);
                    IntentUtil.goToActivity(context, ZhuanTiActivity.class, bundle);
                } else {
                    Bundle bundle = new Bundle();// 从前一个界面包裹信息到新建的intent对象
                    bundle.putString("newsId", newsId);
                    bundle.putBoolean("isAtlas", (Boolean) args[1]);
                    bundle.putString("categoryid", (String) args[2]);
                    bundle.putInt("type", type);
                    Intent intent = new Intent(ActivityDetailInfoActivity.this, InfoDetailsActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

                break;
            case LAY_RELEVANT_INFORMATION_PICTURES: // 图册中图片展示
                // For the gallery, args holds the news id and the index of the tapped picture.
                Bundle bundle = new Bundle();// 从前一个界面包裹信息到新建的intent对象
                bundle.putString("newsId", (String) args[0]);
                bundle.putInt("position", (Integer) args[1]);
                bundle.putBoolean("share", true);
                Intent intent = new Intent(ActivityDetailInfoActivity.this, PhotoActivity222.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case LAY_MEMBER_QUERY_DETAIL_INFO: // 跳转参与人员
                // Member taps are ignored when the activity hides participants; before the detail
                // has loaded, resultMap is null and the check does not return.
                if (resultMap != null && !resultMap.activityInfo.isshowpeople) {
                    return;
                }
                bundle = new Bundle();// 从前一个界面包裹信息到新建的intent对象
                bundle.putString("activityId", activityId);
                // Exams open a ranking screen; every other type opens the plain participant list.
                Intent intent11 = new Intent(ActivityDetailInfoActivity.this, resultMap.activityInfo.typeid == 6 ? RankActivity.class : ParticipantsActvity.class);
                intent11.putExtras(bundle);
                startActivity(intent11);
                break;
            case LAY_ACTIVITY_DETAIL_MAP: // 显示地图
                showMapInfo();
                break;

            default:
                break;
        }
    }

    /**
     * Shared by every pop-up menu entry: opens the class stored in the entry's tag, with the
     * activity, user and department ids, then closes the pop-up.
     */
    private OnClickListener onPopActClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Class<?> clazz = (Class<?>) v.getTag();
            Intent intent = new Intent(ActivityDetailInfoActivity.this, clazz);
            intent.putExtra("activityId", activityId);
            intent.putExtra("userId", userId);
            intent.putExtra("department", department);
            startActivity(intent);
            popRightMenu.dismiss();
        }
    };

    /**
     * Opens the full comment list for this activity. The nickname flag is added only when it is
     * true.
     */
    private void startComment(int action) {
        Bundle bundle = new Bundle();
        bundle.putString("targetId", activityId);
        bundle.putString("targetType", targetType);
        bundle.putString("userId", userId);
        if (resultMap != null && resultMap.activityInfo != null && resultMap.activityInfo.isnick) {
            bundle.putBoolean("isNick", resultMap.activityInfo.isnick);
        }
        // When action equals 102, the comment list opens with its input area shown.
        if (action == 102)
            bundle.putBoolean("showCommentArea", true);
        Intent intent = new Intent(this, CommentListActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Handles every entry in the share sheet: the shared model is built first, then the tapped
     * entry decides the channel, and the sheet closes at the end.
     */
    private OnClickListener onShareClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!NetUtils.hasNetwork(context)) {
                ToastUtil.showShort(context, R.string.net_error);
                moreOperUI.dismiss();
            } else {
                // Without a title image the handler returns before the sheet closes, so nothing is
                // shared and the sheet stays open.
                if (resultMap.titleImage == null || resultMap.titleImage.size() == 0) return;
                // Company users pass false to getAbsResUrl and other users pass true, so the image
                // URL depends on the user's company info.
                boolean isCompany = UserSession.session().hasCompanyInfo();

                ShareModel shareModel = new ShareModel();
                ShareModel.QuanziShareModel quanziModel = new ShareModel.QuanziShareModel();
                // The in-app share card points at this activity as target type 2, with the
                // activity type as its subtype.
                quanziModel.targetType = 2;
                quanziModel.targetId = resultMap.activityInfo.id;
                quanziModel.targetSubType = resultMap.activityInfo.typeid;
                quanziModel.imageUrl = ResServer.getAbsResUrl(resultMap.titleImage.get(0), !isCompany);
                quanziModel.title = resultMap.activityInfo.name;
                quanziModel.digest = resultMap.activityInfo.digest;
                shareModel.quanziModel = quanziModel;

                shareModel.setTitle(resultMap.activityInfo.name);
                shareModel.setText(resultMap.activityInfo.digest);
                shareModel.setImageUrl(ResServer.getAbsResUrl(resultMap.activityInfo.titleimage, !isCompany));

                // Every channel shares the same link, built from the current user and activity
                // ids.
                String shareUrl = Servers.getActivityShareUrl(userId, activityId);
                shareModel.setUrl(shareUrl);
                switch (v.getId()) {
                    case R.id.lay_share_weixin: // 微信朋友
                        ShareUtil.weixin(shareModel, ActivityDetailInfoActivity.this);
                        StatHelper.addInfoShare(activityId, StatConstants.INFO_TYPE_HUODONG, StatConstants.SHATE_TYPE_WX);
                        break;
                    case R.id.lay_share_wenxin_pyq: // 微信朋友圈
                        ShareUtil.WechatMoments(shareModel, ActivityDetailInfoActivity.this);
                        StatHelper.addInfoShare(activityId, StatConstants.INFO_TYPE_HUODONG, StatConstants.SHATE_TYPE_WX_FRIENT);
                        break;
                    case R.id.lay_share_qq: // QQ好友
                        ShareUtil.qq(shareModel, ActivityDetailInfoActivity.this);
                        StatHelper.addInfoShare(activityId, StatConstants.INFO_TYPE_HUODONG, 1);
                        break;
                    case R.id.lay_share_quanzi: // 朋友圈
                        RedirectHelper.intoRedirectForResult(ActivityDetailInfoActivity.this, shareModel, RedirectHelper.SHARE_REQUEST_CODE);
                        StatHelper.addInfoShare(activityId, StatConstants.INFO_TYPE_HUODONG, StatConstants.SHATE_TYPE_CHAT);
                        break;
                    // Adding a favourite stores the new record id in favId so that a later delete
                    // can send it.
                    case R.id.lay_favorite: // 收藏
                        showLoadingDialog();

                        FavoriteHelper.setFavorite(2, activityId, resultMap.activityInfo.name, new FavoriteHelper.FavoriteCallBack() {
                            @Override
                            public void onSuccess(String result) {
                                dismissLoadingDialog();
                                FavoriteHelper.showFavoriteSuccess(ActivityDetailInfoActivity.this);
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
                        // Deleting sends the current favId and clears it on success.
                        FavoriteHelper.deleteFavorite(false, ActivityDetailInfoActivity.this, true, favId, new FavoriteHelper.FavoriteCallBack() {
                            @Override
                            public void onSuccess(String result) {
                                dismissLoadingDialog();
                                ToastUtil.showShort(ActivityDetailInfoActivity.this, "收藏取消成功");
                                favId = null;
                            }

                            @Override
                            public void onFailed() {
                                dismissLoadingDialog();
                            }
                        });
                        break;
                    default:
                        break;
                }
                moreOperUI.dismiss();
            }
        }
    };

    /** 显示分享对话框 */
    private void showShareDialog() {
        // The sheet is built once, but its flags are applied again on every open because initMenu
        // may have changed them.
        if (moreOperUI == null) {
            moreOperUI = new MoreMenuUI(this, false, onShareClickListener);
        }

        moreOperUI.setHideFavorite(true);
        moreOperUI.setShowShare(isShare);
        moreOperUI.setInnerShare(isInnerShare);
        moreOperUI.show();
    }

    /**
     * Passes results on to RedirectHelper, which handles the share redirect started by the in-app
     * share entries.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        RedirectHelper.handleRedirectResult(this, requestCode, resultCode, data);
    }

    /**
     * Every tracked network call is added here so onDestroy can cancel it; it only grows while the
     * page is alive.
     */
    private List<RequestCall> list = new ArrayList<>();

    /**
     * Runs when a screen started from here brings this page back to the top. A vote reloads
     * everything; other types update the local join state from the returned success, change and
     * isCompleted extras.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // If the detail never loaded, there is nothing to update and the page closes.
        if (resultMap == null) {
            finish();
        } else if (resultMap.activityInfo.typeid == 4) {
            requestDetailInfo();
        } else {
            boolean result = false;
            boolean change = false;
            boolean isCompleted = false;
            // Missing extras leave all three flags false, which just redraws the bottom area and
            // the menu.
            if (intent.getExtras() != null) {
                result = intent.getExtras().getBoolean("success");
                change = intent.getExtras().getBoolean("change");
                isCompleted = intent.getExtras().getBoolean("isCompleted");
            }
            // When change is true, nothing below runs and the page stays as it was.
            if (!change) {
                if (result && resultMap != null) {
                    resultMap.isJoin = true;
                }
                initBottom();
                initMenu();

                // Only a successful return while joined counts as an attempt and adds the user to
                // the member strip.
                if (result && resultMap != null && resultMap.isJoin) {
                    // For exams, an attempt is counted only when the returning intent reports
                    // isCompleted. For every other type, each successful return adds one.
                    if (resultMap.activityInfo.typeid == 6) {
                        if (isCompleted)
                            joincount++;
                    } else {
                        joincount++;
                    }
                    // The member entry also carries the user's name, unlike the entries built
                    // after join and exit.
                    Response042.ObjList userInfo = new Response042.ObjList();
                    userInfo.id = MyApplication.getApplication().getUserId_2();
                    userInfo.txpic = MyApplication.getApplication().getUserInfo().getTxpic();
                    userInfo.name = MyApplication.getApplication().getUserInfo().getName();
                    layActMember.addMember(userInfo);
                    // For example, with selectcount 3 and joincount now 3 the bottom area is
                    // redrawn and join-again hides; at joincount 4 this redraw is skipped.
                    if (selectcount >= joincount) {
                        initBottom();
                    }
                }
                // Tells other screens that study or exam state may have changed.
                EventBus.getDefault().post(new Event.StudyOrExamReadEvent());
            }
        }
    }

    /*
     * 显示地图相关信息
     */
    private void showMapInfo() {
        // Shows the overlay and loads the activity image into it, with a placeholder until it
        // arrives.
        layMapShow.setVisibility(View.VISIBLE);
        Glide.with(this).load(ResServer.getAbsResUrl(resultMap.activityInfo.activityimage)).placeholder(R.drawable.default_zixun)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().into(imgMapShow);
    }

    /**
     * Retry from the empty view: with a network it reloads the detail and, 100 ms later, the
     * comments; without one it only shows a toast.
     */
    @Override
    public void onLoadEmptyViewListener() {
        if (NetUtils.hasNetwork(this)) {
            requestDetailInfo();
            // If the detail has not arrived within 100 ms, requestCommentList finds resultMap
            // still null and does nothing; the detail callback then loads comments itself.
            handler.postDelayed(runResumeRequestCommentList, 100);
        } else {
            ToastUtil.showShort(this, R.string.net_error);
        }
    }


    /**
     * Shares straight to the in-app circle without opening the share sheet. It builds the same
     * model as the sheet's circle entry and records the same share statistic.
     */
    private void shareCircle() {
        if (!NetUtils.hasNetwork(context)) {
            ToastUtil.showShort(context, R.string.net_error);
            if (moreOperUI != null)
                moreOperUI.dismiss();
        } else {
            // Unlike the sheet handler, this also returns when the detail has not loaded yet.
            if (resultMap == null || resultMap.titleImage == null || resultMap.titleImage.size() == 0) return;
            boolean isCompany = UserSession.session().hasCompanyInfo();
            ShareModel shareModel = new ShareModel();
            ShareModel.QuanziShareModel quanziModel = new ShareModel.QuanziShareModel();
            quanziModel.targetType = 2;
            quanziModel.targetId = resultMap.activityInfo.id;
            quanziModel.targetSubType = resultMap.activityInfo.typeid;
            quanziModel.imageUrl = ResServer.getAbsResUrl(resultMap.titleImage.get(0), !isCompany);
            quanziModel.title = resultMap.activityInfo.name;
            quanziModel.digest = resultMap.activityInfo.digest;
            shareModel.quanziModel = quanziModel;

            shareModel.setTitle(resultMap.activityInfo.name);
            shareModel.setText(resultMap.activityInfo.digest);
            shareModel.setImageUrl(ResServer.getAbsResUrl(resultMap.activityInfo.titleimage, !isCompany));

            String shareUrl = Servers.getActivityShareUrl(userId, activityId);
            shareModel.setUrl(shareUrl);
            // The result of this redirect comes back through onActivityResult.
            RedirectHelper.intoRedirectForResult(this, shareModel, RedirectHelper.SHARE_REQUEST_CODE);
            StatHelper.addInfoShare(activityId, StatConstants.INFO_TYPE_HUODONG, StatConstants.SHATE_TYPE_CHAT);
        }
    }
}
