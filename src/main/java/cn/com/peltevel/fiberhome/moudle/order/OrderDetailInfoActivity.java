/*
 * Shows one meal-ordering activity. initView wires the views and a router for links in the detail
 * HTML, initData fetches the detail, and the detail callback fills the screen and the share and
 * favorite toolbar, then requests a three-item comment preview. The resultMap field holds the
 * loaded detail and is read by voting, sharing, menu setup and comment loading, so those paths
 * either return early or can only be reached once it is set. The bottom button and the my-orders
 * view both open OrderActivity with a page URL built here, and hssOrder decides whether that URL
 * is in view mode; hssOrder is set from the detail or from a later intent carrying isCancel. Each
 * HTTP call started here is recorded in requestCallList so that onDestroy can cancel it.
 */
package cn.com.peltevel.fiberhome.moudle.order;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request008;
import cn.com.peltevel.fiberhome.http.request.Request040;
import cn.com.peltevel.fiberhome.http.request.Request216;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.http.response.Response040;
import cn.com.peltevel.fiberhome.http.response.Response216;
import cn.com.peltevel.fiberhome.im.redirect.RedirectHelper;
import cn.com.peltevel.fiberhome.model.ShareModel;
import cn.com.peltevel.fiberhome.moudle.activity.CommentListActivity;
import cn.com.peltevel.fiberhome.moudle.activity.detail.ActivityCommentLayout;
import cn.com.peltevel.fiberhome.moudle.activity.detail.ActivityDetailInfoActivity;
import cn.com.peltevel.fiberhome.moudle.magazine.MagazineDetailActivity;
import cn.com.peltevel.fiberhome.moudle.magazine.NewMagazineDetailActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.MoreMenuUI;
import cn.com.peltevel.fiberhome.moudle.mainpage.comment.NewCommentToolBar;
import cn.com.peltevel.fiberhome.moudle.mainpage.department.DepartmentActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.infodetail.InfoDetailsActivity;
import cn.com.peltevel.fiberhome.moudle.me.favorite.FavoriteHelper;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.moudle.statistic.StatConstants;
import cn.com.peltevel.fiberhome.moudle.statistic.StatHelper;
import cn.com.peltevel.fiberhome.moudle.zixun.OnlyAtlasActivity;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.NetUtils;
import cn.com.peltevel.fiberhome.util.ShareUtil;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.sharesdk.framework.ShareSDK;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tendcloud.tenddata.TCAgent;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 订餐详情界面
 */
public class OrderDetailInfoActivity extends BaseActivity implements View.OnClickListener {
    private String activityId;
    /**
     * Sent as the comment target type in comment requests, to the toolbar and to the comment list
     * screen, so all of them refer to the same kind of target.
     */
    private String targetType = "1";
    /**
     * Each request method appends its call here and nothing removes entries, so onDestroy cancels
     * every call made during the screen's life, finished or not.
     */
    private List<RequestCall> requestCallList = new ArrayList<>();

    /**
     * Stays null until the detail request succeeds; requestPrise, initMenu and requestCommentList
     * test it before reading it.
     */
    private Response216.ResultMap resultMap;

    private TextView tv_order_ding;
    private TextView tv_order_qu;
    private TextView txActTitle;
    private TextView txCountCollect;
    private ImageView imgLogo;
    private TextView tv_order_address;
    private TextView tv_order_detail;
    private OrderMemberLayout lay_act_member;//参与者

    private Button btn_bottom_order;
    private ActivityCommentLayout layActComment;
    private View layActCommentWrapper;//评论
    private ImageView imgCountCollect;//点赞数
    private NewCommentToolBar newCommentToolBar;
    private MoreMenuUI moreOperUI;
    /**
     * Favorite id. It comes from the detail response, is replaced by the new id after adding a
     * favorite, and is set to null after deleting one; the delete call sends this value.
     */
    private String favId;

    /**
     * Lets onResume skip its comment refresh the first time, because the detail callback requests
     * comments itself once the detail has loaded.
     */
    private boolean isFirstResume = true;
    private Handler handler = new Handler();

    private WebView wv_order_detail;
    private View view_order;
    /**
     * Pickup time taken from the detail and passed as mealTime in the food-list URL; it is null
     * until the detail loads.
     */
    private String mealTime;

    private Dialog dialog;
    /**
     * True while the bottom button reads 查看菜品; onClick then adds isView=true to the food-list URL.
     */
    private boolean hssOrder;

    /**
     * Puts activityId under the same extra key that initView reads back.
     */
    public static void startActivity(Context context, String activityId) {
        Intent intent = new Intent(context, OrderDetailInfoActivity.class);
        intent.putExtra("activityId", activityId);
        context.startActivity(intent);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_order_detail_info;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent delivered to the running screen carries isCancel. When it is true the
        // screen goes back to the ordering state and removes one member from the participant list.
        // When it is missing or false the screen switches to view mode and adds one member. Both
        // branches show the my-orders entry.
        boolean isCancel = intent.getBooleanExtra("isCancel", false);
        if (isCancel) {
            hssOrder = false;
            btn_bottom_order.setText("我要订餐");
            view_order.setVisibility(View.VISIBLE);
            lay_act_member.removeMember();
        } else {
            hssOrder = true;
            btn_bottom_order.setText("查看菜品");
            view_order.setVisibility(View.VISIBLE);
            lay_act_member.addMember();
        }
    }

    @Override
    protected void initView() {
        // Records an analytics event that uses the same text for the event id and the label.
        TCAgent.onEvent(this, "订餐详情 ", "订餐详情 ");
        // Reads the id put in by startActivity; every request on this screen sends it.
        activityId = getIntent().getExtras().getString("activityId");
        addLeftReturnMenu();
        imgLogo = (ImageView) findViewById(R.id.img_logo);
        imgCountCollect = (ImageView) findViewById(R.id.img_count_collect);
        txActTitle = (TextView) findViewById(R.id.tx_act_title);
        txCountCollect = (TextView) findViewById(R.id.tx_count_collect);
        tv_order_ding = (TextView) findViewById(R.id.tv_order_ding);
        tv_order_qu = (TextView) findViewById(R.id.tv_order_qu);
        tv_order_address = (TextView) findViewById(R.id.tv_order_address);
        tv_order_detail = (TextView) findViewById(R.id.tv_order_detail);
        wv_order_detail = (WebView) findViewById(R.id.wv_order_detail);
        // Routes links tapped in the detail HTML. shouldOverrideUrlLoading returns true for every
        // URL, so the WebView never navigates by itself. Only URLs with the fixed prefix below
        // open another screen; any other link does nothing.
        wv_order_detail.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http://www.urlgenerator.com")) {
                    LogUtil.e(url);
                    Uri uri = Uri.parse(url);
                    String objectType = uri.getQueryParameter("objectType");//1-文章;2-活动;4-杂志;5-期刊
                    String type = uri.getQueryParameter("type");//2-图集;4-部门
                    String isAtlas = uri.getQueryParameter("isAtlas");
                    String id = uri.getQueryParameter("id");
                    // objectType 1 branches on type: type 4 opens the department screen, type 2
                    // with isAtlas=true opens the atlas viewer, and anything else opens the
                    // article screen. objectType 2, 4 and 5 open the activity, new-magazine and
                    // magazine screens, and any other value opens nothing. For example,
                    // objectType=1&type=2&isAtlas=false&id=9 skips the atlas branch and opens
                    // InfoDetailsActivity with type 2 and isAtlas false.
                    if ("1".equals(objectType)) {
                        if ("4".equals(type)) {
                            DepartmentActivity.toActivity(OrderDetailInfoActivity.this, id);
                        } else if ("2".equals(type) && "true".equals(isAtlas)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("newsId", id);
                            bundle.putInt("position", 0);
                            bundle.putInt("position2", 0);
                            bundle.putBoolean("isOpenFromTuJi", true);
                            IntentUtil.goToActivity(OrderDetailInfoActivity.this, OnlyAtlasActivity.class, bundle);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("newsId", id);
                            // type must parse as an integer here; a missing or non-numeric type
                            // makes Integer.parseInt throw NumberFormatException.
                            bundle.putInt("type", Integer.parseInt(type));
                            bundle.putBoolean("isAtlas", "true".equals(isAtlas) ? true : false);
                            IntentUtil.goToActivity(OrderDetailInfoActivity.this, InfoDetailsActivity.class, bundle);
                        }
                    } else if ("2".equals(objectType)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("activityId", id);
                        IntentUtil.goToActivity(OrderDetailInfoActivity.this, ActivityDetailInfoActivity.class, bundle);
                    } else if ("4".equals(objectType)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", id);
                        IntentUtil.goToActivity(OrderDetailInfoActivity.this, NewMagazineDetailActivity.class, bundle);
                    } else if ("5".equals(objectType)) {
                        MagazineDetailActivity.startActivity(OrderDetailInfoActivity.this, id, null, true);
                    }
                }
                return true;
            }
        });
        layActComment = (ActivityCommentLayout) findViewById(R.id.lay_act_comment);
        layActCommentWrapper = findViewById(R.id.lay_act_comment_wrapper);
        lay_act_member = (OrderMemberLayout) findViewById(R.id.lay_act_member);
        view_order = findViewById(R.id.view_order);
        view_order.setOnClickListener(this);

        findViewById(R.id.lay_collect).setOnClickListener(this);
        newCommentToolBar = (NewCommentToolBar) findViewById(R.id.comment_toolbar);
        newCommentToolBar.setActivity(this);
        newCommentToolBar.setToolBarEnable(true);
        newCommentToolBar.setCommentDetail();
        // The toolbar's join button doubles as the order button. initMyData sets its text and
        // state, and onClick handles it under the btn_bottom_join id.
        btn_bottom_order = newCommentToolBar.btn_bottom_join;
        btn_bottom_order.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSoftInputFromWindow();
        // Later resumes fetch the comment preview again after 100 ms. onDestroy removes the
        // callback if it is still pending.
        if (!isFirstResume) {
            handler.postDelayed(runResumeRequestCommentList, 100);
        }
        isFirstResume = false;
    }

    @Override
    protected void initData() {
        // Only the detail is requested here; its success callback goes on to request the comment
        // preview.
        requestDetailInfo();
    }

    /**
     * Requires resultMap with a non-null activityInfo. It is called only from the detail callback,
     * after resultMap has been assigned.
     */
    private void initMyData() {
        // 1、评论数据 开关
        layActCommentWrapper.setVisibility(resultMap.activityInfo.iscomment ? View.VISIBLE : View.GONE);
        // 2、LOGO
        String logoUrl = null;
        // logoUrl stays null when titleImage is null or empty; otherwise the first image path is
        // made absolute.
        List<String> list = resultMap.titleImage;
        if (list != null && list.size() > 0) {
            logoUrl = ResServer.getAbsResUrl(list.get(0));
        }
        Glide.with(this).load(logoUrl).centerCrop().placeholder(R.drawable.default_banner).crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imgLogo);
        // 3、标题
        txActTitle.setText(resultMap.activityInfo.name);
        // 4、是否点过赞
        imgCountCollect.setImageResource(resultMap.isVote ? R.drawable.ic_praise_pressed : R.drawable.ic_praise_normal);
        // 5、点赞数
        txCountCollect.setText(String.valueOf(resultMap.activityInfo.votecount));
        // 地址
        tv_order_address.setText(resultMap.activityInfo.address);
        // The activity content is an HTML string loaded with a null base URL, so its tapped links
        // pass through the WebViewClient set in initView.
        wv_order_detail.loadDataWithBaseURL(null, resultMap.activityInfo.content, "text/html", "UTF-8", null);
        tv_order_ding.setText("订餐时间：" + resultMap.activityInfo.ordertime);
        tv_order_qu.setText("取货时间：" + resultMap.activityInfo.pickuptime);
        // Kept for the food-list URL built in onClick.
        mealTime = resultMap.activityInfo.pickuptime;
        // 显示订餐按钮
        btn_bottom_order.setEnabled(true);
        // Default state first; the checks below may switch the text to view mode.
        btn_bottom_order.setText("我要订餐");
        btn_bottom_order.setVisibility(View.VISIBLE);
        // 显示底部tab栏
        newCommentToolBar.setVisibility(View.VISIBLE);
        // 参与人员
        lay_act_member.setData(resultMap.count, activityId, resultMap.userInfos);
        //设置订餐
        if (resultMap.isCan) {
            // Only isCan true with hasOrder false keeps 我要订餐. isCan false, or isCan true with
            // hasOrder true, switches to 查看菜品. This method only ever sets hssOrder to true and
            // never resets it.
            if (resultMap.hasOrder) {
                hssOrder = true;
                btn_bottom_order.setText("查看菜品");
            }
        } else {
            hssOrder = true;
            btn_bottom_order.setText("查看菜品");
        }
        //我的订單
        if (resultMap.orderlist) {
            // This only shows the my-orders entry and never hides it; onNewIntent also shows it.
            view_order.setVisibility(View.VISIBLE);
        }
        // Runs last, after the toolbar and button state are in place.
        initMenu();
    }

    /**
     * 初始化菜单栏
     */
    private void initMenu() {
        // titleView is a base-class field, and this step is skipped when either value is null. It
        // clears the right side of the title bar; the share and favorite controls are set on the
        // comment toolbar instead.
        if (resultMap != null && titleView != null) {
            titleView.getLayRight().removeAllViewsInLayout();
            // 初始化收藏、分享
            initMenuShare(resultMap.activityInfo.isshare, resultMap.activityInfo.isinnershare);
        }
    }

    /**
     * 初始化收藏、分享按钮
     */
    private void initMenuShare(boolean canShare, boolean isInnerShare) {
        // 设置分享监听事件
        newCommentToolBar.setOnShareListener(new NewCommentToolBar.OnShareListener() {
            @Override
            public void callback() {
                // The menu is built on the first tap and reused after that. Each tap applies the
                // flags captured when this listener was installed, that is, from the detail load
                // that called initMenuShare.
                ShareSDK.initSDK(OrderDetailInfoActivity.this);
                if (null == moreOperUI) {
                    moreOperUI = new MoreMenuUI(OrderDetailInfoActivity.this, false, onShareClickListener);
                }
                moreOperUI.setHideFavorite(true);
                moreOperUI.setInnerShare(isInnerShare);
                moreOperUI.setShowShare(canShare); // true:显示分享；false:不显示分享
                moreOperUI.show();
            }
        });
        // 是否收藏
        newCommentToolBar.setFavorite(2, activityId, resultMap.activityInfo.name);
        // 设置评论发布数据
        newCommentToolBar.setNewsId(activityId, 0);
        // Comments posted from the toolbar target this activity with the same targetType used for
        // the preview.
        newCommentToolBar.setTargetType(targetType);
        // 评论、分享使能
        if (!resultMap.activityInfo.iscomment) {
            // Turns off the toolbar's comment input when the activity disallows comments;
            // initMyData already hid the preview for the same flag.
            newCommentToolBar.setCommentNotEnable();
        }
        if (!resultMap.activityInfo.isshare) {
            // Also turns off the toolbar share when sharing is disallowed, separately from the
            // setShowShare flag on the menu.
            newCommentToolBar.setShareNotEnable();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to RedirectHelper; the share-to-circle option starts with
        // SHARE_REQUEST_CODE, so its result comes back here.
        RedirectHelper.handleRedirectResult(this, requestCode, resultCode, data);
    }

    /**
     * 请求 - 赞
     */
    private void requestPrise() {
        // No request is sent before the detail loads. After a successful vote isVote is true, so
        // later taps return at the next check.
        if (null == resultMap) {
            return;
        }
        if (resultMap.isVote) {
            return;
        }
        showLoadingDialog("点赞中");
        Request008 request = new Request008();
        request.msgId = "APP017";
        request.activityId = activityId;
        request.userId = userId;
        // 转为json
        String requestString = GsonUtils.toJson(request);

        LogUtil.i("点赞 请求:" + requestString);
        RequestCall post = MyHttpUtils.post(false, this, Servers.server_network, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                // The dialog is dismissed first so that every return path below closes it.
                dismissLoadingDialog();
                LogUtil.e("点赞响应:" + result);
                if (result == null) {
                    return;
                }
                BaseResponse resp = GsonUtils.fromJson(result, BaseResponse.class);
                if (null == resp) {
                    return;
                }
                if (resp.code == 0) {
                    // 更新UI
                    resultMap.isVote = true;
                    // The stored votecount is not changed, so the label shows the loaded count
                    // plus one: a loaded 7 shows 8.
                    txCountCollect.setText(String.valueOf(resultMap.activityInfo.votecount + 1));
                    imgCountCollect.setImageResource(R.drawable.ic_praise_pressed);
                } else {
                    showToast(resp.message);
                }
            }
        });
        // 添加总集合
        requestCallList.add(post);
    }

    /**
     * 请求 - 活动详情 可用/已参加
     */
    private void requestDetailInfo() {
        // Carries the user and department along with the activity id.
        Request216 request = new Request216();
        request.activityId = activityId;
        request.userId = userId;
        request.department = department;
        showLoadingDialog("加载中");
        // 转为json
        String requestString = GsonUtils.toJson(request);
        RequestCall post = MyHttpUtils.post(false, true, context, Servers.server_network_newsactivity, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                // A null result shows the empty view, which onLoadEmptyViewListener retries. A
                // non-null result hides the empty view first, even if parsing then fails and
                // returns.
                if (result == null) {
                    toggleEmptyView(true);
                } else {
                    toggleEmptyView(false);
                    Response216 resp = GsonUtils.fromJson(result, Response216.class);
                    if (null == resp) {
                        return;
                    }
                    // Once the screen is destroyed the response is dropped without touching any
                    // views.
                    if (isActDestroyed) {
                        return;
                    }
                    if (resp.code == 0) {
                        // resultMap must be assigned before initMyData and requestCommentList run,
                        // because both read it.
                        resultMap = resp.resultMap;
                        favId = resp.resultMap.favoritesId;
                        // The toolbar gets the favorite id before the rest of the screen is filled
                        // in.
                        newCommentToolBar.setCollection(favId);
                        initMyData();
                        requestCommentList();
                    } else {
                        toggleEmptyView(true);
                        showToast(resp.message);
                    }
                }
            }
        });
        // 添加总集合
        requestCallList.add(post);
    }


    /**
     * 请求 - 评论列表
     */
    private void requestCommentList() {
        // Returns when the detail has not loaded or comments are disabled, so calls from onResume
        // or a retry made before a load do nothing.
        if (null == resultMap || !resultMap.activityInfo.iscomment) {
            return;
        }
        final Request040 request = new Request040();
        // Fetches only the first page of three entries for the preview; the full list is opened
        // through onViewCallback.
        request.index = "0";
        request.msgId = "APP040";
        request.targetType = targetType;
        request.targetId = activityId;
        request.pagesize = "3";
        // 转为json
        String requestString = GsonUtils.toJson(request);
        RequestCall post = MyHttpUtils.post(false, true, context, Servers.server_network, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                if (null == result) {
                    return;
                }
                if (isActDestroyed) {
                    return;
                }
                Response040 resp = GsonUtils.fromJson(result, Response040.class);
                if (null == resp) {
                    return;
                }
                if (resp.code == 0) {
                    // The total count goes to both the preview layout and the toolbar badge, while
                    // the preview shows at most three items.
                    layActComment.setData(resp.resultMap.count, resp.resultMap.objList);
                    newCommentToolBar.setCommentCount(resp.resultMap.count);
                } else {
                    showToast(resp.message);
                }
            }
        });
        // 添加总集合
        requestCallList.add(post);
    }


    @Override
    public void onViewCallback(int action, Object... args) {
        super.onViewCallback(action, args);
        switch (action) {
            // Both actions open CommentListActivity for this activity with the same target id,
            // type and user.
            case LAY_COMMENT_DEBRIS_LOAD_MORE:
            case LAY_COMMENT_DEBRIS_MAKE_NEW:
                Bundle bundleComment = new Bundle();
                bundleComment.putString("targetId", activityId);
                bundleComment.putString("targetType", targetType);
                bundleComment.putString("userId", userId);
                // true:跳到评论界面 or false:跳到评论列表界面
                if (action == 102) {
                    bundleComment.putBoolean("showCommentArea", true);
                } else {
                    bundleComment.putBoolean("showCommentArea", false);
                }
                Intent intentComment = new Intent(this, CommentListActivity.class);
                intentComment.putExtras(bundleComment);
                startActivity(intentComment);
                break;
            default:
                break;
        }
    }


    /**
     * 分享按钮点击事件
     */
    private View.OnClickListener onShareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 没网络
            if (!NetUtils.hasNetwork(context)) {
                ToastUtil.showShort(context, R.string.net_error);
                moreOperUI.dismiss();
                return;
            }
            // 1、别的属性
            boolean isCompany = UserSession.session().hasCompanyInfo();
            // 2、正常属性
            ShareModel shareModel = new ShareModel();
            // 3、圈子属性
            ShareModel.QuanziShareModel quanziModel = new ShareModel.QuanziShareModel();
            quanziModel.targetType = 2;
            // resultMap is non-null here: this listener is reached only through moreOperUI, which
            // is created only inside the share callback, and initMenu installs that callback only
            // after checking resultMap.
            quanziModel.targetId = resultMap.activityInfo.id;
            quanziModel.targetSubType = resultMap.activityInfo.typeid;
            // 4、logo
            List<String> list = resultMap.titleImage;
            if (list != null && list.size() > 0) {
                quanziModel.imageUrl = ResServer.getAbsResUrl(list.get(0), !isCompany);
                shareModel.setImageUrl(ResServer.getAbsResUrl(list.get(0), !isCompany));
            }
            quanziModel.title = resultMap.activityInfo.name;
            quanziModel.digest = resultMap.activityInfo.digest;
            shareModel.quanziModel = quanziModel;
            // 5、其他属性
            shareModel.setTitle(resultMap.activityInfo.name);
            shareModel.setText(resultMap.activityInfo.digest);
            String shareUrl = Servers.getActivityShareUrl(userId, activityId);
            shareModel.setUrl(shareUrl);
            // 6、根据按钮选择对应处理
            switch (v.getId()) {
                case R.id.lay_share_weixin:
                    ShareUtil.share("Wechat", shareModel, OrderDetailInfoActivity.this);
                    StatHelper.addInfoShare(OrderDetailInfoActivity.this.activityId, StatConstants.INFO_TYPE_HUODONG, StatConstants.SHATE_TYPE_WX);
                    break;
                case R.id.lay_share_wenxin_pyq:
                    ShareUtil.share("WechatMoments", shareModel, OrderDetailInfoActivity.this);
                    StatHelper.addInfoShare(OrderDetailInfoActivity.this.activityId, StatConstants.INFO_TYPE_HUODONG, StatConstants.SHATE_TYPE_WX_FRIENT);
                    break;
                case R.id.lay_share_qq:
                    ShareUtil.share("QQ", shareModel, OrderDetailInfoActivity.this);
                    StatHelper.addInfoShare(OrderDetailInfoActivity.this.activityId, StatConstants.INFO_TYPE_HUODONG, StatConstants.SHATE_TYPE_QQ);
                    break;
                case R.id.lay_share_quanzi:
                    // Opens the in-app sharing flow; the chosen target comes back through
                    // onActivityResult.
                    RedirectHelper.intoRedirectForResult(OrderDetailInfoActivity.this, shareModel, RedirectHelper.SHARE_REQUEST_CODE);//分享至企业圈
                    StatHelper.addInfoShare(OrderDetailInfoActivity.this.activityId, StatConstants.INFO_TYPE_HUODONG, StatConstants.SHATE_TYPE_CHAT);
                    break;
                case R.id.lay_favorite:
                    showLoadingDialog();
                    // Adds the favorite and, on success, keeps the new id so that a later delete
                    // can send it.
                    FavoriteHelper.setFavorite(2, activityId, resultMap.activityInfo.name, new FavoriteHelper.FavoriteCallBack() {
                        @Override
                        public void onSuccess(String favoriteId) {
                            dismissLoadingDialog();
                            FavoriteHelper.showFavoriteSuccess(OrderDetailInfoActivity.this);
                            favId = favoriteId;
                        }

                        @Override
                        public void onFailed() {
                            dismissLoadingDialog();
                        }
                    });
                    break;
                case R.id.lay_delfavorite:
                    showLoadingDialog();
                    // Deletes using favId, which may come from the detail response or from the
                    // last successful add.
                    FavoriteHelper.deleteFavorite(false, OrderDetailInfoActivity.this, true, favId, new FavoriteHelper.FavoriteCallBack() {
                        @Override
                        public void onSuccess(String message) {
                            dismissLoadingDialog();
                            ToastUtil.showShort(OrderDetailInfoActivity.this, "收藏取消成功");
                            favId = null;
                        }

                        @Override
                        public void onFailed() {
                            dismissLoadingDialog();
                        }
                    });
                    break;
            }
            // Runs for every clicked id, including ids the switch does not match.
            moreOperUI.dismiss();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_collect://点赞
                requestPrise();
                break;
            case R.id.btn_bottom_join://我要订餐或 查看菜品
                String url;
                // Both URLs carry the activity, mealTime, user, name and mobile; view mode adds
                // isView=true. num takes new Random().nextInt(88888888), a value from 0 to
                // 88888887 that is drawn again on every click.
                if (hssOrder) {
                    url = Servers.order + "/foodList.html?activityId=" + activityId + "&mealTime=" + mealTime + "&userId=" + userId + "&name=" +
                            MyApplication.getApplication().getUserInfo().name + "&mobile=" + mobile + "&isView=true&num=" + new Random().nextInt(88888888) + "&userId=" + userId;
                } else {
                    url = Servers.order + "/foodList.html?activityId=" + activityId + "&mealTime=" + mealTime + "&userId=" + userId + "&name=" +
                            MyApplication.getApplication().getUserInfo().name + "&mobile=" + mobile + "&num=" + new Random().nextInt(88888888) + "&userId=" + userId;
                }
                OrderActivity.startActivity(this, url);
                break;
            case R.id.view_order://我的订单
                // url was declared in the btn_bottom_join case; the cases share one scope, and
                // here it is assigned fresh.
                url = Servers.order + "/order.html?userId=" + userId + "&num=" + (new Random()).nextInt(88888888) + "&activityId=" + activityId + "&userId=" + userId;
                OrderActivity.startActivity(this, url);
                break;
        }
    }

    /**
     * Shared by onResume and the empty-view retry so that both post the same delayed comment
     * fetch.
     */
    private Runnable runResumeRequestCommentList = new Runnable() {
        @Override
        public void run() {
            requestCommentList();
        }
    };

    @Override
    public void onLoadEmptyViewListener() {
        // Retries the detail and posts a delayed comment fetch. That fetch returns early unless an
        // earlier load already set resultMap, and a successful detail response requests comments
        // again itself.
        if (NetUtils.hasNetwork(this)) {
            requestDetailInfo();
            handler.postDelayed(runResumeRequestCommentList, 100);
        } else {
            ToastUtil.showShort(this, R.string.net_error);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes any pending comment-fetch runnable so it cannot run after destruction.
        handler.removeCallbacksAndMessages(null);

        // 关闭HTTP
        for (RequestCall handler : requestCallList) {
            if (null != handler) {
                handler.cancel();
            }
        }
    }
}
