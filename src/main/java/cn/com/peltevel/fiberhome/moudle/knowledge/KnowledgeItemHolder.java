/*
 * Binds one knowledge list entry to a recycled row view. The constructor looks up the child views
 * once and sizes the cover image. setData then fills the texts, counters, avatar and cover for
 * each item and attaches click handlers. Because rows are reused, every bind sets visibility
 * explicitly in both branches. The isMyHelp flag from the fragment is passed on when the topic
 * link is opened.
 */
package cn.com.peltevel.fiberhome.moudle.knowledge;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.BaseHolder;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.response.GetKnowledgeListResponse.Knowledge;
import cn.com.peltevel.fiberhome.moudle.knowledge.common.SpanTextUtils;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.opensource.view.avatar.AvatarTextImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class KnowledgeItemHolder extends BaseHolder<Knowledge> {
    public AvatarTextImageView iv_icon;
    public ImageView iv_image;
    public TextView tv_from;
    public TextView tv_name;
    public TextView tv_time;
    public TextView tv_title;
    public TextView tv_content;
    public TextView tv_read;
    public TextView tv_comment;
    public TextView tv_zan;

    private boolean isMyHelp;
    public KnowledgeItemHolder(ViewGroup parent,boolean isMyHelp) {
        super(parent, R.layout.layout_knowledge_home_item);
        iv_icon = $(R.id.iv_icon);
        iv_image = $(R.id.iv_image);
        tv_from = $(R.id.tv_from);
        tv_name = $(R.id.tv_name);
        tv_time = $(R.id.tv_time);
        tv_title = $(R.id.tv_title);
        tv_content = $(R.id.tv_content);
        tv_read = $(R.id.tv_read);
        tv_comment = $(R.id.tv_comment);
        tv_zan = $(R.id.tv_zan);
        this.isMyHelp=isMyHelp;
        ViewGroup.LayoutParams lp = iv_image.getLayoutParams();
        // The cover is two thirds of the screen width tall. On a 1080-pixel-wide screen it is 720
        // pixels.
        lp.height = BaseUtils.getScreenWidth(parent.getContext()) * 2 / 3;
        iv_image.setLayoutParams(lp);
    }

    @Override
    public void setData(final Knowledge item) {
        SpanTextUtils.setRewardTitle(tv_title, item.title, item.rewardPoint);
        tv_from.setText(item.topicName);
        tv_name.setText(item.name);//作者名称
        // Articles (type 2) show their own content and counters. Content is hidden when empty, and
        // the counters are always shown.
        if (item.type == 2) {
            if (TextUtils.isEmpty(item.content)) {
                tv_content.setVisibility(View.GONE);
            } else {
                tv_content.setVisibility(View.VISIBLE);
                tv_content.setText(item.content);
            }
            tv_comment.setVisibility(View.VISIBLE);
            tv_zan.setVisibility(View.VISIBLE);
            tv_comment.setText(item.commentNum + "");
            tv_zan.setText(item.agreeNum + "");
        } else {
            // Other items show the first answer's text and counters. With no answers, all three
            // views are hidden.
            if (item.knowledgeAnswer != null && item.knowledgeAnswer.size() > 0) {
                tv_content.setVisibility(View.VISIBLE);
                tv_comment.setVisibility(View.VISIBLE);
                tv_zan.setVisibility(View.VISIBLE);
                tv_content.setText(item.knowledgeAnswer.get(0).content);
                tv_comment.setText(item.knowledgeAnswer.get(0).commentNum + "");
                tv_zan.setText(item.knowledgeAnswer.get(0).agreeNum + "");
            } else {
                tv_comment.setVisibility(View.GONE);
                tv_content.setVisibility(View.GONE);
                tv_zan.setVisibility(View.GONE);
            }

        }
        tv_time.setText(DateUtil.toCommentTime(item.createDate));
        tv_read.setText(item.readNum + "");

        // A new listener is attached on each bind so that it captures the current item and not a
        // previous occupant of the row.
        tv_from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TopicActivity.startActivity(getContext(), item.topicId + "",isMyHelp);
            }
        });

        // Loads the author's thumbnail with a default avatar as fallback. The author's name is
        // also passed in.
        iv_icon.setImage(getContext(), ResServer.getUserHeadThumbnail(item.txPic), R.drawable.ic_default_avatar, 4, item.name, 10);
        iv_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("id",item.userId);
                IntentUtil.goToActivity(getContext(), QuanZiInfoDetailActivity.class,bundle);
            }
        });

        // A cover that is empty or is the literal text "null" or "[]" counts as absent, and the
        // image view is hidden.
        if (TextUtils.isEmpty(item.titleImg) || item.titleImg.equals("null")|| item.titleImg.equals("[]")) {
            iv_image.setVisibility(View.GONE);
        } else {
            iv_image.setVisibility(View.VISIBLE);
            // The cover loads center-cropped into the fixed-height view with a placeholder, and
            // the source image is kept in the disk cache.
            Glide.with(this.getContext())
                    .load(ResServer.getUserHeadThumbnail(item.titleImg))
                    .placeholder(R.drawable.default_banner)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .centerCrop()
                    .crossFade()
                    .into(iv_image);

        }
    }

}
