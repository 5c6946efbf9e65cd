/*
 * Shows one activity's detail page and runs joining, leaving, voting, exams, questionnaires and a
 * web page from it. The detail result (Response216) comes either from an intent extra or from a
 * network request. Both paths store its payload in resultMap, work out expiry and the attempt
 * counters, and call initMyData, which fills the header and sections and then runs initBottom and
 * initMenu. They also start the member, statistics and comment requests. Every click handler,
 * initBottom and initMenu read resultMap, and join, exit and onNewIntent change its isJoin and
 * isCan flags before redrawing. Tracked requests and the delayed comment refresh are cancelled in
 * onDestroy.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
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
import cn.com.peltevel.fiberhome.model.ParticipantsRateInfo;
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
import cn.com.peltevel.fiberhome.moudle.mainpage.LoveStudyActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.MoreMenuUI;
import cn.com.peltevel.fiberhome.moudle.mainpage.comment.NewCommentToolBar;
import cn.com.peltevel.fiberhome.moudle.mainpage.infodetail.DetailsComment;
import cn.com.peltevel.fiberhome.moudle.mainpage.infodetail.InfoDetailsActivity;
import cn.com.peltevel.fiberhome.moudle.me.favorite.FavoriteHelper;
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
import cn.com.peltevel.fiberhome.util.MyTextUtils;
import cn.com.peltevel.fiberhome.util.NetUtils;
import cn.com.peltevel.fiberhome.util.ShareUtil;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.fiberhome.util.ViewUtils;
import cn.com.peltevel.opensource.utils.StatusBarUtil;
import cn.com.peltevel.opensource.view.actionview.ActionView;
import cn.com.peltevel.opensource.view.actionview.action.Action;
import cn.com.peltevel.opensource.view.actionview.action.CloseAction;
import cn.com.peltevel.opensource.view.actionview.action.DrawerAction;
import cn.sharesdk.framework.ShareSDK;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.reflect.TypeToken;
import com.tendcloud.tenddata.TCAgent;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The userId, department, context, gson, titleView, handler helpers and isActDestroyed used below
 * are inherited, since this class does not declare them. Every method that touches the loaded
 * detail goes through the resultMap field, which stays null until a detail response with code 0
 * has been applied.
 */
public class ActivityDetailInfoNewActivity extends BaseActivity {
    /**
     * The two icons of the top-right menu toggle. initMenuFun shows drawerAction while the popup
     * is closed and closeAction while it is open, swapping these same two instances each time.
     */
    private final Action drawerAction = new DrawerAction();
    private final Action closeAction = new CloseAction();

    /**
     * Target type sent with each comment request and passed to the comment toolbar and the comment
     * screen. Nothing in this class reassigns it, so it stays "1".
     */
    private String targetType = "1";
    /**
     * Id of the shown activity, read from the intent in initView before any request is built. All
     * requests, the notification cancel, the favorite calls and the share URL use it.
     */
    private String activityId = "";

    /** 第一次进入不刷新评论列表 */
    private boolean isFirstResume = true;

    /**
     * Bottom toolbar that owns the join buttons, the comment count, share, favorite and comment
     * entry. initView takes the join buttons out of it instead of looking them up in this screen's
     * layout.
     */
    private NewCommentToolBar newCommentToolBar;

    // 是否已过期
    private boolean isExpira;
    private ImageButton back_btn;
    private ImageView imgLogo;
    private TextView txActTitle;
    private TextView txCountCollect;
    private ImageView imgCountCollect;
    private ImageView imgHostHead;
    private TextView txHostName;
    private TextView txHostPhone;
    /**
     * Vote count with an icon drawn by setZaned. A tap on it only shows a toast, and only when the
     * user has already voted.
     */
    private TextView tv_zan_count;
    private TextView tv_circle;

    /**
     * Section views that the network callbacks fill: activity info, members, comment preview,
     * related news and the full comment list.
     */
    private ActivityDetailContentNewLayout layActInfoContent;
    private ActivityMemberLayout layActMember;
    private ActivityCommentLayout layActComment;
    private ActivityRelevantInformationLayout layActRelevantInformation;
    private CommentLayoutNew comment_layout;

    /**
     * btnBottomJoin is the single main button. btnJoinAgain and btnLookAnswered form the
     * two-button row used for joined exams and votes.
     */
    private Button btnBottomJoin;
    private Button btnJoinAgain;
    private Button btnLookAnswered;
    /**
     * After initView this field points at btnBottomJoin itself, so showing or hiding the normal
     * bar shows or hides that button. layBottomType6 is the toolbar's two-button row.
     */
    private View layBottomTypeNormal;
    private View layBottomType6;

    private View layActTitleWrapper;
    private View layActHostWrapper;
    private View layActInfoWrapper;
    private View lay_statisticsLayout;
    private View layActMemberWrapper;
    private View layActCommentWrapper;
    private View layActRelevantInformationWrapper;
    private View layBottomBtnWrapper;
    private View layMapShow;
    private ImageView imgMapShow;

    /**
     * Member strip container and its detail arrow. Both are hidden when the activity does not show
     * its participants.
     */
    private ViewGroup layMemberWrapper;
    private ImageView memberDetailHint;

    // 统计
    private ActivityStatisticsLayout statisticsLayout;
    // 开关--右侧下拉菜单
    private ActionView viewAction;
    private Dialog dialog;
    /** 右侧项目窗口 */
    private PopupWindow popRightMenu;

    /**
     * resp holds a response handed in by the caller. resultMap is the working payload that both
     * load paths set and that the join, exit and new-intent paths change in place.
     */
    private Response216 resp;
    private Response216.ResultMap resultMap;

    /** 是否随机考试 */
    private boolean mIsRadomExam = false;

    /**
     * Share flags copied from the activity info in initMenu. showShareDialog passes them to
     * MoreMenuUI on every open.
     */
    private boolean isShare;
    private boolean isInnerShare;
    /**
     * Favorite id used by the delete action. It starts from the detail result, is replaced by a
     * successful favorite and becomes null after a successful delete.
     */
    private String favId;
    /**
     * Share sheet, built lazily on first use by showShareDialog and reused afterwards.
     */
    private MoreMenuUI moreOperUI;
    /**
     * selectcount is the allowed attempt count, parsed from a string, and joincount is the
     * attempts made so far. initBottom shows the exam retake button only while joincount <
     * selectcount, and onNewIntent adds one after a successful attempt.
     */
    private int selectcount;
    private int joincount;
    /**
     * Returns the current detail payload. It is null until a successful load.
     */
    public Response216.ResultMap getResultMap() {
        return resultMap;
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_activity_detail_info_new;
    }

    @Override
    protected void onResume() {
        // Runs on every resume, including the first one that follows initView and initData.
        super.onResume();
        hideSoftInputFromWindow();
        // The first resume follows initData, which already requests comments, so only later
        // resumes, such as a return from the comment screen, refresh the list. The refresh is
        // posted through handler with a 100 ms delay.
        if (!isFirstResume) {
            handler.postDelayed(runResumeRequestCommentList, 100);
        }
        isFirstResume = false;
    }

    /**
     * Main-thread handler for the delayed comment refresh. onDestroy removes all of its pending
     * callbacks, so the refresh cannot run after the screen is gone.
     */
    private Handler handler = new Handler();
    /**
     * A single shared runnable, so onResume and onLoadEmptyViewListener post the same object. It
     * has no effect while resultMap is null or comments are disabled, because requestCommentList
     * checks both.
     */
    private Runnable runResumeRequestCommentList = new Runnable() {

        @Override
        public void run() {
            // 请求评论列表
            requestCommentList();
        }
    };

    @Override
    protected void initView() {
        // activityId is read first because the notification cancel and every later request use it.
        // getExtras() is dereferenced directly, so this screen has to be started with extras.
        activityId = getIntent().getExtras().getString("activityId");
        NotificationCenter.cancelNotification(activityId);
        TCAgent.onEvent(this, "活动详情 ", "活动详情 ");
        addLeftReturnMenu();
        newCommentToolBar = (NewCommentToolBar) findViewById(R.id.comment_toolbar);
        newCommentToolBar.setActivity(this);
        newCommentToolBar.setToolBarEnable(true);
        newCommentToolBar.setCommentDetail();
        back_btn = (ImageButton) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityDetailInfoNewActivity.this.finish();
            }
        });
        imgLogo = (ImageView) findViewById(R.id.img_logo);
        txActTitle = (TextView) findViewById(R.id.tx_act_title);
        txCountCollect = (TextView) findViewById(R.id.tx_count_collect);
        imgCountCollect = (ImageView) findViewById(R.id.img_count_collect);

        imgHostHead = (ImageView) findViewById(R.id.img_host_head);
        txHostName = (TextView) findViewById(R.id.tx_host_name);
        txHostPhone = (TextView) findViewById(R.id.tx_host_phone);

        tv_zan_count = (TextView) findViewById(R.id.tv_zan_count);
        tv_circle = (TextView) findViewById(R.id.tv_circle);

        layActInfoContent = (ActivityDetailContentNewLayout) findViewById(R.id.lay_act_info_content);
        layActMember = (ActivityMemberLayout) findViewById(R.id.lay_act_member);
        layActComment = (ActivityCommentLayout) findViewById(R.id.lay_act_comment);
        statisticsLayout = (ActivityStatisticsLayout) findViewById(R.id.statisticsLayout);
        comment_layout = (CommentLayoutNew) findViewById(R.id.comment_layout);
        layActRelevantInformation = (ActivityRelevantInformationLayout) findViewById(R.id.lay_act_relevant_information);

        layBottomTypeNormal = findViewById(R.id.lay_bottom_type_normal);
        // The layout's own normal-bar view found just above is replaced at once by the toolbar's
        // join button. From here on, visibility changes to layBottomTypeNormal act on
        // btnBottomJoin.
        btnBottomJoin = newCommentToolBar.btn_bottom_join;
        layBottomTypeNormal = btnBottomJoin;
        // The main button's handler branches on the activity type in onJoinN1ClickListener.
        btnBottomJoin.setOnClickListener(onJoinN1ClickListener);

        layBottomType6 = newCommentToolBar.lay_bottom_type_6;
        btnJoinAgain = newCommentToolBar.btn_join_again;
        // In the two-button row, the first button retakes an exam or votes again, and the second
        // opens the exam result or the vote result.
        btnJoinAgain.setOnClickListener(onJoin61ClickListener);
        btnLookAnswered = newCommentToolBar.btn_look_answered;
        btnLookAnswered.setOnClickListener(onJoin62ClickListener);

        layActTitleWrapper = findViewById(R.id.lay_act_title_wrapper);
        layActHostWrapper = findViewById(R.id.lay_act_host_wrapper);
        layActInfoWrapper = findViewById(R.id.lay_act_info_wrapper);
        lay_statisticsLayout = findViewById(R.id.lay_statisticsLayout);
        layActMemberWrapper = findViewById(R.id.lay_act_member_wrapper);
        layActCommentWrapper = findViewById(R.id.lay_act_comment_wrapper);
        layActRelevantInformationWrapper = findViewById(R.id.lay_act_relevant_information_wrapper);
        layBottomBtnWrapper = findViewById(R.id.lay_bottom_btn_wrapper);

        // The header vote area, call row and SMS row share one listener that switches on the view
        // id.
        findViewById(R.id.lay_collect).setOnClickListener(onClickListenner);
        findViewById(R.id.lay_host_call).setOnClickListener(onClickListenner);
        findViewById(R.id.lay_host_chat).setOnClickListener(onClickListenner);

        layMapShow = findViewById(R.id.lay_map_show);
        // Full-screen map image overlay. showMapInfo makes it visible, and any tap on it hides it
        // again.
        layMapShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layMapShow.setVisibility(View.GONE);
            }
        });
        imgMapShow = (ImageView) findViewById(R.id.img_map_show);

        layMemberWrapper = (ViewGroup) findViewById(R.id.lay_member_wrapper);
        memberDetailHint = (ImageView) findViewById(R.id.member_detail_hint);

        tv_zan_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Voting is done through lay_collect. This tap does nothing for a user who has not
                // voted and shows a toast for one who has.
                if (resultMap != null && resultMap.isVote){
                    ToastUtil.showShort(context,"您已经赞赏过了");
                }
            }
        });
        tv_circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareCircle();
            }
        });

        StatusBarUtil.setTranslucentForImageView(this, 0, back_btn);
    }

    @Override
    protected void initData() {
        // A caller may pass an already loaded Response216 as "response216". Without it, or with a
        // null payload, the screen fetches the detail itself and does the same setup in the
        // request callback.
        resp = (Response216) getIntent().getSerializableExtra("response216");
        if (resp == null || resp.resultMap == null) {
            // 没有传入数据时请求详情
            requestDetailInfo();
        } else {

            resultMap = resp.resultMap;
            mIsRadomExam = resultMap.activityInfo.isradomexam;

            // The activity counts as expired when DateUtil.intervalSeconds from the server's
            // current date to the end time is positive. A date that fails to parse also counts as
            // expired, which makes initBottom treat joining as closed.
            try {
                isExpira = DateUtil.intervalSeconds(resultMap.currentDate, resultMap.activityInfo.endtime, "yyyy-MM-dd HH:mm:ss") > 0 ? true : false;
            } catch (ParseException e) {
                isExpira = true;
            }
            // The first title image is copied into activityInfo.titleimage, which the share model
            // later uses as its image URL.
            if (resp.resultMap.titleImage != null && resp.resultMap.titleImage.size() > 0) {
                resp.resultMap.activityInfo.titleimage = resp.resultMap.titleImage.get(0);
            }
            favId = resultMap.favoritesId;
            newCommentToolBar.setCollection(favId);
            // selectcount arrives as text and Integer.parseInt throws NumberFormatException on a
            // non-numeric value, so the server has to send digits here. For example, "3" allows
            // three attempts.
            selectcount = Integer.parseInt(resultMap.activityInfo.selectcount);
            joincount = resultMap.joincount;
            // initMyData must run after resultMap, isExpira and both counters are set, because the
            // initBottom call inside it reads all of them.
            initMyData();
            // The three follow-up requests run independently and each fills its own section when
            // its reply arrives.
            requestjoinpeple();
            requestStatisticsData();
            requestCommentList();
            // When people are hidden, both the wrapper and the arrow are hidden. Otherwise only
            // the wrapper is shown, and the arrow keeps its layout visibility.
            if (resultMap.activityInfo.isshowpeople==false){
                ViewUtils.setVisible(layMemberWrapper, false);
                ViewUtils.setVisible(memberDetailHint, false);
            }else{
                ViewUtils.setVisible(layMemberWrapper, true);
            }
            // The count is prefixed with two spaces to pad it from the icon that setZaned draws on
            // its left.
            tv_zan_count.setText("  "+resultMap.activityInfo.votecount);
            setZaned(resultMap.isVote);
        }
    }

    /**
     * Fetches the first page (index "0") of participants with message APP042. On code 0 it shows
     * the member section with the total, the list and the activity type. It reads the field
     * resultMap for the type, so it is only started after resultMap is set.
     */
    public void requestjoinpeple(){
        Request042 request = new Request042();
        request.msgId = "APP042";
        request.index = "0";
        request.activityId = activityId;

        String json = gson.toJson(request);

        MyHttpUtils.post(false, true, this, Servers.server_network, json,
                new MyHttpUtils.RequestCallback() {

                    @Override
                    public void success(String json) {
                        if (json != null) {
                            // This local resp shadows the field of the same name, and only the
                            // Response042 is used inside the callback.
                            Response042 resp = GsonUtils.fromJson(json, Response042.class);
                            if (resp != null) {

                                if (resp.code == 0) {
                                    Response042.ResultMap1 rm = resp.resultMap;
                                    layActMemberWrapper.setVisibility(View.VISIBLE);
                                    layActMember.setData( rm.count, rm.objList,resultMap.activityInfo.typeid);

                                } else {
                                    showToast(resp.message);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Loads the detail with Request216 (activity, user, department) while a loading dialog shows.
     * A null body turns on the empty view, whose retry is onLoadEmptyViewListener. A non-zero code
     * shows the empty view and the server message. The call is added to list so onDestroy can
     * cancel it. The same method reloads after the web page returns, after an empty-view retry,
     * and for votes in onNewIntent.
     */
    private void requestDetailInfo() {
        Request216 request = new Request216();
        request.activityId = activityId;
        request.userId = userId;
        request.department = department;

        showLoadingDialog("加载中");

        String json = GsonUtils.toJson(request);
        RequestCall call = MyHttpUtils.post(false, true, context, Servers.server_network_newsactivity, json,
                new MyHttpUtils.RequestCallback() {

                    @Override
                    public void success(String json) {
                        dismissLoadingDialog();

                        if (json == null) {
                            toggleEmptyView(true);
                            return;
                        } else {
                            toggleEmptyView(false);
                        }

                        final Response216 resp = GsonUtils.fromJson(json, Response216.class);
                        // Stops if parsing failed or the screen was destroyed while the request
                        // was in flight, so no view is touched after destroy.
                        if (resp == null || isActDestroyed) {
                            return;
                        }
                        if (resp.code == 0) {
                            // Repeats the intent path of initData step for step: payload, exam
                            // flag, expiry, share image, favorite, counters, screen fill,
                            // follow-up requests, member visibility and vote display.
                            resultMap = resp.resultMap;
                            mIsRadomExam = resultMap.activityInfo.isradomexam;
                            try {
                                isExpira = DateUtil.intervalSeconds(resultMap.currentDate, resultMap.activityInfo.endtime, "yyyy-MM-dd HH:mm:ss") > 0 ? true : false;
                            } catch (ParseException e) {
                                isExpira = true;
                            }

                            if (resp.resultMap.titleImage != null && resp.resultMap.titleImage.size() > 0) {
                                resp.resultMap.activityInfo.titleimage = resp.resultMap.titleImage.get(0);
                            }

                            favId = resultMap.favoritesId;
                            newCommentToolBar.setCollection(favId);
                            selectcount = Integer.parseInt(resultMap.activityInfo.selectcount);
                            joincount = resultMap.joincount;
                            initMyData();
                            requestjoinpeple();
                            requestStatisticsData();
                            requestCommentList();
                            if (resultMap.activityInfo.isshowpeople==false){
                                ViewUtils.setVisible(layMemberWrapper, false);
                                ViewUtils.setVisible(memberDetailHint, false);
                            }else{
                                ViewUtils.setVisible(layMemberWrapper, true);
                            }
                            tv_zan_count.setText("  "+resultMap.activityInfo.votecount);
                            setZaned(resultMap.isVote);


                        } else {
                            toggleEmptyView(true);
                            showToast(resp.message);
                        }
                    }
                });
        list.add(call);
    }

    /**
     * Requests stored here are cancelled in onDestroy. Entries are never removed, so the list
     * grows by one for each tracked call during the screen's life.
     */
    private List<RequestCall> list = new ArrayList<>();

    /**
     * Requests statistics with message APP225 and parses the reply by hand. The code must be 0,
     * and resultMap is read as JSON text and turned into a map from key to lists of
     * ParticipantsRateInfo. Only the "statistics" key is used, and the section appears only when
     * that list is non-empty. The request object goes to statisticsLayout together with the data.
     */
    private void requestStatisticsData() {

        final Request008 request = new Request008();
        request.msgId = "APP225";
        request.activityId = activityId;
        request.userId = userId;
        request.department = department;
        String json = gson.toJson(request);


        MyHttpUtils.post(true, true, context, Servers.server_network_new_activity, json,
                new MyHttpUtils.RequestCallback() {

                    @Override
                    public void success(String json) {

                        if (null != json) {
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                Integer code = jsonObject.getInt("code");
                                if (null != code && code == 0) {
                                    // This local resultMap is the raw JSON text and shadows the
                                    // field. A missing "code" or "resultMap" key throws
                                    // JSONException, which is only printed.
                                    String resultMap = jsonObject.getString("resultMap");
                                    if (!MyTextUtils.isEmpty(resultMap)) {
                                        Map<String, List<ParticipantsRateInfo>> map = GsonUtils.fromJson(resultMap, new TypeToken<Map<String, List<ParticipantsRateInfo>>>() {
                                        }.getType());
                                        if (null != map && map.size() > 0) {
                                            if (null != map.get("statistics") && map.get("statistics").size() > 0) {
                                                lay_statisticsLayout.setVisibility(View.VISIBLE);
                                                statisticsLayout.setData(map.get("statistics"), request);
                                            }
                                        }
                                    }
                                } else {
                                    ToastUtil.showShort(context, jsonObject.getString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Switches the vote count between voted (selected state, red icon, #F44040 text) and not voted
     * (default icon, grey colour resource). The drawable must get bounds because
     * setCompoundDrawables draws with the drawable's own bounds, and a freshly loaded drawable has
     * empty bounds.
     */
    public void setZaned(boolean zaned) {
        tv_zan_count.setSelected(zaned);
        if (zaned) {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_szan_red_big);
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
     * Runs only once the detail is loaded and comments are enabled. It asks with APP040 for the
     * first four comments (index "0", pagesize "4"). On success the preview section and the
     * toolbar get the total count, and a new DetailsComment fills comment_layout, so each refresh
     * builds a fresh DetailsComment over the same layout.
     */
    private void requestCommentList() {
        if (resultMap != null && resultMap.activityInfo.iscomment == true) {
            Request040 request = new Request040();
            request.index = "0";
            request.msgId = "APP040";
            request.targetType = targetType;
            request.targetId = activityId;
            request.pagesize = "4";

            String json = GsonUtils.toJson(request);
            RequestCall call = MyHttpUtils.post(false, true, context, Servers.server_network, json,
                    new MyHttpUtils.RequestCallback() {

                        @Override
                        public void success(String json) {
                            // Skips parsing when the body is missing or the screen has been
                            // destroyed.
                            if (json == null || isActDestroyed) {
                                return;
                            }
                            final Response040 resp = GsonUtils.fromJson(json, Response040.class);
                            if (resp != null) {
                                if (resp.code == 0) {
                                    // 显示评论内容
                                    layActComment.setData( resp.resultMap.count, resp.resultMap.objList);
                                    newCommentToolBar.setCommentCount(resp.resultMap.count);

                                    DetailsComment detailsComment = new DetailsComment(comment_layout, ActivityDetailInfoNewActivity.this, activityId, targetType);
                                    detailsComment.setCommentList(resp, targetType, activityId);


                                } else {
                                    showToast(resp.message);
                                }
                            }
                        }
                    });
            list.add(call);
        }

    }

    /**
     * Sends a vote with APP017, and only when the user has not voted yet. On success it marks
     * isVote and shows votecount + 1 without changing votecount. For example, with votecount 7 the
     * header reads 8 while the stored count stays 7.
     */
    private void requestPrise() {
        if (resultMap != null && resultMap.isVote == false) {
            showLoadingDialog("点赞中");

            Request008 request = new Request008();
            request.msgId = "APP017";
            request.activityId = activityId;
            request.userId = userId;

            String json = GsonUtils.toJson(request);
            LogUtil.i("点赞 请求:" + json);
            RequestCall call = MyHttpUtils.post(false, this, Servers.server_network, json, new MyHttpUtils.RequestCallback() {

                @Override
                public void success(String json) {
                    dismissLoadingDialog();
                    LogUtil.e("点赞响应:" + json);
                    if (json != null) {
                        final BaseResponse resp = GsonUtils.fromJson(json, BaseResponse.class);
                        if (resp != null) {
                            if (resp.code == 0) {
                                resultMap.isVote = true;
                                txCountCollect.setText(String.valueOf(resultMap.activityInfo.votecount + 1));
                                imgCountCollect.setImageResource(R.drawable.dianzan_selected);
                            } else {
                                showToast(resp.message);
                            }
                        }
                    }
                }
            });
            list.add(call);
        }
    }

    // 点击监听
    private View.OnClickListener onClickListenner = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.lay_collect:
                requestPrise();
                break;
            case R.id.lay_host_call:
                // ACTION_CALL dials at once without the dialer confirmation when the CALL_PHONE
                // permission is granted, else the dialer opens with the number (ACTION_DIAL).
                Intent intentCall = IntentUtil.callIntent(ActivityDetailInfoNewActivity.this, resultMap.activityInfo.mobile);
                startActivity(intentCall);
                break;
            case R.id.lay_host_chat:
                // ACTION_SENDTO with an smsto: URI opens a messaging app addressed to that number,
                // with no message body.
                Uri smsToUri = Uri.parse("smsto:" + resultMap.activityInfo.mobile);
                Intent intentChat = new Intent(Intent.ACTION_SENDTO, smsToUri);
                startActivity(intentChat);
                break;
            default:
                break;
            }

        }
    };

    /**
     * Leaves the activity with APP019. On success isJoin becomes false and types 1 to 5 may join
     * again (isCan true). The bottom bar is redrawn, and an entry built from the user's avatar and
     * id is passed to removeMember.
     */
    private void requestExitAct() {
        if (resultMap != null) {
            showLoadingDialog("退出中");

            Request008 request = new Request008();
            request.msgId = "APP019";
            request.activityId = activityId;
            request.userId = userId;

            String json = GsonUtils.toJson(request);
            RequestCall call = MyHttpUtils.post(false, this, Servers.server_network, json, new MyHttpUtils.RequestCallback() {

                @Override
                public void success(String json) {
                    dismissLoadingDialog();

                    if (json != null) {
                        final BaseResponse resp = GsonUtils.fromJson(json, BaseResponse.class);
                        if (resp != null) {
                            if (resp.code == 0) {
                                resultMap.isJoin = false;

                                int typeId = resultMap.activityInfo.typeid;
                                if (typeId == 1 || typeId == 2 || typeId == 3 || typeId == 4 || typeId == 5) {
                                    // 退出之后可以再次参与
                                    resultMap.isCan = true;
                                }
                                // Type 2 also rebuilds the menu, because its sign-up info entry
                                // exists only while the user is joined.
                                if (typeId == 2) {
                                    initMenu();
                                }
                                initBottom();
                                Response042.ObjList objList = new Response042.ObjList();
                                objList.txpic = MyApplication.getApplication().getUserInfo().getTxpic();
                                objList.id = MyApplication.getApplication().getUserId_2();
                                layActMember.removeMember(objList);
                            } else {
                                showToast(resp.message);
                            }
                        }
                    }

                }
            });
            list.add(call);
        }
    }

    /**
     * Main button, branching on typeid. Type 1 joins directly, 2 opens sign-up, and 3 opens
     * XianShangActivity2; each of these first asks for confirmation before leaving when already
     * joined. Type 4 opens voting, or the results once expired or joined. Type 5 always opens the
     * questionnaire, 6 starts the exam, and 10 opens a web page. Any other type offers an app
     * update. Without a loaded detail the click is ignored.
     */
    private View.OnClickListener onJoinN1ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (resultMap != null) {
                int typeId = resultMap.activityInfo.typeid;
                if (typeId == 1) {
                    if (resultMap.isJoin) {
                        // 退出
                        showExitActDialog();
                    } else {
                        // 加入
                        requestJoinAct();
                    }

                } else if (typeId == 2) {
                    if (resultMap.isJoin) {
                        // 退出
                        showExitActDialog();
                    } else {
                        // 加入--报名
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("activityInfo", resultMap.activityInfo);
                        bundle.putSerializable("fieldList", (Serializable) resultMap.fieldList);
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        intent.setClass(ActivityDetailInfoNewActivity.this, SignUpActivity.class);
                        startActivity(intent);
                    }

                } else if (typeId == 3) {
                    if (resultMap.isJoin) {
                        // 退出
                        showExitActDialog();
                    } else {
                        // 加入
                        Bundle bundle = new Bundle();
                        bundle.putString("activityId", String.valueOf(resultMap.activityInfo.id));
                        // imagecount is only put when it is positive, so for zero the receiving
                        // screen finds no such key.
                        if (resultMap.activityInfo.imagecount > 0) {
                            bundle.putInt("imagecount", resultMap.activityInfo.imagecount);
                        }
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        intent.setClass(ActivityDetailInfoNewActivity.this, XianShangActivity2.class);
                        startActivity(intent);
                    }

                } else if (typeId == 4) {
                    // 投票
                    if (isExpira || resultMap.isJoin) {
                        // 查看投票结果
                        Bundle bundle = new Bundle();
                        // Expired or already joined leads to the result screen. "from" true marks
                        // that this screen opened it, and "success" is false on every path through
                        // this branch.
                        bundle.putBoolean("success", false);
                        bundle.putString("activityId", String.valueOf(resultMap.activityInfo.id));
                        bundle.putString("name", resultMap.activityInfo.name);
                        bundle.putString("digest", resultMap.activityInfo.digest);
                        // true表示从活动详情跳转
                        bundle.putBoolean("from", true);
                        bundle.putString("selectcount", resultMap.activityInfo.selectcount);
                        if (resultMap.isJoin) {
                            bundle.putBoolean("success", false);
                        }
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        intent.setClass(ActivityDetailInfoNewActivity.this, TouPiaoResultActivity.class);
                        startActivity(intent);
                    } else {
                        // topictype 1 opens TouPiaoActivity and 2 opens TouPiaoByWenZiActivity.
                        // Any other value starts nothing, so the click has no effect.
                        Class<?> clz = null;
                        if (resultMap.activityInfo.topictype == 1) {
                            clz = TouPiaoActivity.class;
                        } else if (resultMap.activityInfo.topictype == 2) {
                            clz = TouPiaoByWenZiActivity.class;
                        }

                        if (clz != null) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("list", (Serializable) resultMap.topicList);
                            bundle.putSerializable("digest", resultMap.activityInfo.digest);
                            bundle.putSerializable("urlType", resultMap.activityInfo.urltype);
                            bundle.putString("selectcount", String.valueOf(resultMap.activityInfo.selectcount));
                            bundle.putString("activityId", String.valueOf(resultMap.activityInfo.id));
                            bundle.putString("name", resultMap.activityInfo.name);
                            bundle.putInt("selectMinCount",resultMap.activityInfo.selectmincount);
                            Intent intent = new Intent();
                            intent.putExtras(bundle);
                            intent.setClass(ActivityDetailInfoNewActivity.this, clz);
                            startActivity(intent);
                        }

                    }
                } else if (typeId == 5) {
                    // 加入--问卷
                    Bundle bundle = new Bundle();
                    // The questionnaire gets the name, topic list, selectcount, id and lotteryUrl,
                    // whether or not the user has already joined.
                    bundle.putString("name", resultMap.activityInfo.name);
                    bundle.putSerializable("list", (Serializable) resultMap.topicList);
                    bundle.putString("selectcount", String.valueOf(resultMap.activityInfo.selectcount));
                    bundle.putString("activityId", String.valueOf(resultMap.activityInfo.id));
                    bundle.putString("lotteryUrl", resultMap.lotteryUrl);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(ActivityDetailInfoNewActivity.this, WenJuanActivity.class);
                    startActivity(intent);

                } else if (typeId == 6) {
                    // 加入--考试
                    Intent intent = new Intent(ActivityDetailInfoNewActivity.this, ExamActivity.class);
                    intent.putExtra("activityId", activityId);
                    intent.putExtra("userId", userId);
                    intent.putExtra("department", department);
                    intent.putExtra("isRadomExam", mIsRadomExam);
                    intent.putExtra("selectcount", resultMap.activityInfo.selectcount);
                    // examtime is sent as an int. An empty value or "0" gives 0, otherwise the
                    // text is parsed, so "45" gives 45. A non-numeric value throws
                    // NumberFormatException.
                    intent.putExtra("examtime", !TextUtils.isEmpty(resultMap.activityInfo.examtime) && !resultMap.activityInfo.examtime.equals("0") ? Integer.parseInt(resultMap.activityInfo.examtime) : 0);
                    startActivity(intent);
                } else if (typeId == 10){
                    // 中秋活动页面
                    String url = Servers.SERVER_HOST + "/zhongqiu/index.html"+ "?uid=" + MyApplication.getApplication().getUserId_2() + "&token=" + MyApplication.getApplication().getUserToken()
                            + "&activityId=" + activityId + "&isExpira=" + (isExpira ? "1" : "0");
                    // The URL built just above carries the user id, token, activity id and
                    // isExpira as 1 or 0 in its query. It opens in LoveStudyActivity with isGet
                    // false, for request code 1234. onActivityResult reloads the detail when that
                    // page returns result code 1234.
                    Intent intent = new Intent(context, LoveStudyActivity.class);
                    intent.putExtra("params", url);
                    intent.putExtra("isGet", false);
                    startActivityForResult(intent, 1234);
                } else {
                    // Unknown types get a confirm dialog. Only the confirm button dismisses it and
                    // calls UpdateChecker.checkAndUpdate.
                    final CommonDialog dialog = new CommonDialog(context);
                    dialog.setContentText("当前版本过低，升级后即可参与活动。是否现在升级？").setCancelText("暂不升级").setComfirmText("我要升级").setComfirmClick(new View.OnClickListener() {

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
     * First button of the two-button row. For type 6 it starts a new exam attempt with the same
     * extras as the first start. For type 4 it opens a new vote screen chosen by topictype, as
     * onJoinN1ClickListener does. Other types do nothing.
     */
    private View.OnClickListener onJoin61ClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (resultMap != null) {
                int typeId = resultMap.activityInfo.typeid;
                switch (typeId) {
                case 6:
                    // 考试--再次考试
                    Intent intent = new Intent(ActivityDetailInfoNewActivity.this, ExamActivity.class);
                    intent.putExtra("activityId", activityId);
                    intent.putExtra("userId", userId);
                    intent.putExtra("department", department);
                    intent.putExtra("isRadomExam",mIsRadomExam);
                    intent.putExtra("examtime",!TextUtils.isEmpty(resultMap.activityInfo.examtime)&& !resultMap.activityInfo.examtime.equals("0")?Integer.parseInt(resultMap.activityInfo.examtime):0);
                    intent.putExtra("selectcount", resultMap.activityInfo.selectcount);
                    startActivity(intent);
                    break;

                case 4:
                    Class<?> clz = null;
                    if (resultMap.activityInfo.topictype == 1) {
                        clz = TouPiaoActivity.class;
                    } else if (resultMap.activityInfo.topictype == 2) {
                        clz = TouPiaoByWenZiActivity.class;
                    }

                    if (clz != null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("selectMinCount",resultMap.activityInfo.selectmincount);
                        bundle.putSerializable("urlType", resultMap.activityInfo.urltype);
                        bundle.putSerializable("list", (Serializable) resultMap.topicList);
                        bundle.putString("selectcount", String.valueOf(resultMap.activityInfo.selectcount));
                        bundle.putString("activityId", String.valueOf(resultMap.activityInfo.id));
                        bundle.putString("name", resultMap.activityInfo.name);
                        Intent intent2 = new Intent();
                        intent2.putExtras(bundle);
                        intent2.setClass(ActivityDetailInfoNewActivity.this, clz);
                        startActivity(intent2);
                    }
                    break;
                }
            }
        }
    };
    /**
     * Second button of the two-button row. Type 6 opens ExamResultActivity with the activity, user
     * and department. Type 4 opens TouPiaoResultActivity with the same extras as the expired or
     * joined vote path.
     */
    private View.OnClickListener onJoin62ClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (resultMap != null) {
                int typeId = resultMap.activityInfo.typeid;
                switch (typeId) {
                case 6:
                    // 考试--查看详情
                    Intent intent = new Intent(ActivityDetailInfoNewActivity.this, ExamResultActivity.class);
                    intent.putExtra("activityId", activityId);
                    intent.putExtra("userId", userId);
                    intent.putExtra("department", department);
                    startActivity(intent);
                    break;
                case 4:
                    // 查看投票结果
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("success", false);
                    bundle.putString("activityId", String.valueOf(resultMap.activityInfo.id));
                    bundle.putString("name", resultMap.activityInfo.name);
                    bundle.putString("selectcount", resultMap.activityInfo.selectcount);
                    bundle.putString("digest", resultMap.activityInfo.digest);
                    // true表示从活动详情跳转
                    bundle.putBoolean("from", true);
                    if (resultMap.isJoin) {
                        bundle.putBoolean("success", false);
                    }
                    Intent intent2 = new Intent();
                    intent2.putExtras(bundle);
                    intent2.setClass(ActivityDetailInfoNewActivity.this, TouPiaoResultActivity.class);
                    startActivity(intent2);
                    break;
                }
            }
        }
    };

    /**
     * Joins with APP018. On success isJoin is set and types 1 to 5 lose isCan, so initBottom falls
     * into its not-joinable branch. For example, for type 1, not expired and status not 2, that
     * branch shows an enabled "退出活动". An entry built from the user's avatar and id is then passed
     * to the member strip's addMember.
     */
    private void requestJoinAct() {
        if (resultMap != null) {
            showLoadingDialog("参加中");

            Request008 request = new Request008();
            request.msgId = "APP018";
            request.activityId = activityId;
            request.userId = userId;

            String json = GsonUtils.toJson(request);
            RequestCall call = MyHttpUtils.post(false, this, Servers.server_network, json, new MyHttpUtils.RequestCallback() {

                @Override
                public void success(String json) {
                    dismissLoadingDialog();

                    if (json != null) {
                        final BaseResponse resp = GsonUtils.fromJson(json, BaseResponse.class);
                        if (resp != null) {
                            if (resp.code == 0) {
                                resultMap.isJoin = true;
                                int typeId = resultMap.activityInfo.typeid;
                                if (typeId == 1 || typeId == 2 || typeId == 3 || typeId == 4 || typeId == 5) {
                                    resultMap.isCan = false;
                                }
                                // 刷新界面
                                initBottom();
                                Response042.ObjList objList = new Response042.ObjList();
                                objList.txpic = MyApplication.getApplication().getUserInfo().getTxpic();
                                objList.id = MyApplication.getApplication().getUserId_2();
                                layActMember.addMember(objList);
                            } else {
                                showToast(resp.message);
                            }
                        }
                    }
                }
            });
            list.add(call);
        }
    }

    /**
     * Centred confirm dialog warning that leaving costs experience points. Both buttons dismiss it
     * first, and only the confirm button then calls requestExitAct.
     */
    private void showExitActDialog() {
        final Dialog dialog = DialogUtil.getMenuDialog(ActivityDetailInfoNewActivity.this, LayoutInflater.from(ActivityDetailInfoNewActivity.this).inflate(R.layout.dialog_confirm_style_blue_update, null), Gravity.CENTER);
        TextView titleView = (TextView) dialog.findViewById(R.id.tx_title);
        TextView msgView = (TextView) dialog.findViewById(R.id.tx_msg);
        Button btnYes = (Button) dialog.findViewById(R.id.btn_confirm);
        btnYes.setText("确认");
        Button btnNo = (Button) dialog.findViewById(R.id.btn_cancel);

        titleView.setText("提示");
        msgView.setText("退出活动会扣除经验值，还要继续吗?");

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                requestExitAct();
            }
        });
        dialog.show();
    }

    /**
     * Fills the screen from resultMap, which must be non-null here. The header image is the first
     * title image resolved by ResServer, loaded centre-cropped with a placeholder and source disk
     * caching. With no title images the view keeps its layout default. The method ends with
     * initBottom and initMenu so the buttons and menus follow the loaded flags.
     */
    private void initMyData() {
        layActTitleWrapper.setVisibility(View.VISIBLE);

        // ============================Logo相关
        if (resultMap.titleImage != null && resultMap.titleImage.size() > 0) {

            String serverPicAbsUlr = ResServer.getAbsResUrl(resultMap.titleImage.get(0));
            Glide.with(ActivityDetailInfoNewActivity.this).load(serverPicAbsUlr).centerCrop().placeholder(R.drawable.default_banner).crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imgLogo);
        }

        txActTitle.setText(resultMap.activityInfo.name);
        // The header vote icon and count show isVote and votecount as loaded. requestPrise changes
        // them after a successful vote.
        imgCountCollect.setImageResource(resultMap.isVote ? R.drawable.dianzan_selected : R.drawable.dianzan_default);
        txCountCollect.setText(String.valueOf(resultMap.activityInfo.votecount));

        // ----------- Bottom----------------------------
        layBottomBtnWrapper.setVisibility(View.VISIBLE);

        // -----活动信息----------------------------
        boolean hasActInfo = !TextUtils.isEmpty(resultMap.activityInfo.begintime);
        // The activity info section appears only when a begin time exists, but its content is set
        // whether or not the section is visible.
        layActInfoWrapper.setVisibility(hasActInfo ? View.VISIBLE : View.GONE);
        layActInfoContent.setData(resultMap.activityInfo.address, resultMap.activityInfo.activityimage, resultMap.activityInfo.begintime, resultMap.activityInfo.endtime, resultMap.activityInfo.applybegin, resultMap.activityInfo.applyend, resultMap.activityInfo.content);

        // At least one related news item makes the section visible, and the list is handed over in
        // both cases.
        boolean hasActRelevantInformation = resultMap.newsList != null && resultMap.newsList.size() >= 1;
        layActRelevantInformationWrapper.setVisibility(hasActRelevantInformation ? View.VISIBLE : View.GONE);
        layActRelevantInformation.setData(resultMap.newsList);

        layActCommentWrapper.setVisibility(resultMap.activityInfo.iscomment ? View.VISIBLE : View.GONE);

        initBottom();
        initMenu();
    }

    /**
     * Sets the bottom buttons from typeid, isExpira, isCan, isJoin and status, where status 2
     * means cancelled. It is called again after join, exit and onNewIntent so the buttons follow
     * the changed flags.
     */
    private void initBottom() {
        if (resultMap != null) {
            int typeId = resultMap.activityInfo.typeid;
            if (typeId == 1 || typeId == 2 || typeId == 3 || typeId == 5) {
                layBottomTypeNormal.setVisibility(View.VISIBLE);
                layBottomType6.setVisibility(View.GONE);
                // The button is enabled only while the activity is not expired, still joinable and
                // not cancelled. Joined type 5 then shows a disabled "已参加", any other joined type
                // shows "退出活动", and an unjoined user sees "我要参加".
                if (!isExpira && resultMap.isCan && resultMap.activityInfo.status != 2) {
                    btnBottomJoin.setEnabled(true);
                    if (resultMap.isJoin) {
                        if (typeId == 4) {
                            // 投票
                            btnBottomJoin.setText("已投票");
                        } else if(typeId == 5){
                            // 问卷
                            btnBottomJoin.setEnabled(false);
                            btnBottomJoin.setText("已参加");
                        }else {
                            btnBottomJoin.setText("退出活动");
                        }
                    } else {
                        btnBottomJoin.setText("我要参加");
                    }
                } else {
                    // 活动状态 2：取消
                    btnBottomJoin.setEnabled(false);
                    if (resultMap.activityInfo.status == 2) {
                        btnBottomJoin.setText("已取消");
                    } else if (isExpira) {
                        if (typeId == 4) {
                            btnBottomJoin.setEnabled(true);
                            btnBottomJoin.setText("已结束");
                        } else {
                            btnBottomJoin.setText(resultMap.reason);
                        }

                    } else {
                        if (!resultMap.isJoin) {
                            btnBottomJoin.setText(resultMap.reason);
                        } else {
                            if (typeId == 1 || typeId == 2 || typeId == 3) {
                                btnBottomJoin.setEnabled(true);
                                btnBottomJoin.setText("退出活动");
                            } else if (typeId == 5) {
                                btnBottomJoin.setText("已参加");
                            }

                        }
                    }
                }

                // 投票
            } else if (typeId == 4) {
                // A joined vote uses the two-button row. The results button is always labelled,
                // and the vote-again button shows the server's btnName when there is one.
                if (resultMap.isJoin) {
                    layBottomTypeNormal.setVisibility(View.GONE);
                    layBottomType6.setVisibility(View.VISIBLE);
                    // btnName is shown only when it is non-empty and not the text "null". The
                    // button is disabled when voting again is not allowed.
                    if (!TextUtils.isEmpty(resultMap.btnName) && !"null".equals(resultMap.btnName)) {
                        btnJoinAgain.setVisibility(View.VISIBLE);
                        btnJoinAgain.setText(resultMap.btnName);
                        if (!resultMap.isCan) {
                            btnJoinAgain.setEnabled(false);
                        }
                    } else {
                        btnJoinAgain.setVisibility(View.GONE);
                    }
                    btnLookAnswered.setText("查看投票结果");
                } else {
                    layBottomTypeNormal.setVisibility(View.VISIBLE);
                    layBottomType6.setVisibility(View.GONE);

                    // Not joined: the button starts disabled and is enabled only in the last case,
                    // which is neither expired, blocked nor cancelled.
                    btnBottomJoin.setEnabled(false);
                    if (isExpira) {
                        btnBottomJoin.setText(resultMap.reason);
                    } else if (!resultMap.isCan) {
                        // A user who may not vote and has not joined gets the two-button row with
                        // only the results button.
                        layBottomTypeNormal.setVisibility(View.GONE);
                        layBottomType6.setVisibility(View.VISIBLE);
                        btnJoinAgain.setVisibility(View.GONE);
                        btnLookAnswered.setText("查看投票结果");
                    } else if (resultMap.activityInfo.status == 2) {
                        btnBottomJoin.setText("活动已取消");
                    } else {
                        btnBottomJoin.setEnabled(true);
                        btnBottomJoin.setText("我要参加");
                    }
                }

                // 参加考试
            } else if (typeId == 6) {
                // For exams, retake shows only when the activity is not expired, still allowed and
                // not cancelled, selectcount is not "0", and joincount < selectcount. Example:
                // selectcount 3 with joincount 2 shows it, and after one more attempt joincount 3
                // hides it.
                if (resultMap.isJoin) {
                    layBottomTypeNormal.setVisibility(View.GONE);
                    layBottomType6.setVisibility(View.VISIBLE);
                    // 考试retake
                    if (!isExpira && resultMap.isCan && resultMap.activityInfo.status != 2 && !"0".equals(resultMap.activityInfo.selectcount)) {
                        if (joincount<selectcount) {
                            btnJoinAgain.setVisibility(View.VISIBLE);
                        }else {
                            btnJoinAgain.setVisibility(View.GONE);
                        }

                    } else {
                        btnJoinAgain.setVisibility(View.GONE);
                    }
                } else {
                    layBottomTypeNormal.setVisibility(View.VISIBLE);
                    layBottomType6.setVisibility(View.GONE);

                    // Not joined: the button starts disabled. An expired or blocked user sees the
                    // server's reason, a cancelled activity shows "活动已取消", and otherwise the
                    // button is enabled as "我要参加".
                    btnBottomJoin.setEnabled(false);
                    if (isExpira) {
                        btnBottomJoin.setText(resultMap.reason);

                    } else {
                        if (!resultMap.isCan) {
                            btnBottomJoin.setText(resultMap.reason);
                        } else {
                            if (resultMap.activityInfo.status == 2) {
                                btnBottomJoin.setText("活动已取消");
                            } else {
                                btnBottomJoin.setEnabled(true);
                                btnBottomJoin.setText("我要参加");
                            }


                        }
                    }
                }

            } else if (typeId == 10) {
                // 中秋节转盘的类型为10
                layBottomTypeNormal.setVisibility(View.VISIBLE);
                // For type 10 the button stays enabled once joined, even after expiry, and leads
                // to the web page through onJoinN1ClickListener. An unjoined user sees "活动已结束"
                // once the activity has expired.
                layBottomType6.setVisibility(View.GONE);
                btnBottomJoin.setEnabled(false);
                if (resultMap.activityInfo.status == 2) {
                    btnBottomJoin.setEnabled(false);
                    btnBottomJoin.setText("活动已取消");
                } else if (isExpira) {
                    if (resultMap.isJoin) {
                        btnBottomJoin.setEnabled(true);
                        btnBottomJoin.setText("查看登记信息");
                    }else {
                        btnBottomJoin.setText("活动已结束");
                    }

                } else {
                    if (resultMap.isJoin) {
                        btnBottomJoin.setEnabled(true);
                        btnBottomJoin.setText("查看登记信息");
                    } else {
                        btnBottomJoin.setEnabled(true);
                        btnBottomJoin.setText("我要登记");

                    }
                }
            } else {
                // Any other type shows an enabled update prompt, which onJoinN1ClickListener
                // answers with the upgrade dialog.
                layBottomTypeNormal.setVisibility(View.VISIBLE);
                // 未知类型，提示升级版本
                btnBottomJoin.setText("升级版本，参与该活动");
                btnBottomJoin.setEnabled(true);
            }
        }
    }

    private void initMenu() {
        // Returns while the detail or the inherited titleView is null.
        if (resultMap == null || titleView == null) {
            return;
        }

        // Clearing the right side first keeps repeated calls, after an exit for type 2 and in
        // onNewIntent, from stacking menu buttons.
        titleView.getLayRight().removeAllViewsInLayout();

        // Sharing from the toolbar initialises ShareSDK and then opens the MoreMenuUI sheet.
        newCommentToolBar.setOnShareListener(new NewCommentToolBar.OnShareListener() {
            @Override
            public void callback() {
                ShareSDK.initSDK(ActivityDetailInfoNewActivity.this);
                showShareDialog();

            }
        });

        newCommentToolBar.setFavorite(2, activityId, resultMap.activityInfo.name);

        isShare = resultMap.activityInfo.isshare;
        isInnerShare = resultMap.activityInfo.isinnershare;
        // 右上角菜单设置

        initMenuFun(resultMap.activityInfo.typeid, resultMap.isJoin);

        newCommentToolBar.setNewsId(activityId, 0);
        newCommentToolBar.setTargetType(targetType);
        // Comments and sharing are switched off on the toolbar when the activity disables them.
        // Nothing here switches them back on.
        if (resultMap.activityInfo.iscomment == false) {
            newCommentToolBar.setCommentNotEnable();
        }
        if (resultMap.activityInfo.isshare == false) {
            newCommentToolBar.setShareNotEnable();
        }
    }

    /** 右上角分享菜单 */
    private void initMenuShare(boolean isShare) {
        titleView.addRightDrawableMenu(this, R.drawable.ic_menu, 20, 20, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareSDK.initSDK(ActivityDetailInfoNewActivity.this);
                showShareDialog();
            }
        });

    }

    @SuppressLint("CutPasteId")
    private void initMenuFun(int typeId, boolean isJoin) {
        // Builds the right-side popup for types 5, 6 and 2. Types 5 and 6 reuse one layout with
        // two text items whose tags hold the statistics screen class that onPopActClickListener
        // opens. Type 2 gets a sign-up info item only when joined. In every other case popMenuView
        // stays null and no menu button is added.
        View popMenuView = null;
        switch (typeId) {
        case 5:
            View viewMenu5 = LayoutInflater.from(this).inflate(R.layout.pop_activity_detail_menu, null);
            // 问卷统计图
            TextView viewTx51 = (TextView) viewMenu5.findViewById(R.id.tx_pop_menu_1);
            viewTx51.setTag(ParticipantsRate2Actvity.class);
            viewTx51.setText("问卷统计");
            viewTx51.setOnClickListener(onPopActClickListener);

            TextView viewTx52 = (TextView) viewMenu5.findViewById(R.id.tx_pop_menu_2);
            viewTx52.setTag(ParticipantsRateActvity.class);
            viewTx52.setText("活动参与率");
            viewTx52.setOnClickListener(onPopActClickListener);
            popMenuView = viewMenu5;
            break;
        case 2:
            View viewMenu2 = null;
            if (isJoin) {
                viewMenu2 = LayoutInflater.from(this).inflate(R.layout.pop_activity_detail_menu_2, null);

                View viewMenu21 = viewMenu2.findViewById(R.id.my_mybox_item_mac);
                viewMenu21.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ActivityDetailInfoNewActivity.this, SignUpInfoActivity.class);
                        intent.putExtra("activityInfo", resultMap.activityInfo);
                        intent.putExtra("fieldList", (Serializable) resultMap.fieldList);
                        startActivity(intent);
                        // Opens the user's sign-up info with the activity info and field list,
                        // then closes the popup.
                        popRightMenu.dismiss();
                    }
                });
            }
            popMenuView = viewMenu2;
            break;

        case 6:
            View viewMenu6 = LayoutInflater.from(this).inflate(R.layout.pop_activity_detail_menu, null);
            // 部门平均分参与率
            TextView viewTx61 = (TextView) viewMenu6.findViewById(R.id.tx_pop_menu_1);
            viewTx61.setTag(ParticipantsRate3Actvity.class);
            viewTx61.setText("部门平均分");
            viewTx61.setOnClickListener(onPopActClickListener);

            TextView viewTx62 = (TextView) viewMenu6.findViewById(R.id.tx_pop_menu_2);
            viewTx62.setText("活动参与率");
            viewTx62.setTag(ParticipantsRate4Actvity.class);
            viewTx62.setOnClickListener(onPopActClickListener);

            popMenuView = viewMenu6;
            break;
        default:
            break;
        }

        // -------------初始化pop menu------------------
        if (popMenuView != null) {
            // The menu button is a black ActionView, 42 dp square with 8 dp padding, that starts
            // with the drawer icon.
            viewAction = new ActionView(this);
            int widthHeight = BaseUtils.dip(this, 42);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(widthHeight, widthHeight);
            layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            viewAction.setLayoutParams(layoutParams);
            int padding = BaseUtils.dip(this, 8);
            viewAction.setPadding(padding, padding, padding, padding);
            viewAction.setColor(0xFF000000);
            viewAction.setAction(drawerAction);
            viewAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening swaps to the close icon, drops the popup below the button, and dims
                    // the window by setting FLAG_DIM_BEHIND and alpha 0.7.
                    viewAction.setAction(closeAction, 1);
                    popRightMenu.showAsDropDown(viewAction);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 0.7f;
                    getWindow().setAttributes(lp);
                }
            });
            // The transparent background together with outside touch lets a tap outside close the
            // popup, which then runs the dismiss listener.
            popRightMenu = new PopupWindow(popMenuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popRightMenu.setBackgroundDrawable(new ColorDrawable(0x00000000));
            popRightMenu.setOutsideTouchable(true);
            popRightMenu.setAnimationStyle(R.style.Animation_PopupWindow_RightTopMenu);
            popRightMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // On dismiss the drawer icon returns and the button ignores clicks for 200 ms.
                    // After that delay the dim flag is cleared and the window alpha goes back to
                    // 1.
                    viewAction.setAction(drawerAction, 1);
                    viewAction.setClickable(false);
                    viewAction.postDelayed(new Runnable() {
                        public void run() {
                            if (viewAction != null) {
                                viewAction.setClickable(true);
                            }

                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                            WindowManager.LayoutParams lp = getWindow().getAttributes();
                            lp.alpha = 1f;
                            getWindow().setAttributes(lp);
                        }
                    }, 200);

                }
            });
            // The menu button goes into the title bar's right side, which initMenu cleared
            // beforehand.
            titleView.addRightMenuWidthOriginal(viewAction);
        }
    }

    private View.OnClickListener onPopActClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Reads the target screen class from the item's tag, set in initMenuFun, and opens it
            // with the activity, user and department before closing the popup.
            Class<?> clz = (Class<?>) v.getTag();
            Intent intent = new Intent(ActivityDetailInfoNewActivity.this, clz);
            intent.putExtra("activityId", activityId);
            intent.putExtra("userId", userId);
            intent.putExtra("department", department);
            startActivity(intent);
            popRightMenu.dismiss();

        }
    };

    // --回调监听--

    @Override
    public void onViewCallback(int action, Object... cbObjs) {
        // Child layouts report actions here with positional arguments. Both comment actions open
        // CommentListActivity through startComment. For related information, slots 0 to 3 hold the
        // news id, the atlas flag, the category id and the type.
        super.onViewCallback(action, cbObjs);
        switch (action) {
        case LAY_COMMENT_DEBRIS_LOAD_MORE:
            startComment(action);
            break;

        case LAY_COMMENT_DEBRIS_MAKE_NEW:
            startComment(action);
            break;

        case LAY_RELEVANT_INFORMATION_DETAIL:
            // Slot 3 is unboxed to int, so it must hold an Integer. Type 4 opens ZhuanTiActivity
            // with only the news id, and every other type opens InfoDetailsActivity with all four
            // values.
            int type = (int) cbObjs[3];
            if (type == 4) {
                Bundle bundle = new Bundle();
                bundle.putString("newsId", (String) cbObjs[0]);
                IntentUtil.goToActivity(context, ZhuanTiActivity.class, bundle);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("newsId", (String) cbObjs[0]);
                bundle.putBoolean("isAtlas", (Boolean) cbObjs[1]);
                bundle.putString("categoryid", (String) cbObjs[2]);
                bundle.putInt("type", (Integer) cbObjs[3]);
                Intent intent = new Intent(ActivityDetailInfoNewActivity.this, InfoDetailsActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
            break;

        case LAY_RELEVANT_INFORMATION_PICTURES:
            // Pictures pass the news id and a position, and PhotoActivity222 opens with sharing
            // switched on.
            Bundle bundles = new Bundle();
            bundles.putString("newsId", (String) cbObjs[0]);
            bundles.putInt("position", (int) cbObjs[1]);
            bundles.putBoolean("share", true);

            Intent intent3 = new Intent(ActivityDetailInfoNewActivity.this, PhotoActivity222.class);
            intent3.putExtras(bundles);
            startActivity(intent3);
            break;
        case LAY_MEMBER_QUERY_DETAIL_INFO:
            // 查看所有参与人员
            if (resultMap != null && !resultMap.activityInfo.isshowpeople) {
                return;
            }
            Bundle bundleP = new Bundle();
            bundleP.putString("activityId", activityId);
            Intent intentP = new Intent(ActivityDetailInfoNewActivity.this, resultMap.activityInfo.typeid == 6 ? RankActivity.class : ParticipantsActvity.class);
            intentP.putExtras(bundleP);
            startActivity(intentP);
            break;
        case LAY_ACTIVITY_DETAIL_MAP:
            showMapInfo();
            break;
        default:
            break;
        }
    }

    /**
     * Opens CommentListActivity for this target. isNick is only put when true, and showCommentArea
     * only when the action value is 102.
     */
    private void startComment(int action) {
        Bundle bundle = new Bundle();
        bundle.putString("targetId", activityId);
        bundle.putString("targetType", targetType);
        bundle.putString("userId", userId);
        if (resultMap != null && resultMap.activityInfo != null) {
            if (resultMap.activityInfo.isnick) {
                bundle.putBoolean("isNick", resultMap.activityInfo.isnick);
            }
        }
        if (action == 102) {
            bundle.putBoolean("showCommentArea", true);
        }
        Intent intent = new Intent(ActivityDetailInfoNewActivity.this, CommentListActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Builds the sheet once and reapplies the share flags on every open, so values set in initMenu
     * apply the next time it opens.
     */
    private void showShareDialog() {
        if (moreOperUI == null) {
            moreOperUI = new MoreMenuUI(this, false, onShareClickListener);
        }
        moreOperUI.setHideFavorite(true);
        moreOperUI.setShowShare(isShare);
        moreOperUI.setInnerShare(isInnerShare);
        moreOperUI.show();
    }

    /**
     * Handles the share sheet's items. Offline, it shows a toast and closes the sheet. Without a
     * title image it returns and leaves the sheet open. Otherwise it builds one ShareModel holding
     * the in-app model (target type 2, activity id, type id, first title image, name and digest)
     * and the external title, text, image and activity share URL. ResServer.getAbsResUrl gets
     * !isCompany as its flag.
     */
    private View.OnClickListener onShareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!NetUtils.hasNetwork(context)) {
                ToastUtil.showShort(context, R.string.net_error);
                moreOperUI.dismiss();
                return;
            }
            if(resultMap.titleImage == null || resultMap.titleImage.size() == 0) {
                return;
            }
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

            switch (v.getId()) {
            case R.id.lay_share_weixin:
                ShareUtil.weixin(shareModel, ActivityDetailInfoNewActivity.this);
                // 统计
                StatHelper.addInfoShare(activityId, StatConstants.INFO_TYPE_HUODONG, StatConstants.SHATE_TYPE_WX);
                break;
            case R.id.lay_share_wenxin_pyq:
                ShareUtil.WechatMoments(shareModel, ActivityDetailInfoNewActivity.this);
                // 统计
                StatHelper.addInfoShare(activityId, StatConstants.INFO_TYPE_HUODONG, StatConstants.SHATE_TYPE_WX_FRIENT);
                break;
            case R.id.lay_share_qq:
                ShareUtil.qq(shareModel, ActivityDetailInfoNewActivity.this);
                // 统计
                StatHelper.addInfoShare(activityId, StatConstants.INFO_TYPE_HUODONG, 1);
                break;
            case R.id.lay_share_quanzi:
                RedirectHelper.intoRedirectForResult(ActivityDetailInfoNewActivity.this, shareModel, RedirectHelper.SHARE_REQUEST_CODE);
                // 统计
                StatHelper.addInfoShare(activityId, StatConstants.INFO_TYPE_HUODONG, StatConstants.SHATE_TYPE_CHAT);
                break;
            case R.id.lay_favorite:
                showLoadingDialog();
                // A successful favorite stores the returned id, which the delete action then
                // sends.
                FavoriteHelper.setFavorite(2, activityId, resultMap.activityInfo.name, new FavoriteHelper.FavoriteCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        dismissLoadingDialog();
                        FavoriteHelper.showFavoriteSuccess(ActivityDetailInfoNewActivity.this);
                        // 保存收藏id，用于取消收藏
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
                // Deleting sends the stored favId and clears it on success.
                FavoriteHelper.deleteFavorite(false, ActivityDetailInfoNewActivity.this, true, favId, new FavoriteHelper.FavoriteCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        dismissLoadingDialog();
                        ToastUtil.showShort(ActivityDetailInfoNewActivity.this, "收藏取消成功");
                        favId = null;
                    }

                    @Override
                    public void onFailed() {
                        dismissLoadingDialog();
                    }
                });
                break;
            }
            // Every item closes the sheet right away, even while a favorite request is still
            // running.
            moreOperUI.dismiss();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RedirectHelper sees every result first. Only request code and result code both equal to
        // 1234, used by the type 10 web page, trigger a detail reload.
        RedirectHelper.handleRedirectResult(this, requestCode, resultCode, data);

        if(requestCode == 1234 && resultCode == 1234) {
            requestDetailInfo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending comment refresh and cancels every tracked request, so no callback
        // starts new work on a dead screen.
        handler.removeCallbacksAndMessages(null);
        for (RequestCall requestCall : list) {
            if (requestCall != null) {
                requestCall.cancel();
            }

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Handles the screen being reopened with an intent carrying "success" and "change" flags.
        // Without loaded data the screen closes. Votes always reload the detail. "change" true
        // leaves everything as it is. The new intent is not passed to setIntent, so getIntent
        // still returns the first one.
        if (resultMap == null) {
            finish();
        } else {
            int typeId = resultMap.activityInfo.typeid;
            if(typeId == 4) {
                requestDetailInfo();
                return;
            }

            boolean success = false;
            boolean change = false;

            if (intent.getExtras() != null) {
                success = intent.getExtras().getBoolean("success");
                change = intent.getExtras().getBoolean("change");
            }

            if (change) {
                return;
            }

            // A successful return marks the user as joined, then the bottom bar and the menu are
            // redrawn.
            if (success) {
                if (resultMap != null) {
                    resultMap.isJoin = true;
                }
            }

            initBottom();
            initMenu();

            if (success && resultMap != null && resultMap.isJoin) {
                // Counts the attempt and adds the user's id, avatar and name to the member strip.
                joincount += 1;
                Response042.ObjList objList = new Response042.ObjList();
                objList.id = MyApplication.getApplication().getUserId_2();
                objList.txpic = MyApplication.getApplication().getUserInfo().getTxpic();
                objList.name = MyApplication.getApplication().getUserInfo().getName();
                layActMember.addMember(objList);
                // initBottom ran above before joincount rose, so this second call uses the new
                // count. Example: selectcount 3 and joincount going from 2 to 3 makes 3 >= 3 true,
                // so the call runs and hides the retake button.
                if (selectcount >= joincount) {
                    initBottom();
                }
            }
        }
    }

    private void showMapInfo() {
        // Shows the overlay and loads the activity image into it, with a placeholder and source
        // disk caching.
        layMapShow.setVisibility(View.VISIBLE);

        Glide.with(this).load(ResServer.getAbsResUrl(resultMap.activityInfo.activityimage)).placeholder(R.drawable.default_zixun).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade()
                .into(imgMapShow);
    }

    @Override
    public void onLoadEmptyViewListener() {
        // With network it reloads the detail and posts the comment refresh after 100 ms. If
        // resultMap is still null at that point the refresh does nothing, but the detail callback
        // requests comments itself.
        if (NetUtils.hasNetwork(this)) {
            requestDetailInfo();
            handler.postDelayed(runResumeRequestCommentList, 100);
        } else {
            ToastUtil.showShort(this, R.string.net_error);
        }
    }

    /**
     * Shares straight into the in-app chat without the sheet. It builds the same ShareModel as the
     * sheet's chat option and records the same statistic. Offline it shows a toast and closes any
     * open sheet, and with no title image it returns without sharing.
     */
    private void shareCircle() {
        if(!NetUtils.hasNetwork(context)) {
            ToastUtil.showShort(context, R.string.net_error);
            if (moreOperUI != null) {
                moreOperUI.dismiss();
            }
            return;
        }
        if(resultMap == null || resultMap.titleImage == null || resultMap.titleImage.size() == 0) {
            return;
        }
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
        RedirectHelper.intoRedirectForResult(ActivityDetailInfoNewActivity.this, shareModel, RedirectHelper.SHARE_REQUEST_CODE);
        // 统计
        StatHelper.addInfoShare(activityId, StatConstants.INFO_TYPE_HUODONG, StatConstants.SHATE_TYPE_CHAT);

    }
}
