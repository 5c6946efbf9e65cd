/*
 * Binds one knowledge entry to a row of the topic list. The row shows the title with reward
 * points, the source name with a lock or deleted badge, an admin badge, and content and counters
 * from the article or from its first answer. It also shows the time, read count, avatar and an
 * optional title image. Every visibility is set on both branches, because holders are recycled and
 * would otherwise keep the previous row's state. Tapping the source name opens TopicActivity for
 * the entry's topic.
 */
package cn.com.peltevel.fiberhome.moudle.knowledge;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.BaseHolder;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.response.GetKnowledgeListResponse;
import cn.com.peltevel.fiberhome.moudle.knowledge.common.SpanTextUtils;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.opensource.view.avatar.AvatarTextImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class TopicKnowledgeItemHoder extends BaseHolder<GetKnowledgeListResponse.Knowledge> {
    public AvatarTextImageView iv_icon;
    public ImageView iv_image;
    public TextView tv_from, tv_time, tv_title, tv_content, tv_read, tv_comment, tv_zan;
    public ImageView img_state, img_admin;

    /**
     * Forwarded to TopicActivity when the source name is tapped.
     */
    private boolean isMyHelp;

    public TopicKnowledgeItemHoder(ViewGroup parent, boolean isMyHelp) {
        super(parent, R.layout.layout_topic_knowledge_item);
        this.isMyHelp = isMyHelp;
        init();
    }

    private void init() {
        iv_icon = $(R.id.iv_icon);
        iv_image = $(R.id.iv_image);
        tv_from = $(R.id.tv_from);
        tv_time = $(R.id.tv_time);
        tv_title = $(R.id.tv_title);
        tv_content = $(R.id.tv_content);
        tv_read = $(R.id.tv_read);
        tv_comment = $(R.id.tv_comment);
        tv_zan = $(R.id.tv_zan);
        img_state = $(R.id.img_state);
        img_admin = $(R.id.img_admin);
    }

    @Override
    public void setData(final GetKnowledgeListResponse.Knowledge item) {
        SpanTextUtils.setRewardTitle(tv_title, item.title, item.rewardPoint);
        tv_from.setText(item.name);
        // The source is enabled only for an entry that is neither locked nor deleted (state 0),
        // and only then is the badge hidden. If an entry is both locked and deleted, the delete
        // icon wins because it is applied last.
        if (!item.lock && item.state != 0) {
            tv_from.setEnabled(true);
            img_state.setVisibility(View.GONE);
        } else {
            tv_from.setEnabled(false);
        }
        if (item.lock) {
            img_state.setImageResource(R.drawable.ic_lock);
            img_state.setVisibility(View.VISIBLE);
        }
        if (item.state == 0) {
            img_state.setImageResource(R.drawable.knowledge_icon_delete);
            img_state.setVisibility(View.VISIBLE);
        }
        if (item.isAdmin) {
            img_admin.setVisibility(View.VISIBLE);
        } else {
            img_admin.setVisibility(View.GONE);
        }
        // type 2 is an article, everything else is a question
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
            // A question shows its first answer's content, comment count and agree count. A
            // question with no answers hides all three.
            if (item.knowledgeAnswer != null && item.knowledgeAnswer.size() > 0) {
                tv_content.setVisibility(View.VISIBLE);
                tv_comment.setVisibility(View.VISIBLE);
                tv_zan.setVisibility(View.VISIBLE);
                tv_content.setText(item.knowledgeAnswer.get(0).content);
                tv_comment.setText(item.knowledgeAnswer.get(0).commentNum + "");
                tv_zan.setText(item.knowledgeAnswer.get(0).agreeNum + "");
            } else {
                tv_content.setVisibility(View.GONE);
                tv_comment.setVisibility(View.GONE);
                tv_zan.setVisibility(View.GONE);
            }
        }
        tv_time.setText(DateUtil.toCommentTime(item.createDate));
        tv_read.setText(item.readNum + "");

        // When tv_from was disabled above, Android does not deliver this click, so locked or
        // deleted entries do not open the topic.
        tv_from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TopicActivity.startActivity(getContext(), item.topicId + "",isMyHelp);
            }
        });
        // The avatar comes from the thumbnail URL of txPic, with a default drawable and the
        // entry's name also passed to the view.
        iv_icon.setImage(getContext(), ResServer.getUserHeadThumbnail(item.txPic), R.drawable.ic_default_avatar, 4, item.name, 10);
        // The title image counts as absent when it is empty, the literal text "null" or "[]".
        // Otherwise it is loaded center-cropped, and the source is kept in the disk cache.
        if (!TextUtils.isEmpty(item.titleImg) && !item.titleImg.equals("null") && !item.titleImg.equals("[]")) {
            iv_image.setVisibility(View.VISIBLE);
            Glide.with(getContext())
                    .load(ResServer.getUserHeadThumbnail(item.titleImg))
                    .placeholder(R.drawable.default_banner)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().crossFade()
                    .into(iv_image);
        } else {
            iv_image.setVisibility(View.GONE);
        }


    }
}
