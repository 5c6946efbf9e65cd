/*
 * Row for favorited news, activity and youshi items, all parsed as NewInfo, showing title, source,
 * favorite time and a cover image. The video flag shows only for youshi. FavoriteAdapter gives
 * each of the three types its own view type, so a recycled row keeps the same favorite type and a
 * branch that leaves a view untouched keeps that type's state.
 */
package cn.com.peltevel.fiberhome.moudle.me.favorite;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.response.NewInfo;
import cn.com.peltevel.fiberhome.util.BitmapUtil;
import cn.com.peltevel.fiberhome.util.DateUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class FavoriteInfoItem extends BaseFavoriteItem {
    private TextView contentTV;
    private ImageView placeholderIV;
    private ImageView videoFlag;
    private TextView sourceTV;
    private TextView timeTV;

    public FavoriteInfoItem(Context context) {
        super(context);
    }

    public FavoriteInfoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FavoriteInfoItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void inflateLayout(FrameLayout contentLayout) {
        inflate(getContext(), R.layout.item_favorite_info, contentLayout);

        placeholderIV = (ImageView) findViewById(R.id.img_logo);
        videoFlag = (ImageView) findViewById(R.id.img_video_flag);
        contentTV = (TextView) findViewById(R.id.tx_title);
        sourceTV = (TextView) findViewById(R.id.info_source);
        timeTV = (TextView) findViewById(R.id.info_time);
    }

    @Override
    public void setData() {
        NewInfo newInfo = (NewInfo) favoriteBean.getFavoriteObj();
        if (newInfo != null) {
            contentTV.setText(newInfo.title);
            if (!TextUtils.isEmpty(newInfo.source)) {
                String[] str = newInfo.source.split("\u2014");
                sourceTV.setText(str[0]);
            } else {
                sourceTV.setText("");
            }
            timeTV.setText(DateUtil.toCommentTime(favoriteBean.createdate));

            String url = "";
            // BitmapUtil only decides whether a usable URL exists; the load itself builds the URL
            // from the same first image with ResServer and the newsRight suffix.
            if (newInfo.titleImage != null && newInfo.titleImage.size() > 0) {
                url = BitmapUtil.getBitmapUrl(newInfo.titleImage.get(0));
            }
            if (!TextUtils.isEmpty(url)) {
                Glide.with(getContext())
                        .load(ResServer.getAbsResUrl(newInfo.titleImage.get(0)) + Servers.newsRight)
                        .centerCrop()
                        .placeholder(R.drawable.default_zixun)
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(placeholderIV);
            } else {
                // Cancels any load still pending from the row's previous bean before showing the
                // default, so a late result cannot replace it.
                Glide.clear(placeholderIV);
                placeholderIV.setImageResource(R.drawable.default_zixun);
            }

            // No branch covers other types; for them the flag keeps its prior visibility.
            if (favoriteBean.type == FavoriteBean.TYPE_INFO) {
                videoFlag.setVisibility(GONE);
            } else if (favoriteBean.type == FavoriteBean.TYPE_YOUSHI) {
                videoFlag.setVisibility(VISIBLE);
            } else if (favoriteBean.type == FavoriteBean.TYPE_ACTIVITY) {
                videoFlag.setVisibility(GONE);
            }
        }
    }
}
