/*
 * Binds one knowledge search result to a list row. It fills in the title, topic and body with the
 * search keyword highlighted in blue, plus counts, time, author avatar and an optional title
 * image. Type 2 items are articles and show their own content and counts. Other items show their
 * first answer's content and counts, or hide those views when there is no answer. Clicks open the
 * topic page, a photo viewer for the title image, or the article, answer or question detail page.
 * isMyHelp, fixed at construction, is passed on to the topic, answer and question pages.
 */
package cn.com.peltevel.fiberhome.moudle.knowledge;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.BaseHolder;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.response.GetKnowledgeListResponse;
import cn.com.peltevel.fiberhome.http.response.KnowledgeSearch;
import cn.com.peltevel.fiberhome.moudle.knowledge.answer.AnswerDetailsActivity;
import cn.com.peltevel.fiberhome.moudle.knowledge.answer.QuestionDetailActivity;
import cn.com.peltevel.fiberhome.moudle.knowledge.article.KnowledgeArticleDetailActivity;
import cn.com.peltevel.fiberhome.moudle.knowledge.common.SpanTextUtils;
import cn.com.peltevel.fiberhome.moudle.zixun.PhotoActivity222;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.KeywordUtil;
import cn.com.peltevel.opensource.glide.GlideRoundTransform;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 知识搜索结果的Item
 *
 */

public class InfoHolder extends BaseHolder<KnowledgeSearch> {


    public ImageView iv_icon, iv_image;
    public TextView tv_title, tv_from, tv_time, tv_read, tv_content, tv_comment, tv_zan;
    private boolean isMyHelp;

    public InfoHolder(ViewGroup parent, boolean isMyHelp) {
        super(parent, R.layout.layout_knowledge_home_item);
        this.isMyHelp = isMyHelp;
        // The avatar ImageView lies inside the iv_icon view, so it is looked up by item_avatar
        // within that view.
        iv_icon = (ImageView) $(R.id.iv_icon).findViewById(R.id.item_avatar);
        iv_image = (ImageView) $(R.id.iv_image);
        tv_from = (TextView) $(R.id.tv_from);
        tv_time = (TextView) $(R.id.tv_time);
        tv_title = (TextView) $(R.id.tv_title);
        tv_content = (TextView) $(R.id.tv_content);
        tv_read = (TextView) $(R.id.tv_read);
        tv_comment = (TextView) $(R.id.tv_comment);
        tv_zan = (TextView) $(R.id.tv_zan);
    }

    @Override
    public void setData(final KnowledgeSearch knowledgeSearch) {
        // This search key drives every highlight below.
        String keyword = knowledgeSearch.key;

        final GetKnowledgeListResponse.Knowledge item = knowledgeSearch.infoListBean;
        // SpanTextUtils handles both the keyword highlight and the rewardPoint display in the same
        // blue.
        SpanTextUtils.setRewardTitle(tv_title, item.title, item.rewardPoint, Color.parseColor("#017AFF"), keyword);
        tv_from.setText(KeywordUtil.matcherSearchTitle(Color.parseColor("#017AFF"), "来自话题：" + item.topicName, keyword));
        // Every branch sets visibility explicitly because the row view is reused for other items.
        // Any type other than 2 takes the answer-based path.
        if (item.type == 2) {//文章
            // An article with empty content hides only the body; its comment and like counts stay
            // visible.
            if (TextUtils.isEmpty(item.content)) {
                tv_content.setVisibility(View.GONE);
            } else {
                tv_content.setVisibility(View.VISIBLE);
                tv_content.setText(KeywordUtil.matcherSearchTitle(Color.parseColor("#017AFF"), item.content, keyword));
            }
            tv_comment.setVisibility(View.VISIBLE);
            tv_zan.setVisibility(View.VISIBLE);
            // Concatenating with an empty string turns the counts into text for setText.
            tv_comment.setText("" + item.commentNum);
            tv_zan.setText("" + item.agreeNum);
        } else {
            // Only the first answer is used. A null or empty list hides the body and both counts.
            if (item.knowledgeAnswer != null && item.knowledgeAnswer.size() > 0) {
                tv_content.setVisibility(View.VISIBLE);
                tv_comment.setVisibility(View.VISIBLE);
                tv_zan.setVisibility(View.VISIBLE);
                tv_content.setText(KeywordUtil.matcherSearchTitle(Color.parseColor("#017AFF"), item.knowledgeAnswer.get(0).content, keyword));
                tv_comment.setText("" + item.knowledgeAnswer.get(0).commentNum);
                tv_zan.setText("" + item.knowledgeAnswer.get(0).agreeNum);
            } else {
                tv_content.setVisibility(View.GONE);
                tv_comment.setVisibility(View.GONE);
                tv_zan.setVisibility(View.GONE);
            }
        }
        tv_time.setText(DateUtil.toCommentTime(item.createDate));
        tv_read.setText("" + item.readNum);
        // The listener is set again on each bind so it captures the current item's topicId.
        tv_from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //来自话题
                TopicActivity.startActivity(getContext(), item.topicId + "", isMyHelp);
            }
        });


        // Loads the thumbnail URL built by ResServer, center-cropped and rounded with radius 100,
        // showing the default avatar until it arrives.
        Glide.with(getContext()).load(ResServer.getUserHeadThumbnail(item.txPic))
                .centerCrop().placeholder(R.drawable.default_touxiang).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .transform(new BitmapTransformation[]{new GlideRoundTransform(getContext(), 100)})
                .crossFade().into(iv_icon);
        //主题图片
        if (TextUtils.isEmpty(item.titleImg) || (item.titleImg).equals("null") || (item.titleImg).equals("[]")) {
            // Reached when titleImg is empty or is the literal text "null" or "[]".
            iv_image.setVisibility(View.GONE);
        } else {
            iv_image.setVisibility(View.VISIBLE);
            // Uses the same thumbnail helper as the avatar, with a banner placeholder.
            Glide.with(getContext()).load(ResServer.getUserHeadThumbnail(item.titleImg)).placeholder(R.drawable
                    .default_banner).
                    diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().into(iv_image);
            iv_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The viewer gets the raw titleImg, not the thumbnail URL, as a one-item list
                    // opened at position 0.
                    List<String> imagesUrl = new ArrayList<String>();
                    imagesUrl.add(item.titleImg);
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", 0);
                    bundle.putSerializable("urls", (Serializable) imagesUrl);
                    bundle.putBoolean("isOpenFromTuJi", false);
                    bundle.putBoolean("requstData", false);
                    IntentUtil.goToActivity(getContext(), PhotoActivity222.class, bundle);
                }
            });
        }


        // Row clicks follow the same split as the binding. Type 2 opens the article, other types
        // open the first answer's detail, or the question itself when there are no answers.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.type == 2) {
                    //进入文章
                    KnowledgeArticleDetailActivity.toActivity(getContext(), String.valueOf(item.id));
                } else {
                    if (item.knowledgeAnswer != null && item.knowledgeAnswer.size() > 0) {
                        AnswerDetailsActivity.toActivity(getContext(), item.knowledgeAnswer.get(0).id + "", false, isMyHelp);
                    } else {
                        QuestionDetailActivity.toActivity(getContext(), item.id + "", false, isMyHelp);
                    }
                }
            }
        });
    }
}
