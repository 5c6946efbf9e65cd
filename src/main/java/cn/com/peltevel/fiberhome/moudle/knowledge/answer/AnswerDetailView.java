/*
 * Shows one answer in detail: author, time, a follow button and the answer body rendered in a
 * DetailsWebView, inside a scroll view that can report whether it is at the top. A caller sets the
 * answer id and position, then calls resume, which either redraws from the cached AnswerDetail or
 * calls requestDetail. requestDetail posts to the knowledge or bbs server and redraws only if the
 * view still has the position the request was made for. It then posts AnswerDetailEvent and passes
 * the result to the caller's callback. The follow button uses followId from the cached detail to
 * choose between following and cancelling.
 */
package cn.com.peltevel.fiberhome.moudle.knowledge.answer;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.RequestAnswerDetails;
import cn.com.peltevel.fiberhome.http.response.AnswerDetailResponse;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.knowledge.common.SpanTextUtils;
import cn.com.peltevel.fiberhome.moudle.knowledge.follow.FollowUtils;
import cn.com.peltevel.fiberhome.moudle.mainpage.infodetail.DetailsWebView;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.ScreenUtils;
import cn.com.peltevel.opensource.view.avatar.AvatarTextImageView;
import cn.com.peltevel.opensource.view.observablescrollview.ObservableScrollView;

import de.greenrobot.event.EventBus;

public class AnswerDetailView extends FrameLayout implements ScrollListener {

    private String answerId;
    private BaseActivity activity;
    private DetailsWebView webViewDetail;
    private TextView answerUserNameTV;
    private TextView answerTimeTV;
    private AvatarTextImageView answerUserIconIV;
    private Button bt_follow;
    /**
     * Sent as the request's isDetail flag; it is set through setDetail.
     */
    private boolean isDetail;
    /**
     * Position the view currently represents; a response is drawn only if its request position
     * equals this.
     */
    private int position;
    private ObservableScrollView scrollView;
    private TextView askTagTV;
    private TextView askTitleTV;
    /**
     * Set only by the two-argument constructor; the XML constructors leave it false, so those
     * views talk to the knowledge server.
     */
    private boolean isMyHelp;

    public AnswerDetailView(Context context, boolean isMyHelp) {
        super(context);
        this.isMyHelp=isMyHelp;
        init(context);
    }

    public AnswerDetailView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AnswerDetailView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The context must be a BaseActivity, since it is cast here and again for the
        // DetailsWebView.
        activity = (BaseActivity) context;
        inflate(context, R.layout.layout_answer_detail, this);
        answerUserNameTV = (TextView) findViewById(R.id.answer_details_username);
        answerTimeTV = (TextView) findViewById(R.id.answer_details_time);
        answerUserIconIV = (AvatarTextImageView) findViewById(R.id.answer_details_userhead);
        bt_follow = (Button) findViewById(R.id.bt_follow);

        scrollView = ((ObservableScrollView) findViewById(R.id.scrollview));

        // The body width passed on is the screen width converted by pxToDipF, minus 14.
        webViewDetail = new DetailsWebView(findViewById(R.id.answer_details_webview),
                (BaseActivity) getContext(), (int) (BaseUtils.pxToDipF(ScreenUtils.getScreenWidth(getContext())) - 14));

        bt_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before a detail has been loaded do nothing.
                if (answerDetail == null || answerDetail.answer == null) {
                    return;
                }
                // A followId of 0 means not followed, so the tap follows the author; otherwise it
                // cancels using the stored followId, and either callback stores the returned id
                // and redraws the button.
                if (answerDetail.followId == 0) {
                    FollowUtils.followType(getContext(), answerDetail.answer.createId + "", 3, bt_follow, false, new FollowUtils.OnFollowCallBack() {
                        @Override
                        public void callback(int followId) {
                            answerDetail.followId = followId;
                            judgeFollow(followId);
                        }
                    },isMyHelp);
                } else {
                    FollowUtils.cancelFollow(getContext(), answerDetail.answer.createId + "", answerDetail.followId + "", new FollowUtils.OnFollowCallBack() {
                        @Override
                        public void callback(int followId) {
                            answerDetail.followId = followId;
                            judgeFollow(followId);
                        }
                    },isMyHelp);
                }
            }
        });
    }

    /**
     * Switching to a different id drops the cached detail, so the next resume must request it;
     * setting the same id keeps the cache.
     */
    public void setAnswerId(String answerId) {
        if (!TextUtils.equals(this.answerId, answerId)) {
            answerDetail = null;
        }
        this.answerId = answerId;
    }

    public void setDetail(boolean detail) {
        isDetail = detail;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void requestDetail(final int positionN, final GetAnswerDetailCallBack getAnswerDetailCallBack) {
        // An empty answerId sends nothing and never calls the callback.
        if (!TextUtils.isEmpty(answerId)) {
            String url=Servers.server_network_knowledge;
            final RequestAnswerDetails requestAnswerDetails = new RequestAnswerDetails();
            requestAnswerDetails.answerId = answerId;
            requestAnswerDetails.isDetail = isDetail;
            if(isMyHelp){
                requestAnswerDetails.msgId="ANSWER_BBS_DETAIL";
                requestAnswerDetails.bbsType=2;
                url=Servers.server_network_bbs;
            }
            YQNetWork yqNetWork = YQNetWork.newIns(activity, url, false);
            yqNetWork.postRequest(requestAnswerDetails, new YQNetCallBack<AnswerDetailResponse>() {
                @Override
                public AnswerDetailResponse parse(String jsonStr) {
                    return GsonUtils.fromJson(jsonStr, AnswerDetailResponse.class);
                }

                @Override
                public void onSuccess(AnswerDetailResponse result) {
                    super.onSuccess(result);
                    if (result != null && result.resultMap != null) {
                        // Example: if a request made for position 2 returns after setPosition(3),
                        // the view keeps its current content, but the event and the callback still
                        // fire with position 2.
                        if(positionN==position){
                            freshUI(result.resultMap);
                        }
                        if (result.resultMap != null && result.resultMap.answer != null) {
                            Event.AnswerDetailEvent event = new Event.AnswerDetailEvent();
                            event.answerId = result.resultMap.answer.id;
                            EventBus.getDefault().post(event);
                        }
                        if (getAnswerDetailCallBack != null) {
                            // Passes the detail from this reply, whether or not freshUI ran above.
                            getAnswerDetailCallBack.onGetAnswerDetail(result.resultMap, positionN);
                        }
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        }
    }

    private AnswerDetailResponse.AnswerDetail answerDetail;

    /**
     * With a cached detail and needRequest false, the view redraws without any network call;
     * otherwise it requests for the current position.
     */
    public void resume(GetAnswerDetailCallBack getAnswerDetailCallBack, boolean needRequest) {
        if (answerDetail != null && !needRequest) {
            freshUI(answerDetail);
        } else {
            requestDetail(position, getAnswerDetailCallBack);
        }

    }

    private void judgeFollow(int followId) {
        // 0 shows the not-followed state and any other id shows followed; the 3 matches the value
        // passed to followType.
        if (followId == 0) {
            FollowUtils.setFollowStatus(getContext(), bt_follow, false, 3);
        } else {
            FollowUtils.setFollowStatus(getContext(), bt_follow, true, 3);
        }
    }

    public static interface GetAnswerDetailCallBack {
        void onGetAnswerDetail(AnswerDetailResponse.AnswerDetail answerDetail, int requestPositionN);
    }


    /**
     * Caches the detail for resume; the detail itself must be non-null, and the follow button is
     * updated even when answer is missing.
     */
    public void freshUI(AnswerDetailResponse.AnswerDetail answerDetail) {
        this.answerDetail = answerDetail;
        if (answerDetail.answer != null) {
            answerTimeTV.setText(DateUtil.toCommentTime(answerDetail.answer.createDate));
            answerUserNameTV.setText(answerDetail.answer.name);
            // A state of 0 appends a deleted marker after the name, so this must run after the
            // name's setText or the marker would be overwritten.
            updateDeleteStr(answerDetail.answer.state==0);
            answerUserIconIV.setImage(getContext(), ResServer.getUserHeadThumbnail(answerDetail.answer.txPic), R.drawable.ic_default_avatar, 4, answerDetail.answer.name, 10);
            webViewDetail.setWebContent(answerDetail.answer.content, answerDetail.photoList);
        }
        judgeFollow(this.answerDetail.followId);
    }

    private void updateDeleteStr(boolean delete) {
        if (delete) {
            answerUserNameTV.append(SpanTextUtils.getKnowledgeItemStatePicStr(getContext(), "已删除", R.drawable.knowledge_icon_delete));
        }
    }

    @Override
    public boolean isScrollTop() {
        return scrollView.getScrollY() <= 0;
    }

    @Override
    public boolean isScrollBottom() {
        // Always false, so the bottom is never reported as reached.
        return false;
    }
}
