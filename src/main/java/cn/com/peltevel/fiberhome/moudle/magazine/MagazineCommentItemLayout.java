/*
 * A single comment row view that inflates its layout once, keeps its child views, and fills them
 * from a Comment each time setData is called, so one instance can be rebound to different
 * comments. The avatar opens the user's profile screen and loads through Glide; the time text
 * comes from DateUtil; the image group gets the comment's image list. The delete label shows only
 * for the user's own comments, and its tap goes to the hosting context through ViewCallback. The
 * constructor casts the context to ViewCallback, so the row must be created with a context that
 * implements it.
 */
package cn.com.peltevel.fiberhome.moudle.magazine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.moudle.activity.detail.ImageGroupLayout;
import cn.com.peltevel.fiberhome.moudle.activity.detail.ViewCallback;
import cn.com.peltevel.fiberhome.moudle.mainpage.comment.Comment;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.opensource.glide.GlideRoundTransform;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯评论
 *
 */
public class MagazineCommentItemLayout extends FrameLayout {


    private ImageView imgUserHead;
    private TextView txNick;
    private TextView txTime;
    private TextView txContent;
    private ImageGroupLayout layImageGroup;
    private TextView txCommentDel;

    private ViewCallback viewCallback;


    public MagazineCommentItemLayout(Context context) {
        this(context, null);
    }

    public MagazineCommentItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast throws ClassCastException if the context does not implement ViewCallback, so
        // the hosting activity must implement it.
        this.viewCallback = (ViewCallback) context;

        LayoutInflater.from(context).inflate(R.layout.list_content_activity_comment, this);

        imgUserHead = (ImageView) findViewById(R.id.img_user_head);
        txNick = (TextView) findViewById(R.id.tx_nick);
        txTime = (TextView) findViewById(R.id.tx_time);
        txContent = (TextView) findViewById(R.id.tx_content);
        layImageGroup = (ImageGroupLayout) findViewById(R.id.lay_image_group);
        txCommentDel = (TextView) findViewById(R.id.tx_comment_del);


    }

    /**
     * The lint suppression covers the Activity.isDestroyed call, which only exists from API 17.
     */
    @SuppressLint("NewApi")
    public void setData(boolean isSelfComment, final Comment comment) {

        // With an empty userpic, the head falls back to the default image and has no click listener.
        if (!TextUtils.isEmpty(comment.userpic)) {
            String userHeadUrl = ResServer.getAbsResUrl(comment.userpic, true);
            // The listener captures this call's comment, and each rebinding replaces it, so a tap
            // always opens the profile of the comment currently shown.
            imgUserHead.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    // The empty-string concatenation turns userId into a String whatever its field
                    // type.
                    bundle.putString("id", comment.userId + "");
                    IntentUtil.goToActivity(getContext(), QuanZiInfoDetailActivity.class, bundle);
                }
            });

            // Glide must not load into a destroyed activity
            if (!((BaseActivity) getContext()).isDestroyed()) {
                Glide.with(getContext())
                .load(userHeadUrl)
                .centerCrop()
                .placeholder(R.drawable.default_touxiang)
                .transform(new GlideRoundTransform(getContext(), 100))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .crossFade()
                .into(imgUserHead);
            }

        } else {
            // Clearing cancels any Glide load still pending from an earlier binding, so a reused
            // row does not later show a previous user's avatar over the default image.
            Glide.clear(imgUserHead);
            imgUserHead.setImageResource(R.drawable.default_touxiang);
            imgUserHead.setOnClickListener(null);
        }
        txNick.setText(comment.name);
        txContent.setText(comment.content);


        String timeInfo;
        // If DateUtil throws on an unexpected format, the raw createDate string is shown instead.
        try {
            timeInfo = DateUtil.getTimeFormatText(comment.createDate);
        } catch (Exception e) {
            timeInfo = comment.createDate;
        }

        txTime.setText(timeInfo);

        // A null image list becomes an empty list, so the image group is still reset and loses
        // images from a previous binding.
        List<String> urlList;
        if (comment.imageUrl != null) {
            urlList = comment.imageUrl;
        } else {
            urlList = new ArrayList<>();
        }
        layImageGroup.setData(urlList);


        // Visibility is set in both cases, but a listener is only attached for own comments; a
        // listener from an earlier own-comment binding stays on the hidden view.
        txCommentDel.setVisibility(isSelfComment ? VISIBLE : GONE);
        if (isSelfComment) {

            txCommentDel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Code 101 and the comment id go to the host, which decides how the deletion
                    // is done.
                    viewCallback.onViewCallback(101, comment.id);
                }
            });
        }



    }


}
