/*
 * A row holder that binds one locked entry to the article row layout. It fills in the title,
 * author, content, relative time and read, comment and like counts. It shows an optional title
 * image and a rounded avatar, both loaded with Glide. A click on the row opens the question or the
 * article detail page, chosen by the entry's type string, and only the question page receives
 * isMyHelp.
 */
package cn.com.peltevel.fiberhome.moudle.knowledge.mylock;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.BaseHolder;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.response.MyLockListResponse;
import cn.com.peltevel.fiberhome.moudle.knowledge.answer.QuestionDetailActivity;
import cn.com.peltevel.fiberhome.moudle.knowledge.article.KnowledgeArticleDetailActivity;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.ScreenUtils;
import cn.com.peltevel.opensource.glide.GlideRoundTransform;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class LockItemHolder extends BaseHolder<MyLockListResponse.Lock> {
    public LinearLayout ll_mylock;
    public ImageView iv_icon;//图标
    public TextView tv_from;//来源
    public TextView tv_time;//时间
    public ImageView iv_title;//标题图片
    public TextView tv_title;//标题
    public TextView tv_content;//描述
    public TextView tv_read;//阅读
    public TextView tv_comment;//评论
    public TextView tv_zan;//赞
    private boolean isMyHelp;
    private int type;

    public LockItemHolder(ViewGroup parent,boolean isMyHelp) {
        super(parent, R.layout.layout_lock_articl);
        this.isMyHelp =isMyHelp;
        ll_mylock = $(R.id.ll_mylock);
        iv_icon = $(R.id.iv_icon);
        tv_from = $(R.id.tv_from);
        tv_time = $(R.id.tv_time);
        iv_title = $(R.id.iv_title);
        tv_title = $(R.id.tv_title);
        tv_content = $(R.id.tv_content);
        tv_read = $(R.id.tv_read);
        tv_comment = $(R.id.tv_comment);
        tv_zan = $(R.id.tv_zan);
        // Limits the source name to half the screen width.
        tv_from.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) / 2);//50%
    }

    @Override
    public void setData(final MyLockListResponse.Lock item) {
        tv_title.setText(item.title);
        tv_from.setText(item.createname);
        // Appending "" turns the value into a String, so a null content shows as the text "null".
        tv_content.setText(item.content + "");
        tv_time.setText(DateUtil.toCommentTime(item.createdate));
        // The counts are turned into strings first, because setText(int) would treat a number as a
        // string resource id.
        tv_read.setText(item.readnum + "");
        tv_comment.setText(item.commentnum + "");
        tv_zan.setText(item.agreenum + "");
        // The listener is set again on every bind, so a recycled row opens the entry it now shows.
        ll_mylock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type "1" opens question detail with the help flag, "2" opens article detail, and
                // any other value does nothing.
                if (item.type.equals("1")) {
                    //问题
                    QuestionDetailActivity.toActivity(getContext(), item.id, true,isMyHelp);
                } else if (item.type.equals("2")) {
                    //文章详情
                    KnowledgeArticleDetailActivity.toActivity(getContext(), item.id);
                }
            }
        });

        // The image is shown only when titleimg is non-empty and is neither the literal "null" nor
        // "[]".
        if (!TextUtils.isEmpty(item.titleimg) && !item.titleimg.equals("null") && !item.titleimg.equals("[]")) {
            //标题
            iv_title.setVisibility(View.VISIBLE);
            // The title image URL is built through the same thumbnail helper that the avatar uses.
            Glide.with(getContext()).load(ResServer.getUserHeadThumbnail(item.titleimg))
                    .placeholder(R.drawable.default_banner)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .centerCrop()
                    .crossFade()
                    .into(iv_title);
        } else {
            // Hiding the view here keeps a recycled row from showing an earlier entry's title
            // image.
            iv_title.setVisibility(View.GONE);
        }

        //头像
        Glide.with(getContext()).load(ResServer.getUserHeadThumbnail(item.txpic))
                .centerCrop()
                .placeholder(R.drawable.default_touxiang)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .transform(new BitmapTransformation[]{new GlideRoundTransform(getContext(), 100)})
                .crossFade()
                .into(iv_icon);

    }
}
