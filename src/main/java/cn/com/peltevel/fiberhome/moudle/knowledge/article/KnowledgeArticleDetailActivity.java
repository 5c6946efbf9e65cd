/*
 * Shows one knowledge article and lets the reader follow its author, share it and, depending on
 * their role, delete, lock or report it. The article id arrives as an intent extra. initData posts
 * a detail request, and its success callback stores the role, lock and delete flags, configures
 * the bottom toolbar and follow button, and fills the header views and the web content. The
 * overflow menu is built once on first use and is configured from those stored flags each time it
 * opens. Scroll callbacks show or hide the toolbar and the top shadow. A refresh event repeats the
 * whole load.
 */
package cn.com.peltevel.fiberhome.moudle.knowledge.article;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.RequestArticleDetail;
import cn.com.peltevel.fiberhome.http.request.RequestSetKnowledgeInfo;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.http.response.KnowledgeArticleInfoResponse;
import cn.com.peltevel.fiberhome.im.redirect.RedirectHelper;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.model.ShareModel;
import cn.com.peltevel.fiberhome.moudle.knowledge.KnowledgeActivityManager;
import cn.com.peltevel.fiberhome.moudle.knowledge.KnowledgeMoreMenuUI;
import cn.com.peltevel.fiberhome.moudle.knowledge.KnowledgeToolBar;
import cn.com.peltevel.fiberhome.moudle.knowledge.TopicActivity;
import cn.com.peltevel.fiberhome.moudle.knowledge.common.KnowledgeRequestUtils;
import cn.com.peltevel.fiberhome.moudle.knowledge.common.SpanTextUtils;
import cn.com.peltevel.fiberhome.moudle.knowledge.follow.FollowUtils;
import cn.com.peltevel.fiberhome.moudle.knowledge.mylock.MyLockActivity;
import cn.com.peltevel.fiberhome.moudle.magazine.MyScrollView;
import cn.com.peltevel.fiberhome.moudle.mainpage.infodetail.DetailsWebView;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.moudle.tipoff.TipoffTypeActivity;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.ScreenUtils;
import cn.com.peltevel.fiberhome.util.ShareUtil;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.glide.GlideRoundTransform;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.github.lzyzsd.jsbridge.BridgeWebView;

/**
 * 文章详情页
 */
public class KnowledgeArticleDetailActivity extends BaseActivity {

    /**
     * Bottom action bar. It is disabled while the article is locked, hidden once it is deleted,
     * and otherwise shown or hidden by scroll direction.
     */
    private KnowledgeToolBar toolBar;
    /**
     * Created at most once by addRightMenu, so reloading the detail does not stack a second icon
     * in the title bar.
     */
    private View rightMenu;//右侧菜单图标
    /**
     * Looked up in setScrollViewCallback rather than with the other views; updateDeleteStr zeroes
     * its padding when the toolbar goes away.
     */
    private View viewContent;
    private ImageView img_article_cover;//文章封面图
    private TextView tx_article_title;
    private TextView tx_article_topic;
    private ImageView img_user_txpic;
    private TextView tx_user_name;
    private TextView tx_publish_time;
    private MyScrollView scrollView;
    private View viewShadow;//顶部阴影
    private Button bt_follow;

    /**
     * Filled from the detail response; the topic click handler reads this value when clicked, so
     * it always opens the latest loaded topic.
     */
    private String mArticleTopicId;
    private boolean mIsAuthor;
    private boolean mIsAdmin;
    private String mArticleTitle;
    private String mArticleId;
    private boolean mArticleLock;
    /**
     * True when the response state is 0 or after a successful delete; no code path sets it back to
     * false except a reload that reports a non-zero state.
     */
    private boolean mIsDelete;

    private KnowledgeMoreMenuUI moreMenuUI;//更多按钮弹出Dialog
    /**
     * Null until the first successful load. The share handler reads the title from it, which works
     * because the menu icon only appears in that same success callback.
     */
    private KnowledgeArticleInfoResponse.ArticleDetail detail;
    private DetailsWebView webview_content;
    /**
     * Creator id turned into a string; it is the target passed to both follow and unfollow calls.
     */
    private String creatId;
    /**
     * Zero means not followed; any other value is sent back as the id to cancel. Both follow
     * callbacks and each reload overwrite it.
     */
    private int followId;

    /**
     * Does nothing when context is null. The id goes into the "articleId" extra that initData
     * reads back.
     */
    public static void toActivity(Context context, String articleId) {
        if (context != null) {
            Intent intent = new Intent(context, KnowledgeArticleDetailActivity.class);
            intent.putExtra("articleId", articleId);
            context.startActivity(intent);
        }
    }

    @Override
    protected int setContentViewResId() {
        // Base-class flags are set here, before the layout id is returned; onEventMainThread at
        // the end of the class is the refresh handler.
        setRegisterEvent(true);
        setCopyright(true);
        return R.layout.activity_knowledge_article_detail;
    }

    @Override
    protected void initView() {
        titleView.addLeftDrawableMenuWithText(this, R.drawable.ic_back, 20, 20, onBackClickListener);

        tx_article_title = (TextView) findViewById(R.id.answer_details_title);

        img_article_cover =(ImageView) findViewById(R.id.img_article_cover);
        tx_article_topic = (TextView) findViewById(R.id.answer_details_tag);
        //计算图片的高度并且设置为图片的高度
        ViewGroup.LayoutParams params = img_article_cover.getLayoutParams();
        // The cover is sized to two thirds of the screen width. Multiplication runs first, so a
        // 1080 px width gives 1080*2 = 2160, then 2160/3 = 720. Writing 2/3 first would be integer
        // 0.
        params.height = BaseUtils.getScreenWidth(this) * 2/3;
        img_article_cover.setLayoutParams(params);

        img_user_txpic = (ImageView) findViewById(R.id.answer_details_userhead);
        tx_user_name = (TextView) findViewById(R.id.answer_details_username);
        tx_publish_time = (TextView) findViewById(R.id.answer_details_time);

        bt_follow = (Button) findViewById(R.id.bt_follow);

        toolBar = (KnowledgeToolBar) findViewById(R.id.toolbar);
        toolBar.setActivity(this);
        viewShadow = findViewById(R.id.view_shadow);
        BridgeWebView web = (BridgeWebView) findViewById(R.id.webview_content);
        // The web content width is the screen width from pxToDipF, cast to int and reduced by 14.
        // A result of 360 would give 346.
        webview_content = new DetailsWebView(web, this, (int) BaseUtils.pxToDipF(ScreenUtils.getScreenWidth(this)) - 14);

        bt_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooses the action from the current followId. Each callback stores the id it
                // gets back and redraws the button, so the next tap picks the opposite action.
                if (followId == 0) {
                    FollowUtils.followType(KnowledgeArticleDetailActivity.this, creatId, 3, bt_follow, false, new FollowUtils.OnFollowCallBack() {
                        @Override
                        public void callback(int followId) {
                            KnowledgeArticleDetailActivity.this.followId = followId;
                            judgeFollow(followId);
                        }
                    });
                } else {
                    FollowUtils.cancelFollow(KnowledgeArticleDetailActivity.this, creatId, followId + "", new FollowUtils.OnFollowCallBack() {
                        @Override
                        public void callback(int followId) {
                            KnowledgeArticleDetailActivity.this.followId = followId;
                            judgeFollow(followId);
                        }
                    });
                }

            }
        });
        // This must run here because it also looks up viewContent, which updateDeleteStr touches
        // when the first load finds a deleted article.
        setScrollViewCallback();
    }

    @Override
    protected void initData() {
        // Null if the screen was started without the extra; it is sent as-is in the request.
        mArticleId = getIntent().getStringExtra("articleId");

        requestArticleDetail();
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Registers with KnowledgeActivityManager after the base setup; onDestroy unregisters the
        // same instance.
        KnowledgeActivityManager.getInstance().onActivityCreated(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KnowledgeActivityManager.getInstance().onActivityDestroyed(this);
    }

    private void addRightMenu() {
        // The null check keeps one menu icon even though every successful load calls this method.
        if(rightMenu == null)
        rightMenu = titleView.addRightDrawableMenu(this, R.drawable.ic_menu_black, 20, 20, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenuUI();
            }
        });
    }

    /**
     * Locking appends a badge after whatever the title view holds, so callers must set the plain
     * title first. Unlocking replaces the text with mArticleTitle, which drops the badge.
     */
    private void updateLockStr(boolean lock) {
        if (lock) {
            tx_article_title.append(SpanTextUtils.getKnowledgeItemStatePicStr(context, "已锁定", R.drawable.ic_lock));
            toolBar.setEnable(false);
        } else {
            tx_article_title.setText(mArticleTitle);
            toolBar.setEnable(true);
        }
    }

    /**
     * There is no branch for false: nothing here restores the toolbar or padding. Hiding the
     * toolbar and zeroing viewContent padding removes the space that was reserved for it.
     */
    private void updateDeleteStr(boolean delete) {
        if (delete) {
            tx_article_title.append(SpanTextUtils.getKnowledgeItemStatePicStr(context, "已删除", R.drawable.knowledge_icon_delete));
            toolBar.setVisibility(View.GONE);
            viewContent.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Every toolbar change checks mIsDelete, so scrolling can never bring back the toolbar of a
     * deleted article. The shadow is not gated and still follows the scroll position.
     */
    private void setScrollViewCallback() {
        viewContent = findViewById(R.id.view_content);
        scrollView = (MyScrollView) findViewById(R.id.scrollview);
        int scrollStartProgress = BaseUtils.dipToPx(51);
        scrollView.setScrollViewCallbacks(new MyScrollView.ScrollViewCallbacks() {
            @Override
            public void onScrollBottomEvent() {
                if (!mIsDelete) {
                    toolBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onScrollTopEvent() {
                // At the very top the shadow is hidden; any upward scroll shows it again in
                // onScrollUpEvent.
                viewShadow.setVisibility(View.GONE);
            }

            @Override
            public void onScrollUpEvent() {
                if (!mIsDelete) {
                    toolBar.setVisibility(View.GONE);
                }
                viewShadow.setVisibility(View.VISIBLE);
            }

            @Override
            public void onScrollDownEvent() {
                if (!mIsDelete) {
                    toolBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The menu object is reused, and its options are switched on from the role flags. A non-author
     * admin gets report, delete, lock and my-lock; an author who is not an admin gets delete only.
     */
    public void showMoreMenuUI() {
        if (this.moreMenuUI == null) {
            this.moreMenuUI = new KnowledgeMoreMenuUI(this, false, mMoreMenuClickListener);
        }
        // Report is offered to anyone who is not the author.
        if (!mIsAuthor) {
            this.moreMenuUI.setShowReport(true);
        }
        if (mIsAuthor || mIsAdmin) {
            this.moreMenuUI.setShowDelete(true);
        }

        if (mIsAdmin) {
            this.moreMenuUI.setShowLock(true);
            // The lock entry is given the current state on each open so it matches after a toggle.
            this.moreMenuUI.setLockState(mArticleLock);
            this.moreMenuUI.setShowMyLock(true);
        }

        this.moreMenuUI.show();
    }

    //更多菜单：分享、删除、锁定、我的锁定、举报
    private View.OnClickListener mMoreMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The share model is built on every click, even for non-share items, and reads detail,
            // which is already set once this menu can open.
            final boolean isCompany = UserSession.session().hasCompanyInfo();
            ShareModel shareModel = new ShareModel();
            ShareModel.QuanziShareModel quanziModel = new ShareModel.QuanziShareModel();
            quanziModel.targetType = 7;
            quanziModel.targetId = mArticleId;
            quanziModel.targetSubType = 2;
            String titleimage = Servers.share_applogo;
            // The logo address is resolved with the negated company flag; the same value is reused
            // for the outer share model below.
            quanziModel.imageUrl = ResServer.getAbsResUrl(titleimage, !isCompany);
            quanziModel.title = detail.articleInfo.title;
            quanziModel.canshare = true;
            quanziModel.id = mArticleId;
            shareModel.quanziModel = quanziModel;
            shareModel.setTitle(detail.articleInfo.title);
            shareModel.setImageUrl(ResServer.getAbsResUrl(titleimage, !isCompany));
            // The shared link comes from CommonServer, built from the constant 2 and the article
            // id.
            shareModel.setUrl(CommonServer.getKnowledgeShareUrl(2, mArticleId));
            switch (v.getId()) {
                case R.id.lay_share_weixin:
                    ShareUtil.weixin(shareModel, KnowledgeArticleDetailActivity.this);
                    break;
                case R.id.lay_share_wenxin_pyq:
                    ShareUtil.WechatMoments(shareModel, KnowledgeArticleDetailActivity.this);
                    break;
                case R.id.lay_share_qq:
                    ShareUtil.qq(shareModel, KnowledgeArticleDetailActivity.this);
                    break;
                case R.id.lay_share_quanzi:
                    RedirectHelper.intoRedirectForResult(KnowledgeArticleDetailActivity.this, shareModel, RedirectHelper.SHARE_REQUEST_CODE);
                    break;
                case R.id.lay_knowledge_menu_delete:
                    // Confirmation and the network call happen in KnowledgeRequestUtils; this
                    // callback only drives the loading dialog and the local result.
                    KnowledgeRequestUtils.showDeleteDialog(context, mArticleId, 0L, "文章", new KnowledgeRequestUtils.ProgressCallBack() {
                        @Override
                        public void onStart() {
                            showLoadingDialog();
                        }

                        @Override
                        public void onFinish() {
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onSuccess() {
                            // On success, the article is marked deleted and the title gets the
                            // deleted badge. All right menus are removed, so the menu cannot be
                            // reopened.
                            mIsDelete = true;
                            updateDeleteStr(mIsDelete);
                            titleView.removeAllRightMenu(false);
                        }
                    });
                    break;
                case R.id.lay_knowledge_menu_lock:
                    requestLock();
                    break;
                case R.id.lay_knowledge_menu_mylock:
                    MyLockActivity.startActivity(context);
                    break;
                case R.id.lay_knowledge_menu_report:
                    TipoffTypeActivity.startActivity(context, mArticleId, TipoffTypeActivity.SOURCE_QIYE, 3);
                    break;
                default:
                    break;
            }
            // Runs after every item, including the default case, so any tap closes the menu.
            moreMenuUI.dismiss();
        }
    };

    /**
     * 获取文章信息
     */
    private void requestArticleDetail() {
        // Also called by the refresh event; each call shows its own loading dialog, which onFinish
        // dismisses.
        RequestArticleDetail request = new RequestArticleDetail();
        request.articleId = mArticleId;

        showLoadingDialog();
        YQNetWork yqNetWork = YQNetWork.newIns(this, Servers.server_network_knowledge, false);
        yqNetWork.postRequest(request, new YQNetCallBack<KnowledgeArticleInfoResponse>() {
            @Override
            public KnowledgeArticleInfoResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, KnowledgeArticleInfoResponse.class);
            }

            @Override
            public void onSuccess(KnowledgeArticleInfoResponse result) {
                super.onSuccess(result);
                // A null result or resultMap leaves every field and view as it was.
                if (result != null && result.resultMap != null) {
                    mArticleTopicId = String.valueOf(result.resultMap.articleInfo.topicid);
                    mArticleTitle = result.resultMap.articleInfo.title;
                    mArticleLock = result.resultMap.articleInfo.lock;
                    mIsAuthor = result.resultMap.isAuthor;
                    mIsAdmin = result.resultMap.isAdmin;
                    // State 0 marks the article deleted; any other value counts as present.
                    mIsDelete = result.resultMap.articleInfo.state == 0;
                    creatId = result.resultMap.articleInfo.createid + "";
                    // Deleted articles get no overflow menu at all.
                    if (!mIsDelete) {
                        addRightMenu();
                    }

                    // The toolbar receives the article id, the topic id as a string and the
                    // constant 2.
                    toolBar.setTargetId(mArticleId, result.resultMap.articleInfo.topicid + "", 2);
                    toolBar.setZanCount(result.resultMap.articleInfo.agreenum, result.resultMap.isVote);
                    toolBar.setCommentCount(result.resultMap.articleInfo.commentnum);

                    // detail is stored before freshUI runs, so later share clicks see this load's
                    // data.
                    detail = result.resultMap;
                    freshUI(result.resultMap);
                    followId = result.resultMap.followId;
                    // followId is read after freshUI, so the button reflects the server value on
                    // every reload.
                    judgeFollow(followId);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
            }
        });
    }

    private void judgeFollow(int followId) {
        //0为未关注，非0为已关注
        if (followId == 0) {
            // Only the boolean differs between the two branches; 3 is passed unchanged to
            // FollowUtils.
            FollowUtils.setFollowStatus(this, bt_follow, false, 3);
        } else {
            FollowUtils.setFollowStatus(this, bt_follow, true, 3);
        }
    }

    /**
     * 刷新页面
     */
    private void freshUI(KnowledgeArticleInfoResponse.ArticleDetail detail) {
        // Nothing is drawn when articleInfo is null. The title is set before the lock and delete
        // helpers, because both append their badges to it. A locked, deleted article therefore
        // ends with both badges, lock first.
        if (detail.articleInfo != null) {
            tx_article_title.setText(detail.articleInfo.title);
            updateLockStr(mArticleLock);
            updateDeleteStr(mIsDelete);
            tx_article_topic.setText(detail.articleInfo.topicname);
            tx_article_topic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TopicActivity.startActivity(KnowledgeArticleDetailActivity.this, mArticleTopicId);
                }
            });
            tx_publish_time.setText(DateUtil.toCommentTime(detail.articleInfo.createdate));
            tx_user_name.setText(detail.articleInfo.createname);

            // The avatar goes through a thumbnail address, with a round transform of radius 100
            // and a default head as placeholder.
            Glide.with(this).load(ResServer.getUserHeadThumbnail(detail.articleInfo.txpic))
                    .centerCrop()
                    .placeholder(R.drawable.default_touxiang)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .transform(new BitmapTransformation[]{new GlideRoundTransform(this, 100)})
                    .crossFade()
                    .into(img_user_txpic);

            // The cover is only made visible when an image address exists; otherwise its
            // visibility stays as the layout sets it.
            if(!TextUtils.isEmpty(detail.articleInfo.titleimg)) {
                img_article_cover.setVisibility(View.VISIBLE);
                Glide.with(this).load(detail.articleInfo.titleimg)
                        .centerCrop()
                        .placeholder(R.drawable.default_banner)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .crossFade()
                        .into(img_article_cover);
            }

            // The article body and its photo list go to the web view wrapper together.
            webview_content.setWebContent(detail.articleInfo.content, detail.photoList);
        }
    }

    /**
     * 文章锁定/解决锁定
     */
    private void requestLock() {
        // The request asks for the opposite of the current lock state.
        final boolean newLockState;
        if (!mArticleLock) {
            newLockState = true;
        } else {
            newLockState = false;
        }
        RequestSetKnowledgeInfo.Lock request = new RequestSetKnowledgeInfo.Lock();
        request.id = mArticleId;
        request.lock = newLockState;

        showLoadingDialog();
        YQNetWork yqNetWork = YQNetWork.newIns(this, Servers.server_network_knowledge, false);
        yqNetWork.postRequest(request, new YQNetCallBack<BaseResponse>() {
            @Override
            public BaseResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, BaseResponse.class);
            }

            @Override
            public void onSuccess(BaseResponse result) {
                super.onSuccess(result);
                // Local state changes only after the server succeeds. Then the title badge, the
                // toolbar enablement and the menu's lock entry are updated to match before the
                // toast.
                mArticleLock = newLockState;
                updateLockStr(mArticleLock);
                moreMenuUI.setLockState(mArticleLock);
                if (mArticleLock) {
                    ToastUtil.showShort(context, "已锁定成功");
                } else {
                    ToastUtil.showShort(context, "解决锁定成功");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The quanzi share option starts a screen for a result, and RedirectHelper receives every
        // result so it can handle that reply.
        RedirectHelper.handleRedirectResult(this, requestCode, resultCode, data);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(Event.RefreshNewsInfoEvent event) {
        // A refresh event reloads the whole article, re-applying roles, counts, follow state and
        // content.
        requestArticleDetail();
    }
}
