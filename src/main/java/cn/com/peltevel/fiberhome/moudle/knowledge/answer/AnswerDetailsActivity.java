/*
 * Shows one answer of a question in a swipeable pager, where each page is another answer to the
 * same question. initData reads the answer id and asks either the knowledge server or the bbs
 * server, depending on isMyHelp, for the question that owns it. The reply fills the title and
 * topic labels and builds an AnswerPageAdapter from the answer id list, the page count and the
 * 1-based index of the opened answer. Each page loads its own detail and reports it back through a
 * callback, and the adapter caches it by position. When the selected page's detail arrives or the
 * selection changes, freshToolBar redraws the bottom toolbar and the right menu from that cached
 * detail.
 */
package cn.com.peltevel.fiberhome.moudle.knowledge.answer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.response.AnswerDetailResponse;
import cn.com.peltevel.fiberhome.im.redirect.RedirectHelper;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.model.ShareModel;
import cn.com.peltevel.fiberhome.moudle.knowledge.KnowledgeActivityManager;
import cn.com.peltevel.fiberhome.moudle.knowledge.KnowledgeMoreMenuUI;
import cn.com.peltevel.fiberhome.moudle.knowledge.KnowledgeToolBar;
import cn.com.peltevel.fiberhome.moudle.knowledge.TopicActivity;
import cn.com.peltevel.fiberhome.moudle.knowledge.common.KnowledgeRequestUtils;
import cn.com.peltevel.fiberhome.moudle.knowledge.common.SpanTextUtils;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.moudle.tipoff.TipoffTypeActivity;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.ShareUtil;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnswerDetailsActivity extends BaseActivity {
    private ViewPager viewPager;
    private KnowledgeToolBar toolBar;
    private TextView askTitleTV, askTagTV;
    private View rightMenu;
    private AnswerPageAdapter pageAdapter;

    /**
     * Answer opened from the intent, used only by the first request; later actions use the
     * selected page's id from the adapter.
     */
    private String answerId;
    /**
     * questionId, topicId and title come from the server reply in requestDetail; until it arrives
     * they are null, so the title and tag taps do nothing.
     */
    private String questionId;
    private String topicId;
    private String title;
    /**
     * Passed to every page; initData defaults it to true when the extra is missing.
     */
    private boolean isDetail;
    /**
     * Read in initView; selects the bbs server and message id and is passed on to pages, the
     * toolbar, linked screens, the share target type and the delete call.
     */
    private boolean isMyHelp;

    @Override
    protected int setContentViewResId() {
        setRegisterEvent(true);
        setCopyright(true);
        return R.layout.activity_answer_details_new;
    }

    @Override
    protected void initView() {
        isMyHelp = getIntent().getBooleanExtra("isMyHelp", false);
        titleView.removeAllLeftMenu(false);
        titleView.addLeftDrawableMenuWithText(this, R.drawable.ic_back_black, 20, 20, onBackClickListener);
        askTitleTV = (TextView) findViewById(R.id.answer_details_title);
        askTagTV = (TextView) findViewById(R.id.answer_details_tag);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        toolBar = (KnowledgeToolBar) findViewById(R.id.toolbar);
        toolBar.setActivity(this);
        // Title and tag only navigate once the question lookup has supplied their ids; an empty id
        // leaves the tap without effect.
        askTitleTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(questionId)) {
                    QuestionDetailActivity.toActivity(AnswerDetailsActivity.this, questionId, true, isMyHelp);
                }
            }
        });
        askTagTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(topicId)) {
                    TopicActivity.startActivity(AnswerDetailsActivity.this, topicId, isMyHelp);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        KnowledgeActivityManager.getInstance().onActivityCreated(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KnowledgeActivityManager.getInstance().onActivityDestroyed(this);
    }

    /**
     * Creates the title-bar menu button on the first call and afterwards only toggles its
     * visibility, so repeated toolbar refreshes do not add a second button; a tap opens the
     * more-menu only once the selected page's detail has loaded.
     */
    private void showRightMenu(boolean show) {
        if (rightMenu == null) {
            rightMenu = titleView.addRightDrawableMenu(this, R.drawable.ic_menu_black, 20, 20, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pageAdapter.getAnswerDetail() != null) {
                        showMoreMenuUI(pageAdapter.getAnswerDetail());
                    }
                }
            });
        }
        if (show) {
            rightMenu.setVisibility(View.VISIBLE);
        } else {
            rightMenu.setVisibility(View.GONE);
        }
    }

    /**
     * With no answer id it shows a short toast and closes the screen; otherwise it starts the
     * question lookup.
     */
    @Override
    protected void initData() {
        answerId = getIntent().getStringExtra("answerId");
        isDetail = getIntent().getBooleanExtra("isDetail", true);
        if (TextUtils.isEmpty(answerId)) {
            ToastUtil.showShort("回答异常");
            finish();
        } else {
            requestDetail();
        }
    }

    /**
     * Serves as both the pager adapter and the page-change listener. Pages are AnswerDetailView
     * instances, positions map to entries of answerIds, and loaded details are cached per position
     * in answerDetailMap, so revisiting a page shows the cached detail instead of requesting it
     * again.
     */
    class AnswerPageAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
        /**
         * Pool of views detached by destroyItem, held weakly; instantiateItem takes from the front
         * of the pool.
         */
        private List<WeakReference<AnswerDetailView>> viewList;
        private List<String> answerIds;
        private BaseActivity context;
        private boolean isDetail;
        /**
         * Page count from the server, kept apart from the size of answerIds; positions past the
         * end of the id list get a null answer id.
         */
        private int count;
        private Map<Integer, AnswerDetailResponse.AnswerDetail> answerDetailMap = new HashMap<>();
        private AnswerDetailResponse.AnswerDetail answerDetail;
        /**
         * Starts at 0 and changes only in onPageSelected; getAnswerDetail and getAnswerDetailId
         * both read it.
         */
        private int selectIndex;
        /**
         * Views currently attached to the pager, searched by onPageSelected to resume the newly
         * selected page.
         */
        private List<AnswerDetailView> viewCache = new ArrayList<>();
        /**
         * Caches every reported detail but refreshes the toolbar only when it belongs to the
         * selected page, so a neighbouring page that finishes loading leaves the toolbar alone.
         */
        private AnswerDetailView.GetAnswerDetailCallBack answerDetailCallBack = new AnswerDetailView.GetAnswerDetailCallBack() {
            @Override
            public void onGetAnswerDetail(AnswerDetailResponse.AnswerDetail answerDetail, int position) {
                answerDetailMap.put(position, answerDetail);
                if (selectIndex == position) {
                    ((AnswerDetailsActivity) context).freshToolBar();
                }
            }
        };

        public AnswerPageAdapter(BaseActivity context, boolean isDetail, int count) {
            this.context = context;
            this.isDetail = isDetail;
            this.count = count;
            viewList = new ArrayList<>();
        }

        public void setAnswerIds(List<String> answerIds) {
            this.answerIds = answerIds;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Dropping the view from viewCache keeps onPageSelected from resuming a view that is
            // no longer attached.
            viewCache.remove(object);
            // Detached pages are kept weakly so they can be reused by instantiateItem
            viewList.add(new WeakReference<>((AnswerDetailView) object));
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            AnswerDetailView answerDetailView = null;
            // Reuses the oldest detached view if one exists; its weak referent may already be
            // gone, and then initView builds a new view.
            if (viewList.size() > 0) {
                WeakReference<AnswerDetailView> weakRef = viewList.remove(0);
                answerDetailView = weakRef.get();
            }
            answerDetailView = initView(answerDetailView, position);
            container.addView(answerDetailView);
            viewCache.add(answerDetailView);
            return answerDetailView;
        }

        /**
         * Rebinds a new or reused view to position: it sets the position, the answer id and the
         * isDetail flag, then either shows the cached detail or asks the view to load it and
         * report back through answerDetailCallBack. The position is also stored as the view tag,
         * which freshCurrentItem uses to find the current page.
         */
        private AnswerDetailView initView(AnswerDetailView answerDetailView, int position) {
            if (answerDetailView == null) {
                answerDetailView = new AnswerDetailView(context, ((AnswerDetailsActivity) context).isMyHelp);
            }
            answerDetailView.setPosition(position);
            String answerId = getAnswerId(position);
            answerDetailView.setAnswerId(answerId);
            answerDetailView.setDetail(isDetail);
            AnswerDetailResponse.AnswerDetail answerDetail = answerDetailMap.get(position);
            if (answerDetail == null) {
                answerDetailView.requestDetail(position, answerDetailCallBack);
            } else {
                answerDetailView.freshUI(answerDetail);
            }
            answerDetailView.setTag(position);
            return answerDetailView;
        }

        /**
         * Finds the current page by its position tag and resumes it; isEmit is true for a refresh
         * event and false after a delete.
         */
        public void freshCurrentItem(boolean isEmit) {
            if (((AnswerDetailsActivity) context).viewPager != null) {
                View view = ((AnswerDetailsActivity) context).viewPager.findViewWithTag(((AnswerDetailsActivity) context).viewPager.getCurrentItem());
                if (view != null) {
                    ((AnswerDetailView) view).resume(answerDetailCallBack, isEmit);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * selectIndex is updated before freshToolBar so the toolbar reads the new page's cached
         * detail; if that detail has not loaded yet, the toolbar stays hidden until the callback
         * delivers it. The attached view for this position is then resumed.
         */
        @Override
        public void onPageSelected(int i) {
            selectIndex = i;
            answerDetail = answerDetailMap.get(i);
            ((AnswerDetailsActivity) context).freshToolBar();
            for (AnswerDetailView answerDetailView : viewCache) {
                if (answerDetailView.getPosition() == i) {
                    answerDetailView.resume(answerDetailCallBack, false);
                    break;
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }

        /**
         * Null while the selected page's detail has not loaded; callers check for that.
         */
        public AnswerDetailResponse.AnswerDetail getAnswerDetail() {
            return answerDetailMap.get(selectIndex);
        }

        /**
         * Returns null when the ids are missing or the position is past the list end; for example,
         * a count of 5 with 3 ids gives null at positions 3 and 4.
         */
        public String getAnswerId(int position) {
            if (answerIds != null && answerIds.size() > position) {
                return answerIds.get(position);
            }
            return null;
        }

        public String getAnswerDetailId() {
            return getAnswerId(selectIndex);
        }
    }

    private KnowledgeMoreMenuUI moreMenuUI;

    /**
     * Builds a new sheet on each call. Report is offered only on other users' answers, and delete
     * on one's own answers or to admins; an admin viewing another user's answer gets both options.
     */
    public void showMoreMenuUI(AnswerDetailResponse.AnswerDetail answerDetail) {
        moreMenuUI = new KnowledgeMoreMenuUI(this, false, mMoreMenuClickListener);
        if (!answerDetail.isSelf) {
            moreMenuUI.setShowReport(true);
        }
        if (answerDetail.isSelf || answerDetail.isAdmin) {
            moreMenuUI.setShowDelete(true);
        }
        moreMenuUI.show();
    }

    /**
     * Builds one share model for the selected answer before branching on the tapped item. The
     * share URL combines type 3, the question id and the selected answer id. Whichever branch
     * runs, the sheet is then dismissed and released.
     */
    private View.OnClickListener mMoreMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String answerId = pageAdapter.getAnswerDetailId();
            boolean hasCompanyInfo = UserSession.session().hasCompanyInfo();
            ShareModel shareModel = new ShareModel();
            ShareModel.QuanziShareModel quanziShareModel = new ShareModel.QuanziShareModel();
            // The target type is 10 when isMyHelp is set and 7 otherwise, always with subtype 3.
            quanziShareModel.targetType = isMyHelp ? 10 : 7;
            quanziShareModel.targetId = String.valueOf(questionId);
            quanziShareModel.targetSubType = 3;
            String logo = Servers.share_applogo;
            String logoUrl = ResServer.getAbsResUrl(logo, !hasCompanyInfo);
            quanziShareModel.imageUrl = logoUrl;
            quanziShareModel.title = title;
            quanziShareModel.canshare = true;
            quanziShareModel.id = answerId;
            quanziShareModel.answerId = answerId;
            shareModel.quanziModel = quanziShareModel;

            shareModel.setTitle(title);
            shareModel.setImageUrl(logoUrl);
            shareModel.setUrl(CommonServer.getKnowledgeShareUrl(3, questionId, answerId));
            switch (v.getId()) {
                case R.id.lay_share_weixin: {
                    ShareUtil.weixin(shareModel, AnswerDetailsActivity.this);
                    break;
                }
                case R.id.lay_share_wenxin_pyq: {
                    ShareUtil.WechatMoments(shareModel, AnswerDetailsActivity.this);
                    break;
                }
                case R.id.lay_share_qq: {
                    ShareUtil.qq(shareModel, AnswerDetailsActivity.this);
                    break;
                }
                case R.id.lay_share_quanzi: {
                    RedirectHelper.intoRedirectForResult(AnswerDetailsActivity.this, shareModel, RedirectHelper.SHARE_REQUEST_CODE);
                    break;
                }
                case R.id.lay_knowledge_menu_delete: {
                    // The question id is passed as a long. On success the answer is marked deleted
                    // locally and every right-side title-bar menu is removed.
                    KnowledgeRequestUtils.showDeleteDialog(context, answerId, Long.parseLong(questionId), "回答", new KnowledgeRequestUtils.ProgressCallBack() {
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
                            updateDeleteStr(true);
                            titleView.removeAllRightMenu(false);
                        }
                    },isMyHelp);
                    break;
                }
                case R.id.lay_knowledge_menu_report: {
                    TipoffTypeActivity.startActivity(context, answerId, TipoffTypeActivity.SOURCE_QIYE, 4);
                    break;
                }
            }
            // Runs after every branch, including a click id that matches none of the cases.
            moreMenuUI.dismiss();
            moreMenuUI = null;
        }
    };

    /**
     * Sets the selected cached detail's state to 0, the value freshToolBar treats as removed,
     * resumes the current page without emitting, and hides the toolbar; a false argument does
     * nothing.
     */
    private void updateDeleteStr(boolean isDelete) {
        if (isDelete) {
            if (pageAdapter != null) {
                AnswerDetailResponse.AnswerDetail answerDetail = pageAdapter.getAnswerDetail();
                if (answerDetail != null) {
                    answerDetail.answer.state = 0;
                }
                pageAdapter.freshCurrentItem(false);
            }
            toolBar.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the answer id. For the help board it also sets a message id and targets the bbs
     * server. The loading dialog shown here is dismissed in onFinish, whatever the outcome.
     */
    private void requestDetail() {
        showLoadingDialog();
        RequestQuestionByAnswerId request = new RequestQuestionByAnswerId();
        request.answerId = answerId;
        String url;
        if (isMyHelp) {
            request.msgId = "QRY_BBS_INFO_BY_ANSWER";
            url = Servers.server_network_bbs;
        } else {
            url = Servers.server_network_knowledge;
        }

        YQNetWork.newIns(this, url, false).postRequest(request, new YQNetCallBack<QuestionByAnswerIdResponse>() {
            @Override
            public QuestionByAnswerIdResponse parse(String response) {
                return GsonUtils.fromJson(response, QuestionByAnswerIdResponse.class);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(QuestionByAnswerIdResponse response) {
                super.onSuccess(response);
                // The pager is built only when the reply has a resultMap.
                if (response != null && response.resultMap != null) {
                    questionId = response.resultMap.question.questionid;
                    topicId = response.resultMap.question.topicid;
                    title = response.resultMap.question.title;
                    SpanTextUtils.setRewardTitle(askTitleTV, response.resultMap.question.title, response.resultMap.question.rewardpoint);
                    askTitleTV.setText(response.resultMap.question.title);
                    askTagTV.setText(response.resultMap.question.topicname);
                    // A new adapter is built for each successful reply. It is set as the page
                    // listener before being attached, so moving to the opened answer below reaches
                    // onPageSelected whenever that move changes the page.
                    AnswerPageAdapter adapter = new AnswerPageAdapter(AnswerDetailsActivity.this, isDetail, response.resultMap.count);
                    adapter.setAnswerIds(response.resultMap.ids);
                    pageAdapter = adapter;
                    viewPager.setOnPageChangeListener(pageAdapter);
                    viewPager.setAdapter(adapter);
                    // The server index is 1-based: index 3 opens position 2, the third answer.
                    viewPager.setCurrentItem(response.resultMap.index - 1);
                }
            }
        });
    }

    /**
     * Hides the toolbar and the right menu when the selected detail is missing or its answer state
     * is 0. Otherwise it binds the selected answer id, the topic id as a string, the like count
     * with the user's vote flag and the comment count, then shows the menu.
     */
    private void freshToolBar() {
        AnswerDetailResponse.AnswerDetail answerDetail = pageAdapter.getAnswerDetail();
        if (answerDetail == null || answerDetail.answer.state == 0) {
            toolBar.setVisibility(View.GONE);
            showRightMenu(false);
            return;
        }
        toolBar.setVisibility(View.VISIBLE);
        toolBar.setTargetId(pageAdapter.getAnswerDetailId(), answerDetail.answer.topicId + "", 1,isMyHelp);
        toolBar.setZanCount(answerDetail.answer.agreeNum, answerDetail.isVote);
        toolBar.setCommentCount(answerDetail.answer.commentNum);
        showRightMenu(true);
    }

    /**
     * Re-resumes the current page with isEmit true; ignored until the first reply has built the
     * adapter.
     */
    public void onEventMainThread(Event.RefreshNewsInfoEvent event) {
        if (pageAdapter != null) {
            pageAdapter.freshCurrentItem(true);
        }
    }

    /**
     * Leaves out isMyHelp, so the opened screen reads it as false; a null context does nothing.
     */
    public static void toActivity(Context context, String answerId, boolean isDetail) {
        if (context != null) {
            Intent intent = new Intent(context, AnswerDetailsActivity.class);
            intent.putExtra("answerId", answerId);
            intent.putExtra("isDetail", isDetail);
            context.startActivity(intent);
        }
    }

    public static void toActivity(Context context, String answerId, boolean isDetail, boolean isMyHelp) {
        if (context != null) {
            Intent intent = new Intent(context, AnswerDetailsActivity.class);
            intent.putExtra("answerId", answerId);
            intent.putExtra("isDetail", isDetail);
            intent.putExtra("isMyHelp", isMyHelp);
            context.startActivity(intent);
        }
    }

    /**
     * Hands every result, including the circle share started with SHARE_REQUEST_CODE, to
     * RedirectHelper.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        RedirectHelper.handleRedirectResult(this, requestCode, resultCode, data);
    }
}
