/*
 * Shows one question with its paged list of answers, and lets the user follow it, accept a best
 * answer, share it, delete it, lock it or report it. initData reads the intent extras and calls
 * requestQuestion. On success, requestQuestion copies the role, lock, delete, reward and follow
 * values from the response into fields, then passes the response to freshData. freshData builds
 * the list header once, fills the header and a floating copy of it, and appends each page to the
 * adapter. Scroll listeners drive both paging and the floating bar's animation. isMyHelp picks the
 * forum server and its message ids for every request, and index and isCanLoadMore carry the paging
 * position from one call to the next.
 */
package cn.com.peltevel.fiberhome.moudle.knowledge.answer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.view.CommonDialog;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.RequestAskDetail;
import cn.com.peltevel.fiberhome.http.request.RequestSetBest;
import cn.com.peltevel.fiberhome.http.request.RequestSetKnowledgeInfo;
import cn.com.peltevel.fiberhome.http.response.AskDetailResponse;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.im.redirect.RedirectHelper;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.model.ShareModel;
import cn.com.peltevel.fiberhome.moudle.knowledge.KnowledgeActivityManager;
import cn.com.peltevel.fiberhome.moudle.knowledge.KnowledgeHomeActivity;
import cn.com.peltevel.fiberhome.moudle.knowledge.KnowledgeMoreMenuUI;
import cn.com.peltevel.fiberhome.moudle.knowledge.TopicActivity;
import cn.com.peltevel.fiberhome.moudle.knowledge.common.KnowledgeRequestUtils;
import cn.com.peltevel.fiberhome.moudle.knowledge.common.SpanTextUtils;
import cn.com.peltevel.fiberhome.moudle.knowledge.follow.FollowUtils;
import cn.com.peltevel.fiberhome.moudle.knowledge.mylock.MyLockActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.infodetail.DetailsWebView;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.SuperLinker;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.moudle.tipoff.TipoffTypeActivity;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.ScreenUtils;
import cn.com.peltevel.fiberhome.util.ShareUtil;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.fiberhome.util.ViewUtils;
import cn.com.peltevel.opensource.view.avatar.AvatarTextImageView;
import cn.com.peltevel.opensource.view.observablescrollview.ObservableListView;
import cn.com.peltevel.opensource.view.observablescrollview.ObservableScrollViewCallbacks;
import cn.com.peltevel.opensource.view.observablescrollview.ScrollState;

/**
 * 问题详情
 */
public class QuestionDetailActivity extends BaseActivity {
    /**
     * Sent as the page size of every detail request; freshData advances index by a literal 20,
     * which equals this value.
     */
    public static final int PAGESIZE = 20;
    private ObservableListView listView;
    private AnswerAdapter answerAdapter;
    private View headView;
    /**
     * resultMap of the most recent successful response, null until then; the share menu and
     * setBest read it, and the menu button only appears after a success.
     */
    private AskDetailResponse.AskDetail askDetail;
    /**
     * Set only when a response carries askInfo; the answer button does nothing while this is still
     * null.
     */
    private AskDetailResponse.AskInfo askInfo;
    private TextView askFollowNumTV;
    private TextView askTitleTV;
    private TextView askUserTV;
    private TextView askTimeTV;
    private TextView askTagTV;
    private DetailsWebView detailsWebView;
    private TextView askDetailSumTV;
    private Button bt_follow;
    private TextView answerNumTV;
    private AvatarTextImageView askUserIV;

    private String questionId;
    private boolean isMyHelp;
    /**
     * True from the moment a detail request is posted until its onFinish, so the scroll listener
     * cannot start a second page request meanwhile.
     */
    private boolean isLoading;
    /**
     * Starts as the intent extra for the first request and is forced to true after any success, so
     * every later page asks with isDetail true.
     */
    private boolean isDetail;
    /**
     * True after a page that held at least one answer, false after an empty page; gates scroll
     * paging.
     */
    private boolean isCanLoadMore;
    /**
     * Offset of the next page: reset to 0 on a fresh load and raised by 20 per non-empty page, so
     * after two pages it is 40.
     */
    public int index;
    /**
     * Zero means the user does not follow the question; any other value is the follow record id
     * used to cancel.
     */
    private int followId;
    private CommonDialog commonDialog;
    /**
     * Created once and reused; questionId and pagesize are filled only at creation, while isDetail
     * and index are rewritten on each call.
     */
    private RequestAskDetail requestAskDetail;
    private RequestSetBest requestSetBest;

    /**
     * 移动之后，漂浮到头部的框
     */
    private View floatQuestionView;
    private TextView floatAskTitlteTV;
    private TextView floatAskTagTV;
    private TextView floatAskFollowSumTV;
    private Button floatFollowBTN;
    private Button mAnswerButton;
    //点击上面的详情 会切换成整个详情
    private ClickableSpan clickableSpan = new ClickableSpan() {
        // Hides the digest summary and reveals the web view with the full content.
        @Override
        public void onClick(View view) {
            askDetailSumTV.setVisibility(View.GONE);
            detailsWebView.setVisibility(View.VISIBLE);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Draws the clickable text without an underline and in a fixed blue.
            ds.setUnderlineText(false);
            ds.setColor(Color.parseColor("#007aff"));
        }
    };

    /**
     * 更多 菜单点击事件
     */
    private View.OnClickListener mMoreMenuClickListener = v -> {
        // A share model is built on every menu click, even for delete, lock or report. It reads
        // askDetail, so the menu must only open after a response. The target type is 10 for the
        // forum question and 7 otherwise, and the company flag is negated when passed to the
        // resource URL helper.
        boolean isCompany = UserSession.session().hasCompanyInfo();
        ShareModel shareModel = new ShareModel();
        ShareModel.QuanziShareModel quanziModel = new ShareModel.QuanziShareModel();
        quanziModel.targetType = isMyHelp ? 10 : 7;
        quanziModel.targetId = questionId;
        quanziModel.targetSubType = 1;
        String titleimage = Servers.share_applogo;
        quanziModel.imageUrl = ResServer.getAbsResUrl(titleimage, !isCompany);
        quanziModel.title = askDetail.askInfo.title;
        quanziModel.canshare = true;
        quanziModel.id = questionId;
        shareModel.quanziModel = quanziModel;
        shareModel.setTitle(askDetail.askInfo.title);
        shareModel.setImageUrl(ResServer.getAbsResUrl(titleimage, !isCompany));
        shareModel.setUrl(CommonServer.getKnowledgeShareUrl(1, questionId));

        // Dispatches on the id of the menu row that was clicked; an id matching no case still
        // reaches the dismiss call at the end.
        switch (v.getId()) {
            case R.id.lay_share_weixin:
                ShareUtil.weixin(shareModel, QuestionDetailActivity.this);
                break;
            case R.id.lay_share_wenxin_pyq:
                ShareUtil.WechatMoments(shareModel, QuestionDetailActivity.this);
                break;
            case R.id.lay_share_qq:
                ShareUtil.qq(shareModel, QuestionDetailActivity.this);
                break;
            case R.id.lay_share_quanzi:
                RedirectHelper.intoRedirectForResult(QuestionDetailActivity.this, shareModel, RedirectHelper.SHARE_REQUEST_CODE);
                break;
            case R.id.lay_knowledge_menu_delete:
                // After a successful delete, the question is marked deleted, the deleted badge is
                // appended to both titles, the answer button is hidden and the right menu is
                // removed, so no further menu actions are offered.
                KnowledgeRequestUtils.showDeleteDialog(context, questionId, 0L, "提问", new KnowledgeRequestUtils.ProgressCallBack() {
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
                        mIsDelete = true;
                        updateDeleteStr(mIsDelete);
                        titleView.removeAllRightMenu(false);
                    }
                }, isMyHelp);
                break;
            case R.id.lay_knowledge_menu_lock:
                requestLock();
                break;
            case R.id.lay_knowledge_menu_mylock:
                MyLockActivity.startActivity(context, isMyHelp);
                break;
            case R.id.lay_knowledge_menu_report:
                TipoffTypeActivity.startActivity(context, questionId, TipoffTypeActivity.SOURCE_QIYE, 3);
                break;
        }
        // Closes the menu after any item, including ones that open another screen.
        QuestionDetailActivity.this.moreMenuUI.dismiss();
    };
    private boolean mIsAdmin;
    private boolean mIsAuthor;
    private boolean mIsLock;
    private String mOriginTitle;
    private boolean mIsDelete;
    private int mRewardPoint;
    private int mFollowCount;
    private KnowledgeMoreMenuUI moreMenuUI;
    private View rightMenu;

    @Override
    protected int setContentViewResId() {
        setRegisterEvent(true);
        setCopyright(true);
        return R.layout.activity_question_detail;
    }

    @Override
    protected void initView() {
        titleView.setTitle("问题");
        titleView.removeAllLeftMenu(false);
        titleView.addLeftDrawableMenuWithText(this, R.drawable.ic_back_black, 20, 20, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        listView = (ObservableListView) findViewById(R.id.answer_list);
        // 设置滚动事件
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Adapter index of the last visible answer, updated on every scroll so the idle check
            // below can compare it with the adapter's size.
            private int lastItemIndex;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Loads the next page only when the adapter exists, no request is running,
                // scrolling has settled, the last visible answer is the adapter's final one, and
                // the previous page was non-empty.
                if (answerAdapter != null && !isLoading && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                        lastItemIndex == answerAdapter.getCount() - 1 && isCanLoadMore) {
                    requestQuestion(false);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // One is subtracted for the header row and one to turn a count into an index. With
                // firstVisibleItem 10 and 6 visible rows, the last list position is 15, which is
                // adapter index 14; with 15 answers loaded, that matches getCount() - 1 and
                // triggers paging.
                lastItemIndex = firstVisibleItem + visibleItemCount - 1 - 1;
            }
        });

        mAnswerButton = (Button) findViewById(R.id.answer_list_answerbtn);
        mAnswerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored until the first response has supplied askInfo, whose topic id the answer
                // screen needs.
                if (askInfo != null)
                    AnswerActivity.toActivity(QuestionDetailActivity.this, questionId, askInfo.topicid + "", isMyHelp);
            }
        });
        // 移动后，漂浮在头部的视图
        floatQuestionView = findViewById(R.id.question_layout);
        floatFollowBTN = (Button) findViewById(R.id.question_bt_follow);
        floatAskFollowSumTV = (TextView) findViewById(R.id.question_ask_follow_num);
        floatAskTagTV = (TextView) findViewById(R.id.question_ask_tag);
        floatAskTitlteTV = (TextView) findViewById(R.id.question_ask_title);

        // 条目点击事件，进入答案详情
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is the header view, so answer rows are shifted by one: list position
                // 3 is adapter item 2.
                if (position != 0) {
                    AskDetailResponse.AnswerInfo answerInfo = answerAdapter.getItem(position - 1);
                    if (answerInfo != null) {
                        // A silenced user gets the gag dialog instead of the answer detail screen.
                        if (KnowledgeHomeActivity.isSilent) {
                            DialogUtil.showGagDialog(QuestionDetailActivity.this);
                        } else {
                            AnswerDetailsActivity.toActivity(QuestionDetailActivity.this, answerInfo.id + "", true, isMyHelp);
                        }
                    }
                }
            }
        });

        listView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {

            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
                // 头部视图高度
                int headHeight = headView.getMeasuredHeight();
                // title题视图高度
                int floatHeight = askTitleTV.getMeasuredHeight() + BaseUtils.dipToPx(88);
                // These logs run on every scroll event.
                Log.e("Scrolling", "scrolling y = " + scrollY);
                Log.e("Scrolling", "headView h = " + headHeight);
                Log.e("Scrolling", "title h = " + floatHeight);
                // A header height of zero means it has not been measured yet; returning avoids
                // showing the floating bar at once, since 0 is always at most scrollY +
                // floatHeight.
                if (headHeight == 0)
                    return;
                // 实现头部视图悬浮
                if (headHeight <= scrollY + floatHeight) {
                    // The bar appears once scrollY + floatHeight reaches the header height. With a
                    // 600px header and a 300px float height, it shows at scrollY 300. The
                    // visibility checks keep each animation from restarting on every scroll event.
                    if (floatQuestionView.getVisibility() != View.VISIBLE) {
                        ViewUtils.setVisible(floatQuestionView, true, R.anim.fromtop_visible);
                    }
                } else {
                    if (floatQuestionView.getVisibility() != View.GONE) {
                        ViewUtils.setVisible(floatQuestionView, false, R.anim.totop_gone);
                    }
                }
            }

            @Override
            public void onDownMotionEvent() {

            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {

            }

            @Override
            public void onScrollBottomEvent(boolean isBottom) {

            }
        });
    }

    @Override
    protected void initData() {
        // isMyHelp defaults to false when the extra is absent, which is the case when the screen
        // is started through the three-argument toActivity.
        isMyHelp = getIntent().getBooleanExtra("isMyHelp", false);
        questionId = getIntent().getStringExtra("questionId");
        isDetail = getIntent().getBooleanExtra("isDetail", false);
        // Without a question id no request can be built, so the screen shows a toast and closes.
        if (TextUtils.isEmpty(questionId)) {
            ToastUtil.showShort("问题异常");
            finish();
        } else {
            requestQuestion(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Registers with KnowledgeActivityManager; onDestroy makes the matching unregister call.
        KnowledgeActivityManager.getInstance().onActivityCreated(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KnowledgeActivityManager.getInstance().onActivityDestroyed(this);
    }

    private void addRightMenu() {
        // Every successful response calls this, so the null check keeps the menu icon from being
        // added more than once.
        if (rightMenu == null) {
            rightMenu = titleView.addRightDrawableMenu(this, R.drawable.ic_menu_black, 20, 20, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMoreMenuUI();
                }
            });
        }
    }

    /**
     * 更新 关注数
     */
    private void updateFollowNum(int count) {
        // The inline header and the floating bar always show the same count.
        askFollowNumTV.setText(count + "人关注");
        floatAskFollowSumTV.setText(count + "人关注");
    }


    /**
     * 请求问题详情及回答列表
     */
    public void requestQuestion(boolean fresh) {
        // The adapter only exists after the first successful response, so the loading dialog shows
        // for the initial load (and retries of it), while later page loads run silently.
        if (answerAdapter == null)
            showLoadingDialog();
        // A fresh load restarts at offset 0; page loads keep the index that freshData advanced.
        if (fresh)
            index = 0;
        if (requestAskDetail == null) {
            requestAskDetail = new RequestAskDetail();
            requestAskDetail.questionId = questionId;
            requestAskDetail.pagesize = PAGESIZE;
        }
        // These two values are rewritten on every call because the request object is reused.
        requestAskDetail.isDetail = isDetail;
        requestAskDetail.index = index;

        String url;
        // For the forum case, the server, message id and bbsType are switched; the other branch
        // sets neither field on the request.
        if (isMyHelp) {
            url = Servers.server_network_bbs;
            requestAskDetail.msgId = "ASK_BBS_DETAIL";
            requestAskDetail.bbsType = 2;
        } else
            url = Servers.server_network_knowledge;

        // Set before posting and cleared in onFinish.
        isLoading = true;
        YQNetWork yqNetWork = YQNetWork.newIns(this, url, false);
        yqNetWork.postRequest(requestAskDetail, new YQNetCallBack<AskDetailResponse>() {
            @Override
            public AskDetailResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, AskDetailResponse.class);
            }

            @Override
            public void onSuccess(AskDetailResponse askDetailResponse) {
                super.onSuccess(askDetailResponse);
                // From now on, every request sends isDetail true, whatever the intent asked for.
                isDetail = true;
                mIsAdmin = askDetailResponse.resultMap.isAdmin;
                mIsAuthor = askDetailResponse.resultMap.isAskUser;
                mIsLock = askDetailResponse.resultMap.askInfo.lock;
                mOriginTitle = askDetailResponse.resultMap.askInfo.title;
                // A state of 0 is treated as deleted, which keeps the right menu from being added
                // and adds the deleted badge to the titles.
                mIsDelete = askDetailResponse.resultMap.askInfo.state == 0;
                mRewardPoint = askDetailResponse.resultMap.askInfo.rewardpoint;
                mFollowCount = askDetailResponse.resultMap.askInfo.follownum;

                if (!mIsDelete) {
                    addRightMenu();
                }
                // On a fresh reload the old answers are cleared before page 0 is appended; on the
                // very first load the adapter is still null, so nothing is cleared.
                if (fresh && answerAdapter != null)
                    answerAdapter.clear();
                // freshData has to run before judgeFollow, because on the first response it
                // creates bt_follow, which judgeFollow styles.
                freshData(askDetailResponse);
                followId = askDetailResponse.resultMap.followId;
                judgeFollow(followId);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
                // Cleared here so the scroll listener may request the next page again.
                isLoading = false;
            }
        });
    }

    /**
     * 刷新数据
     */
    private void freshData(final AskDetailResponse askDetailResponse) {
        // 构建 头部展示布局
        if (askDetailResponse != null) {
            // The adapter, header and web view are built only on the first call; the header must
            // be added before setAdapter, which is the order ListView requires on older platform
            // versions.
            if (answerAdapter == null) {
                answerAdapter = new AnswerAdapter(this);
                headView = LayoutInflater.from(this).inflate(R.layout.layout_answerlist_head, null, false);
                askFollowNumTV = (TextView) headView.findViewById(R.id.ask_follow_num);
                askTitleTV = (TextView) headView.findViewById(R.id.ask_title);
                askTimeTV = (TextView) headView.findViewById(R.id.ask_time);
                askTagTV = (TextView) headView.findViewById(R.id.ask_tag);
                askUserTV = (TextView) headView.findViewById(R.id.ask_name);
                askUserIV = (AvatarTextImageView) headView.findViewById(R.id.user_head);
                answerNumTV = (TextView) headView.findViewById(R.id.answer_count);
                askDetailSumTV = (TextView) headView.findViewById(R.id.ask_detail_sum);
                bt_follow = (Button) headView.findViewById(R.id.bt_follow);
                askDetailSumTV.setMovementMethod(SuperLinker.YQLinkMethod.getInstance());
                // The web view width is in dp: screen width in pixels converted to dp, minus 38.
                // For example, 1080px at density 3 is 360dp, giving 322.
                detailsWebView = new DetailsWebView(headView.findViewById(R.id.ask_detail_webview), this, (int) BaseUtils.pxToDipF(ScreenUtils.getScreenWidth(this)) - 38);

                askDetailSumTV.setVisibility(View.VISIBLE);
                detailsWebView.setVisibility(View.GONE);
                listView.addHeaderView(headView);
                listView.setAdapter(answerAdapter);
                // Follow click handlers are wired once, right after bt_follow exists.
                clickFollow();
            }

            // 填充数据
            askDetail = askDetailResponse.resultMap;
            if (askDetail != null) {
                if (askDetail.askInfo != null) {
                    askInfo = askDetail.askInfo;
                    answerNumTV.setText(askDetail.askInfo.answernum + "个回答");
                    // The reward title is set before any badges, because updateLockStr and
                    // updateDeleteStr append to this text.
                    SpanTextUtils.setRewardTitle(askTitleTV, askDetail.askInfo.title, mRewardPoint);
                    SpanTextUtils.setRewardTitle(floatAskTitlteTV, askDetail.askInfo.title, mRewardPoint);

                    // Lock is applied before delete because the unlocked branch rebuilds the title
                    // from mOriginTitle, which would wipe a deleted badge appended earlier.
                    updateLockStr(mIsLock);
                    updateDeleteStr(mIsDelete);
                    updateFollowNum(mFollowCount);
                    askTimeTV.setText(DateUtil.toCommentTime(askDetail.askInfo.createdate));
                    askUserTV.setText(askDetail.askUser.name);
                    askUserIV.setImage(this, ResServer.getUserHeadThumbnail(askDetail.askUser.txpic),
                            R.drawable.ic_default_avatar, 4, askDetail.askUser.name, 10);
                    askTagTV.setText(askDetail.askInfo.topicname);
                    floatAskTagTV.setText(askDetail.askInfo.topicname);

                    askTagTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TopicActivity.startActivity(QuestionDetailActivity.this, askDetail.askInfo.topicid + "", isMyHelp);
                        }
                    });

                    floatAskTagTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TopicActivity.startActivity(QuestionDetailActivity.this, askDetail.askInfo.topicid + "", isMyHelp);
                        }
                    });

                    // Every response with askInfo switches to the full web content and hides the
                    // digest summary, even though the summary text is still filled below.
                    askDetailSumTV.setVisibility(View.GONE);
                    detailsWebView.setVisibility(View.VISIBLE);
                    String digest = askDetail.askInfo.digest;
                    // The digest is wrapped in a span builder and stripped of spans before being
                    // set, so it shows as plain text.
                    SpannableStringBuilder style = new SpannableStringBuilder(digest);
                    style.clearSpans();// 清除已有样式
                    askDetailSumTV.setText(style);
                    detailsWebView.setWebContent(askDetail.askInfo.content, askDetail.photoList);
                }

                // Any non-empty page advances the offset by 20 and keeps paging on. A 7-answer
                // page still moves index to 20; the next request then comes back empty and turns
                // paging off.
                if (askDetail.answerList != null && askDetail.answerList.size() > 0) {
                    index += 20;
                    isCanLoadMore = true;
                    answerAdapter.addAnswers(askDetail);
                } else
                    isCanLoadMore = false;
            }
        }

        if (answerAdapter != null) {
            // The best-answer listener is set again after every response and opens the
            // confirmation dialog for the chosen answer id.
            answerAdapter.setBestCallListener(new AnswerAdapter.OnBestListener() {
                @Override
                public void setOnBestListener(long answerId) {
                    setBestDialog(answerId);
                }
            });
        }
    }

    /**
     * 点击关注
     */
    public void clickFollow() {
        // bt_follow is null until the header is inflated. The floating button and the header
        // button run the same follow and unfollow logic.
        if (bt_follow != null) {
            floatFollowBTN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no follow record, the question is followed: the callback raises the
                    // count and stores the new follow id. Otherwise the follow is cancelled: the
                    // callback lowers the count and stores whatever id it returns.
                    if (followId == 0) {
                        FollowUtils.followType(QuestionDetailActivity.this, questionId, 1, floatFollowBTN, false, new FollowUtils.OnFollowCallBack() {
                            @Override
                            public void callback(int followId) {
                                mFollowCount++;
                                updateFollowNum(mFollowCount);
                                QuestionDetailActivity.this.followId = followId;
                                judgeFollow(followId);
                            }
                        }, isMyHelp);
                    } else {
                        FollowUtils.cancelFollow(QuestionDetailActivity.this, questionId, followId + "", new FollowUtils.OnFollowCallBack() {
                            @Override
                            public void callback(int followId) {
                                mFollowCount--;
                                updateFollowNum(mFollowCount);
                                QuestionDetailActivity.this.followId = followId;
                                judgeFollow(followId);
                            }
                        }, isMyHelp);
                    }

                    // Result 100 is set on every click, as soon as the request is started and
                    // regardless of its outcome.
                    setResult(100);
                }
            });

            bt_follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same logic as the floating button, but the follow call is given the header
                    // button.
                    if (followId == 0) {
                        FollowUtils.followType(QuestionDetailActivity.this, questionId, 1, bt_follow, false, new FollowUtils.OnFollowCallBack() {
                            @Override
                            public void callback(int followId) {
                                mFollowCount++;
                                updateFollowNum(mFollowCount);
                                QuestionDetailActivity.this.followId = followId;
                                judgeFollow(followId);
                            }
                        }, isMyHelp);
                    } else {
                        FollowUtils.cancelFollow(QuestionDetailActivity.this, questionId, followId + "", new FollowUtils.OnFollowCallBack() {
                            @Override
                            public void callback(int followId) {
                                mFollowCount--;
                                updateFollowNum(mFollowCount);
                                QuestionDetailActivity.this.followId = followId;
                                judgeFollow(followId);
                            }
                        }, isMyHelp);
                    }
                    setResult(100);
                }
            });
        }
    }


    private void judgeFollow(final int followId) {
        // Both buttons always show the same state: unfollowed when the id is 0, followed
        // otherwise.
        if (followId == 0) {
            FollowUtils.setFollowStatus(this, floatFollowBTN, false, 1);
            FollowUtils.setFollowStatus(this, bt_follow, false, 1);
        } else {
            FollowUtils.setFollowStatus(this, floatFollowBTN, true, 1);
            FollowUtils.setFollowStatus(this, bt_follow, true, 1);
        }
    }


    @SuppressWarnings("unused")
    public void onEventMainThread(Event.AnswerListEvent event) {
        requestQuestion(true);
    }


    @SuppressWarnings("unused")
    public void onEventMainThread(Event.AnswerDetailEvent event) {
        // Passes the answer id from the event to the adapter's countForScan; it is skipped before
        // the first page has loaded.
        if (answerAdapter != null)
            answerAdapter.countForScan(event.answerId);
    }

    /**
     * Starts the screen with all three extras that initData reads; a null context does nothing.
     */
    public static void toActivity(Context context, String questionId, boolean isDetail, boolean isMyHelp) {
        if (context != null) {
            Intent intent = new Intent(context, QuestionDetailActivity.class);
            intent.putExtra("questionId", questionId);
            intent.putExtra("isDetail", isDetail);
            intent.putExtra("isMyHelp", isMyHelp);
            context.startActivity(intent);
        }
    }

    /**
     * Leaves out the isMyHelp extra, so initData falls back to false and uses the knowledge
     * server.
     */
    public static void toActivity(Context context, String questionId, boolean isDetail) {
        if (context != null) {
            Intent intent = new Intent(context, QuestionDetailActivity.class);
            intent.putExtra("questionId", questionId);
            intent.putExtra("isDetail", isDetail);
            context.startActivity(intent);
        }
    }

    /**
     * 点击最佳答案的弹框提示
     */
    public void setBestDialog(final long answerId) {
        // Confirming calls setBest with the answer id and then closes the dialog; cancelling just
        // dismisses it.
        commonDialog = CommonDialog.newIns(this)
                .setContentText("确定将该答案设置为最佳答案？")
                .setContentGravity(Gravity.CENTER)
                .setCancelText("取消").setComfirmText("确定")
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .show();
        commonDialog.setComfirmClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBest(answerId);
                commonDialog.dismiss();
            }
        });
    }

    /**
     * 网络请求
     *
     * @param answerId 答案id
     */
    private void setBest(final long answerId) {
        // Created once and reused. The forum branch overwrites the message id on every call, which
        // stays consistent because isMyHelp does not change after initData.
        if (requestSetBest == null) {
            requestSetBest = new RequestSetBest();
            requestSetBest.msgId = "SET_BEST";
        }
        // The long answer id is narrowed to int for the request.
        requestSetBest.answerId = (int) answerId;
        String url;
        if (isMyHelp) {
            requestSetBest.msgId = "SET_BBS_BEST";
            requestSetBest.bbsType = 2;
            url = Servers.server_network_bbs;
        } else {
            url = Servers.server_network_knowledge;
        }
        YQNetWork yqNetWork = YQNetWork.newIns(this, url, false);
        yqNetWork.postRequest(requestSetBest, new YQNetCallBack<BaseResponse>() {
            @Override
            public BaseResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, BaseResponse.class);
            }

            @Override
            public void onSuccess(BaseResponse baseResponse) {
                super.onSuccess(baseResponse);
                // Only a response code of 0 updates the screen. It clears askDetail.isShow and
                // tells the adapter which answer was accepted, then shows the reward points if any
                // were offered, otherwise a plain accepted message.
                if (baseResponse.code == 0) {
                    askDetail.isShow = false;
                    answerAdapter.updateData((int) answerId);
                    if (askInfo.rewardpoint > 0) {
                        ToastUtil.showShort("对方获得" + askInfo.rewardpoint + "积分");
                    } else {
                        ToastUtil.showShort("答案已被采纳");
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }

    /**
     * Locking appends a lock badge to both titles and disables the answer button. Unlocking
     * rebuilds both titles from mOriginTitle and the reward, which also drops any badge appended
     * earlier.
     */
    private void updateLockStr(boolean lock) {
        if (lock) {
            askTitleTV.append(SpanTextUtils.getKnowledgeItemStatePicStr(context, "已锁定", R.drawable.ic_lock));
            floatAskTitlteTV.append(SpanTextUtils.getKnowledgeItemStatePicStr(context, "已锁定", R.drawable.ic_lock));
            mAnswerButton.setEnabled(false);
        } else {
            SpanTextUtils.setRewardTitle(askTitleTV, mOriginTitle, mRewardPoint);
            SpanTextUtils.setRewardTitle(floatAskTitlteTV, mOriginTitle, mRewardPoint);
            mAnswerButton.setEnabled(true);
        }
    }

    private void updateDeleteStr(boolean delete) {
        // Deletion only appends a badge and hides the answer button; no branch undoes it.
        if (delete) {
            floatAskTitlteTV.append(SpanTextUtils.getKnowledgeItemStatePicStr(context, "已删除", R.drawable.knowledge_icon_delete));
            askTitleTV.append(SpanTextUtils.getKnowledgeItemStatePicStr(context, "已删除", R.drawable.knowledge_icon_delete));
            mAnswerButton.setVisibility(View.GONE);
        }
    }

    public void showMoreMenuUI() {
        // The menu object is built once and reused.
        if (moreMenuUI == null) {
            moreMenuUI = new KnowledgeMoreMenuUI(this, false, mMoreMenuClickListener);
        }

        // Options are only switched on here, never off: report for anyone who is not the author,
        // delete for the author or an admin, and the lock items with the current lock state for
        // admins.
        if (!mIsAuthor) {
            moreMenuUI.setShowReport(true);
        }

        if (mIsAuthor || mIsAdmin) {
            moreMenuUI.setShowDelete(true);
        }

        if (mIsAdmin) {
            moreMenuUI.setShowLock(true);
            moreMenuUI.setLockState(mIsLock);
            moreMenuUI.setShowMyLock(true);
        }
        moreMenuUI.show();
    }

    private void requestLock() {
        // The requested state is the opposite of the current one, and mIsLock takes it only when
        // the request succeeds.
        boolean lockState = !mIsLock;
        RequestSetKnowledgeInfo.Lock request = new RequestSetKnowledgeInfo.Lock();
        request.id = questionId;
        request.lock = lockState;

        String url;
        if (isMyHelp) {
            // The forum case gets its own message id; the knowledge case sends the request's own
            // value.
            request.msgId = "SET_BBS_INFO";
            url = Servers.server_network_bbs;
        } else {
            url = Servers.server_network_knowledge;
        }
        showLoadingDialog();
        YQNetWork yqNetWork = YQNetWork.newIns(this, url, false);
        yqNetWork.postRequest(request, new YQNetCallBack<BaseResponse>() {
            @Override
            public BaseResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, BaseResponse.class);
            }

            @Override
            public void onSuccess(BaseResponse baseResponse) {
                super.onSuccess(baseResponse);
                mIsLock = lockState;
                // On success, both titles and the menu's lock label are refreshed to match the new
                // state.
                updateLockStr(mIsLock);
                moreMenuUI.setLockState(mIsLock);
                if (mIsLock) {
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
        // Forwards results to RedirectHelper, which handles the share-to-circle flow started with
        // SHARE_REQUEST_CODE from the more menu.
        RedirectHelper.handleRedirectResult(this, requestCode, resultCode, data);
    }
}
