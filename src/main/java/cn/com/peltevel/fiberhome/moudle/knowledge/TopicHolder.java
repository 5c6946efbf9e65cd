/*
 * Binds one topic search result to a row: the follower count, the topic name highlighted against
 * the search key, and the circular topic icon. Tapping the row opens TopicActivity for that topic,
 * carrying isMyHelp along.
 */
package cn.com.peltevel.fiberhome.moudle.knowledge;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.BaseHolder;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.response.KnowledgeSearch;
import cn.com.peltevel.fiberhome.http.response.KnowledgeSearchesponse;
import cn.com.peltevel.fiberhome.util.KeywordUtil;
import cn.com.peltevel.opensource.glide.GlideCircleTransform;

import com.bumptech.glide.Glide;

public class TopicHolder extends BaseHolder<KnowledgeSearch> {
    ImageView answer_details_userhead;
    TextView answer_details_username;
    TextView answer_details_time;
    Button btn_public;
    /**
     * Only forwarded to TopicActivity when the row is tapped.
     */
    private boolean isMyHelp;

    public TopicHolder(ViewGroup parent,boolean isMyHelp) {
        super(parent, R.layout.layout_knowledge_search_item_1);
        this.isMyHelp = isMyHelp;
        answer_details_userhead = $(R.id.answer_details_userhead);
        answer_details_username = $(R.id.answer_details_username);
        answer_details_time = $(R.id.answer_details_time);
        btn_public = $(R.id.btn_public);
    }

    @Override
    public void setData(final KnowledgeSearch knowledgeSearch) {
        final KnowledgeSearchesponse.ResultMapBean.TopicListBean topicListBean = knowledgeSearch.topicListBean;
        answer_details_time.setText(knowledgeSearch.topicListBean.followNum + "人关注");
        // The topic name, the search key and a fixed colour are passed to KeywordUtil, and its
        // result is set as the text.
        answer_details_username.setText(KeywordUtil.matcherSearchTitle(Color.parseColor("#017AFF"), topicListBean.name, knowledgeSearch.key));
        // The icon path is resolved through ResServer. The placeholder shows while loading, and
        // the result is cropped to a circle.
        Glide.with(getContext()).load(ResServer.getAbsResUrl(topicListBean.icon, false)).placeholder(R.drawable.default_touxiang).bitmapTransform(new GlideCircleTransform(getContext())).into(answer_details_userhead);
        // The listener is replaced on every bind, so a recycled row always opens the topic it
        // currently shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TopicActivity.startActivity(getContext(), topicListBean.id + "",isMyHelp);
            }
        });
    }
}
