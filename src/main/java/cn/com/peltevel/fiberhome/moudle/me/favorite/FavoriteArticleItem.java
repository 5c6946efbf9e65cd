/*
 * Row for a favorited article: it shows the favorite time, then the parsed article's cover, author
 * and title. The cover block is hidden when the article has no title image. The author line is
 * blanked when empty, so a recycled row shows no text from its previous bean.
 */
package cn.com.peltevel.fiberhome.moudle.me.favorite;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.response.ActicleDetailResponse;
import cn.com.peltevel.fiberhome.util.DateUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class FavoriteArticleItem extends BaseFavoriteItem {
    private TextView contentTV;
    private ImageView placeholderIV;
    private ImageView videoFlag;
    private TextView sourceTV;
    private TextView timeTV;
    private View imgLayout;

    public FavoriteArticleItem(Context context) {
        super(context);
    }

    public FavoriteArticleItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FavoriteArticleItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Called from the base constructor, so these lookups run before this class's constructor body.
     * findViewById searches the whole row, not only the content slot.
     */
    @Override
    protected void inflateLayout(FrameLayout content) {
        inflate(getContext(), R.layout.item_favorite_article, content);

        imgLayout = findViewById(R.id.img_layout);
        placeholderIV = (ImageView) findViewById(R.id.img_logo);
        videoFlag = (ImageView) findViewById(R.id.img_video_flag);
        contentTV = (TextView) findViewById(R.id.tx_title);
        sourceTV = (TextView) findViewById(R.id.tv_from);
        timeTV = (TextView) findViewById(R.id.time_tv);
    }

    @Override
    public void setData() {
        super.setData();
        // The time comes from the favorite record, not from the article, so it is set even when
        // the payload parses to null.
        timeTV.setText(DateUtil.toCommentTime(favoriteBean.createdate));

        ActicleDetailResponse.Article article = (ActicleDetailResponse.Article) favoriteBean.getFavoriteObj();
        if (article != null) {
            // An empty or null title image hides the whole image block instead of showing a
            // placeholder.
            if (!TextUtils.isEmpty(article.titleimage)) {
                imgLayout.setVisibility(VISIBLE);
                // The image URL is the server-absolute path of the title image with the
                // Servers.newsRight suffix appended, and the full source image is cached on disk.
                Glide.with(getContext())
                        .load(ResServer.getAbsResUrl(article.titleimage) + Servers.newsRight)
                        .centerCrop()
                        .placeholder(R.drawable.default_zixun)
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(placeholderIV);
            } else {
                imgLayout.setVisibility(GONE);
            }

            if (!TextUtils.isEmpty(article.author)) {
                sourceTV.setText(article.author);
            } else {
                sourceTV.setText("");
            }

            contentTV.setText(article.title);
        }
    }
}
