/*
 * Shows a two-sided opinion vote on an item detail screen. It has two labels whose widths follow
 * the red and green vote counts, two progress images split the same way, and two buttons that
 * submit a vote. setOpinion must run before any click, because onClick reads detailData and
 * requestTouPiao reads opinion.id. A click sends a request carrying the chosen side. On success
 * the shared Opinion object is updated in place and the counts and weights are redrawn from it.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage.infodetail;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request009;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.http.response.Response009;
import cn.com.peltevel.fiberhome.util.DensityUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

public class DetailsVote implements DetailsViewInterface, View.OnClickListener {

    private TextView ideaRedCountTV;
    /**
     * Shows the red opinion text and also works as a bar, because its layout weight is set to the
     * red count; ideaGreenTV is the green counterpart and gets a 3dp left padding.
     */
    private TextView ideaRedTV;
    private TextView ideaGreenCountTV;
    private TextView ideaGreenTV;
    /**
     * Progress images split by the same counts in showVoteProgress; the right one carries a 3dp
     * left margin as a gap between the two.
     */
    private final ImageView iv_idea_left_progress;
    private final ImageView iv_idea_right_progress;
    private View view;
    private BaseActivity activity;
    private String newsInfoId;
    /**
     * Both refer into the object passed to setOpinion, and vote results are written back into
     * them, so the caller's data also sees the new counts and the voted flag.
     */
    private Response009.Opinion opinion;
    private Response009.InfoDetailData detailData;

    /**
     * Binds the widgets from the given layout and registers this as click listener for the two
     * vote buttons; nothing is filled in until setOpinion is called.
     */
    public DetailsVote(View view, BaseActivity activity, String newsInfoId) {
        this.view = view;
        this.activity = activity;
        this.newsInfoId = newsInfoId;
        ideaRedCountTV = (TextView) view.findViewById(R.id.idea_tv_a);
        ideaRedTV = (TextView) view.findViewById(R.id.idea_tv_left);
        ideaGreenCountTV = (TextView) view.findViewById(R.id.idea_tv_b);
        ideaGreenTV = (TextView) view.findViewById(R.id.idea_tv_right);
        iv_idea_left_progress = (ImageView) view.findViewById(R.id.iv_idea_left_progress);
        iv_idea_right_progress = (ImageView) view.findViewById(R.id.iv_idea_right_progress);
        view.findViewById(R.id.idea_iv_a).setOnClickListener(this);
        view.findViewById(R.id.idea_iv_b).setOnClickListener(this);
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void setVisibility(int visibility) {
        if(view != null){
            view.setVisibility(visibility);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.idea_iv_a:
                // The red button sends side 1; once detailData.isOpinion is true, either button
                // only shows an already-voted toast.
                if(!detailData.isOpinion) {
                    requestTouPiao(1);
                }else{
                    ToastUtil.showShort(activity, "您已经投票了");
                }
                break;
            // The green button sends side 2.
            case R.id.idea_iv_b:
                if(!detailData.isOpinion) {
                    requestTouPiao(2);
                }else{
                    ToastUtil.showShort(activity, "您已经投票了");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts the vote for side 1 (red) or 2 (green) against the current opinion id and news id,
     * with a loading dialog open while the call runs.
     */
    private void requestTouPiao(final int opinion) {
        activity.showLoadingDialog("投票中");
        Request009 request009 = new Request009();
        request009.msgId = "APP069";
        request009.userId = activity.userId;
        request009.newsId = newsInfoId;
        request009.id = this.opinion.id;
        request009.opinion = opinion;
        YQNetWork yINetWork = new YQNetWork(activity, Servers.server_network);
        yINetWork.postRequest(false, true, request009, new YQNetCallBack() {
            @Override
            public void onSuccess(BaseResponse result) {
                super.onSuccess(result);
                // Marks the item as voted so later clicks stop at the toast, then adds this vote
                // to the local count instead of reloading the data.
                detailData.isOpinion = true;
                if (opinion == 1) {
                    DetailsVote.this.opinion.rednum++;
                } else {
                    DetailsVote.this.opinion.greennum++;
                }
                ideaRedCountTV.setText("" + DetailsVote.this.opinion.rednum);
                ideaGreenCountTV.setText("" + DetailsVote.this.opinion.greennum);

                // Counts become layout weights, so the labels share the row in proportion: red 3
                // and green 1 gives red three quarters of the space. After a vote at least one
                // count is positive, so the equal-weight case from setOpinion is not needed here.
                ideaRedTV
                        .setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                DetailsVote.this.opinion.rednum));
                ideaGreenTV
                        .setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                DetailsVote.this.opinion.greennum));
                ideaGreenTV
                        .setPadding(
                                DensityUtils.dip2px(DetailsVote.this.activity,
                                        3), 0, 0, 0);
                showVoteProgress(DetailsVote.this.opinion.rednum, DetailsVote.this.opinion.greennum);
            }

            @Override
            public void onError(int returnCode, String msg) {
                super.onError(returnCode, msg);
                // Shows the server's message; counts and the voted flag stay as they were.
                ToastUtil.showShort(DetailsVote.this.activity, msg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Closes the dialog opened at the start of requestTouPiao.
                DetailsVote.this.activity.dismissLoadingDialog();
            }
        });
    }

    /**
     * Stores the detail data and its opinion. A null opinion hides the whole vote view; otherwise
     * counts, texts and weights are filled in.
     */
    public void setOpinion(Response009.InfoDetailData detailData) {
        this.detailData = detailData;
        this.opinion = detailData.opinion;
        if (opinion == null) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            ideaRedCountTV.setText("" + opinion.rednum);
            ideaGreenCountTV.setText("" + opinion.greennum);
            ideaRedTV.setText(opinion.redopinion);
            ideaGreenTV.setText(opinion.greenopinion);
            // With no votes both weights would be zero, so each side gets weight 1 and the row is
            // split evenly.
            if (opinion.rednum == 0 && opinion.greennum == 0) {
                ideaRedTV
                        .setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.MATCH_PARENT, 1));
                ideaGreenTV
                        .setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.MATCH_PARENT, 1));
                ideaGreenTV
                        .setPadding(
                                DensityUtils.dip2px(view.getContext(),
                                        3), 0, 0, 0);
            } else {
                ideaRedTV
                        .setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                opinion.rednum));
                ideaGreenTV
                        .setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                opinion.greennum));
                ideaGreenTV
                        .setPadding(
                                DensityUtils.dip2px(view.getContext(),
                                        3), 0, 0, 0);
            }
            showVoteProgress(opinion.rednum, opinion.greennum);
        }
    }

    /**
     * The parameters only choose between the even split and the count split; the weights
     * themselves come from the opinion field, so it must already be set. Example: 0 and 0 gives
     * two equal halves, while 2 and 6 gives the left image a quarter of the width.
     */
    private void showVoteProgress(int leftNum, int rightNum) {
        if (leftNum == 0 && rightNum == 0) {
            iv_idea_left_progress.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            LinearLayout.LayoutParams layoutParams_right = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            layoutParams_right.setMargins(DensityUtils.dip2px(view.getContext(), 3), 0, 0, 0);
            iv_idea_right_progress.setLayoutParams(layoutParams_right);
        } else {
            iv_idea_left_progress.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, opinion.rednum));
            LinearLayout.LayoutParams layoutParams_right = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, opinion.greennum);
            layoutParams_right.setMargins(DensityUtils.dip2px(view.getContext(), 3), 0, 0, 0);
            iv_idea_right_progress.setLayoutParams(layoutParams_right);
        }
    }

    /**
     * Returns the same Opinion object that votes update in place, or null before setOpinion or
     * when the data has none.
     */
    public Response009.Opinion getOpinion() {
        return opinion;
    }
}
