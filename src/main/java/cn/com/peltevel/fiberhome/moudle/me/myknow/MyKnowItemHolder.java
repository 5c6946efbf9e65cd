/*
 * Binds one MyKnowResponse.Know to a row of the "my content" list, with the layout set by the type
 * code given at construction: 1 question, 2 article, 3 answer. setData switches sections on and
 * off for that type, fills counters and a reward hint, loads the avatar and optional title image
 * with Glide, and sets the resolved-state button. A row tap opens the question, answer or article
 * detail screen for the item. Every view that setData toggles is set both ways, so a recycled
 * holder doesn't keep state from an earlier item.
 */
package cn.com.peltevel.fiberhome.moudle.me.myknow;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.common.view.CommonDialog;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.BaseHolder;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.response.MyKnowResponse;
import cn.com.peltevel.fiberhome.moudle.knowledge.answer.AnswerDetailsActivity;
import cn.com.peltevel.fiberhome.moudle.knowledge.answer.QuestionDetailActivity;
import cn.com.peltevel.fiberhome.moudle.knowledge.article.KnowledgeArticleDetailActivity;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.ScreenUtils;
import cn.com.peltevel.opensource.glide.GlideRoundTransform;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * 我的知道列表项Holder
 */
public class MyKnowItemHolder extends BaseHolder<MyKnowResponse.Know>
{

    private LinearLayout ll_myknow;
    private ImageView iv_head;//图像
    private TextView tv_from;//讨论话题的人
    private TextView tv_time;//评论时间
    private TextView tv_title;
    private TextView tv_content;//内容
    private ImageView iv_title;//知识图片
    private ImageView img_state;//知识状态
    private LinearLayout ll_type_question;//问题类型文章类型
    private TextView tv_love;//关注人数
    private TextView tv_answer;//回答数
    private LinearLayout ll_type_answer;//回答类型文章类型
    private TextView tv_read;//阅读量
    private TextView tv_comment;//评论数
    private TextView tv_zan;//赞赏数
    private TextView tv_tips;//提示
    private Button bt_resolve;//移除知道，问题解决

    /**
     * 问题.文章.回答布局类型
     */
    private final static int TYPE_QUESTION = 1;
    private final static int TYPE_ARTICLE = 2;
    private final static int TYPE_ANSWER = 3;
    /**
     * Fixed at construction from the fragment's type code and compared with the TYPE constants in
     * setData and in the row click handler.
     */
    private int type;

    /**
     * 取消移除知道，问题是否解决dialog
     */
    private CommonDialog commonDialog;

    public MyKnowItemHolder(ViewGroup parent, int type)
    {
        super(parent, R.layout.item_myknow);
        this.type = type;
        ll_myknow = (LinearLayout) $(R.id.ll_myknow);
        iv_head = (ImageView) $(R.id.iv_head);
        tv_from = (TextView) $(R.id.tv_from);
        tv_time = (TextView) $(R.id.tv_time);
        iv_title = (ImageView) $(R.id.iv_title);
        tv_title = (TextView) $(R.id.tv_title);
        img_state = (ImageView) $(R.id.img_state);
        tv_content = (TextView) $(R.id.tv_content);
        ll_type_question = (LinearLayout) $(R.id.ll_type_question);
        tv_love = (TextView) $(R.id.tv_love);
        tv_answer = (TextView) $(R.id.tv_answer);
        ll_type_answer = (LinearLayout) $(R.id.ll_type_answer);
        tv_read = (TextView) $(R.id.tv_read);
        tv_comment = (TextView) $(R.id.tv_comment);
        tv_zan = (TextView) $(R.id.tv_zan);
        tv_tips = (TextView) $(R.id.tv_tips);
        bt_resolve = (Button) $(R.id.bt_resolve);
        // Caps the author name at half the screen width; for example, a 1080-pixel-wide screen
        // gives 540.
        tv_from.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) / 2);

    }

    @Override
    public void setData(final MyKnowResponse.Know item)
    {
        //回答类型（问题、文章、回答）
        if (type == TYPE_QUESTION)
        {
            // Each branch sets the same five views both ways, so a recycled row never keeps
            // sections from another type. A type outside 1 to 3 changes none of them.
            tv_content.setVisibility(View.GONE);
            bt_resolve.setVisibility(View.VISIBLE);
            ll_type_question.setVisibility(View.VISIBLE);
            ll_type_answer.setVisibility(View.GONE);
            // Prefixing an empty string turns the count into text. Passing a bare int to setText
            // would be read as a string resource id.
            tv_love.setText("" + item.followNum);//关注数
            tv_answer.setText("" + item.answerNum);//回答数
            tv_tips.setVisibility(View.VISIBLE);
            // For example, count 5 and point 10 give "还差5次阅读可获得10积分"; the answer hint counts likes
            // instead of reads.
            tv_tips.setText("还差" + item.count + "次阅读可获得" + item.point + "积分");
        } else if (type == TYPE_ANSWER)//回答类型布局
        {
            bt_resolve.setVisibility(View.GONE);
            tv_content.setVisibility(View.VISIBLE);
            ll_type_question.setVisibility(View.GONE);
            ll_type_answer.setVisibility(View.VISIBLE);
            // Answer stats come from the first entry of knowledgeAnswer. A null or empty list
            // shows zeros.
            if (item.knowledgeAnswer != null && item.knowledgeAnswer.size() > 0)
            {
                tv_read.setText("" + item.knowledgeAnswer.get(0).readNum);
                tv_comment.setText("" + item.knowledgeAnswer.get(0).commentNum);
                tv_zan.setText("" + item.knowledgeAnswer.get(0).agreeNum);
            } else
            {
                tv_read.setText("0");
                tv_comment.setText("0");
                tv_zan.setText("0");
            }
            tv_tips.setVisibility(View.VISIBLE);
            tv_tips.setText("还差" + item.count + "个赞可获得" + item.point + "积分");
        } else if (type == TYPE_ARTICLE)//文章类型布局
        {
            bt_resolve.setVisibility(View.GONE);
            tv_content.setVisibility(View.VISIBLE);
            ll_type_question.setVisibility(View.GONE);
            ll_type_answer.setVisibility(View.VISIBLE);
            tv_read.setText("" + item.readNum);
            tv_comment.setText("" + item.commentNum);
            tv_zan.setText("" + item.agreeNum);
            tv_tips.setVisibility(View.VISIBLE);
            tv_tips.setText("还差" + item.count + "次阅读可获得" + item.point + "积分");
        }
        // The avatar is center-cropped and rounded by GlideRoundTransform, with a default image
        // while it loads.
        Glide.with(getContext())
                .load(ResServer.getUserHeadThumbnail(item.txPic))
                .centerCrop()
                .placeholder(R.drawable.default_touxiang)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .transform(new GlideRoundTransform(getContext(),100))
                .crossFade()
                .into(iv_head);
        // Treats an empty value, the text "null" and an empty JSON array "[]" alike as no title
        // image, hiding the view.
        if (TextUtils.isEmpty(item.titleImg) || item.titleImg.equals("null") || item.titleImg.equals("[]"))
        {
            iv_title.setVisibility(View.GONE);
        } else
        {
            iv_title.setVisibility(View.VISIBLE);
            Glide.with(getContext()).load(ResServer.getUserHeadThumbnail(item.titleImg))
                    .placeholder(R.drawable.default_banner)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .centerCrop()
                    .crossFade()
                    .into(iv_title);
        }

        //知识状态
        if (item.lock)
        {
            // A locked item shows the state icon. Otherwise the icon is hidden, so a recycled row
            // doesn't keep it.
            img_state.setVisibility(View.VISIBLE);
        } else
        {
            img_state.setVisibility(View.GONE);
        }

        tv_from.setText(item.name);//用户名
        tv_time.setText(DateUtil.toCommentTime(item.createDate));//评论时间
        tv_title.setText(item.title);//标题
        tv_content.setText(item.content);//内容

        //解决状态 //0：待解决1：已解决
        int status = item.status;
        // Runs for every type, although only the question layout shows the button.
        setButtonStatus(status);
        ll_myknow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (type == TYPE_QUESTION)
                {
                    // Ids are sent as strings; a question opens by its own id.
                    QuestionDetailActivity.toActivity(getContext(), item.id + "", false);
                } else if (type == TYPE_ANSWER)//回答类型布局
                {
                    // An answer row opens the first answer entry's detail. Without such an entry
                    // the tap does nothing.
                    if (item.knowledgeAnswer != null && item.knowledgeAnswer.size() > 0)
                    {
                        AnswerDetailsActivity.toActivity(getContext(), item.knowledgeAnswer.get(0).id + "", true);
                    }
                } else if (type == TYPE_ARTICLE)//文章类型布局
                {
                    // An article row opens the article by its own id.
                    KnowledgeArticleDetailActivity.toActivity(getContext(), item.id + "");
                }
            }
        });
        ll_myknow.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                // Returning true consumes the long press, so no click is fired after it.
                return true;
            }
        });
    }

    /**
     * 移除知道dialog
     *
     * @param item Know对象
     */
    private void popCancelDialog(final MyKnowResponse.Know item)
    {
        commonDialog = CommonDialog.newIns(getContext())
                .setContentText("确定要移除我的知道？")
                .setContentGravity(Gravity.CENTER)
                .setCancelText("取消")
                .setComfirmText("确定")
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .show();
        commonDialog.setComfirmClick(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                commonDialog.dismiss();
            }
        });
    }

    /**
     * @param status 设置解决与未解决按钮状态
     */
    private void setButtonStatus(int status)
    {
        // Only 0 means unresolved. Any other status, known or not, shows the resolved, disabled
        // look.
        if (status == 0)
        {
            // Re-enabling here matters because a recycled holder may have been disabled by a
            // resolved item.
            bt_resolve.setEnabled(true);
            bt_resolve.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.shape_myknow));
            bt_resolve.setTextColor(getContext().getResources().getColor(R.color.text_color_007aff));
            bt_resolve.setText("待解决");
        } else
        {
            bt_resolve.setBackgroundColor(getContext().getResources().getColor(R.color.white));
            bt_resolve.setTextColor(getContext().getResources().getColor(R.color.text_color_999999));
            bt_resolve.setText("已解决");
            // Disabled last, so a resolved item's button ignores taps.
            bt_resolve.setEnabled(false);
        }

    }
}
