/*
 * Renders one comment row: avatar and name, text, time and floor, an optional first image, up to
 * two inline replies and a like count. setComment fills the views and then wires the click
 * listeners, so the row is not interactive until it has been called; every listener reads the
 * comment field it stores. Tapping the row opens CommentListActivity, tapping the avatar opens
 * QuanZiInfoDetailActivity for the author, and tapping the count sends a like through
 * CommentClickZanUtils unless the count view is already selected. Target ids for navigation come
 * from static fields on DetailsComment, not from the comment.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.moudle.activity.CommentListActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.infodetail.DetailsComment;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.view.avatar.AvatarTextImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

/**
 * 单个评论项的视图
 */

public class CommentItemView extends FrameLayout {

    /**
     * inflate is given this as parent and returns the parent when attaching, so itemLayout is this
     * whole view and the row click listener covers the entire row.
     */
    private View itemLayout;
    private AvatarTextImageView userIconIV;
    private CommentReplyName name_layout;
    private TextView zanCountTV;
    private LinearLayout replyLayout;
    private View divider;
    private TextView commentTV, timeFloorTV;
    private ImageView iv_picture;
    /**
     * Kept apart from getContext() because it is cast to Activity for the image viewer, so a row
     * whose comment has images must be built with an Activity context.
     */
    private Context context;
    /**
     * Index given to setComment; it is passed as both position arguments when opening the full
     * reply list.
     */
    private int position;
    private Comment comment;

    public CommentItemView(@NonNull Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    public CommentItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
    }

    public CommentItemView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(context);
    }

    /**
     * Inflates layout_comment_item into this FrameLayout and caches its children; all three
     * constructors call it, so every view field is set before setComment runs.
     */
    private void init(Context context) {
        itemLayout = inflate(context, R.layout.layout_comment_item, this);
        userIconIV = (AvatarTextImageView) findViewById(R.id.user_icon);
        name_layout = (CommentReplyName) findViewById(R.id.name_layout);
        zanCountTV = (TextView) findViewById(R.id.zan_count);
        timeFloorTV = (TextView) findViewById(R.id.time_floor);
        commentTV = (TextView) findViewById(R.id.comment_content);
        iv_picture = (ImageView) findViewById(R.id.iv_picture);
        replyLayout = (LinearLayout) findViewById(R.id.reply_layout);
        divider = findViewById(R.id.divider);
    }

    public void setComment(final Comment comment, int position) {
        this.comment = comment;
        this.position = position;
        commentTV.setText(comment.content);
        name_layout.setCommentData(comment);
        // Only comments with replyId 0 show the floor after the time, joined by two spaces, e.g.
        // the formatted time then "  3楼" for floor 3; any other replyId shows the time alone.
        if (comment.replyId == 0) {
            timeFloorTV.setText(DateUtil.toCommentTime(comment.createDate) + "  " + comment.floor + "楼");
        } else {
            timeFloorTV.setText(DateUtil.toCommentTime(comment.createDate));
        }
        //设置头像
        userIconIV.setImage(getContext(), ResServer.getUserHeadThumbnail(comment.userpic), R.drawable.ic_default_avatar,
                4, comment.name, 10);

        //设置图片
        if (comment.imageUrl != null && comment.imageUrl.size() > 0) {
            // Only the first URL is loaded into the thumbnail, centre-cropped with a placeholder,
            // while the click listener receives the whole list starting at index 0.
            iv_picture.setVisibility(VISIBLE);
            //加载路径
            Glide.with(getContext()).load(ResServer.getAbsResUrl(comment.imageUrl.get(0))).centerCrop().placeholder(R.drawable.default_zixun)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().into(iv_picture);
            //图片点击放大
            iv_picture.setOnClickListener(new DetailsComment.CommentImageOnClickListener((Activity) context, 0, (ArrayList) comment.imageUrl));
        }


        //设置回复
        replyLayout.removeAllViews();
        // replyLayout is emptied just before this check, so a repeated setComment rebuilds the
        // replies instead of appending. At most two replies appear inline: with 5 replies, size is
        // 2 and a link showing the total of 5 follows them.
        if (comment.replyList != null && comment.replyList.size() > 0) {
            replyLayout.setVisibility(View.VISIBLE);
            int size;
            if (comment.replyList.size() > 2) {
                size = 2;
            } else {
                size = comment.replyList.size();
            }
            for (int i = 0; i < size; i++) {
                CommentReplyView replyView = new CommentReplyView(getContext());
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height taken from the
                // content.
                replyView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
                replyView.setCommentReply(comment.replyList.get(i), i);
                replyLayout.addView(replyView);
            }
            //如果回复数大于2则显示更多项
            if (comment.replyList.size() > 2) {
                // The link text carries the full reply count; tapping it opens
                // CommentReplyListActivity with the comment, this row's position twice, the
                // DetailsComment static target fields and that count.
                TextView textView = new TextView(getContext());
                textView.setTextSize(13);
                textView.setTextColor(getResources().getColor(R.color.text_color_666666));
                textView.setText("查看全部" + comment.replyList.size() + "条回复 ");
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.comment_more), null);
                replyLayout.addView(textView);
                textView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //打开所有回复界面
                        CommentReplyListActivity.toActivity(getContext(), DetailsComment.isNick, comment, position, position,
                                DetailsComment.newsId + "", "" + DetailsComment.targetType, comment.replyList.size());
                    }
                });
            }
        } else {
            replyLayout.setVisibility(View.GONE);
        }

        // Selected state starts from comment.isLike; the count listener reads it to decide whether
        // to send a like.
        setZaned(comment.isLike);
        zanCountTV.setText("" + comment.likeNum);

        // Listeners are set again on every setComment call; each replaces the previous one on the
        // same view.
        initListener();
    }

    private void initListener() {
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bundles the DetailsComment target with this comment's author id, name and
                // comment id; every value is a string, and numbers are converted by concatenation.
                Bundle bundle = new Bundle();
                bundle.putString("targetId", DetailsComment.newsId + "");
                bundle.putString("targetType", DetailsComment.targetType);
                bundle.putString("userId", MyApplication.getApplication().getUserId_2());
                bundle.putString("replyId", comment.userId + "");
                bundle.putString("replyName", comment.name + "");
                bundle.putString("commentId", comment.id + "");

                Intent intent = new Intent(context, CommentListActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        OnClickListener userDetailClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("id", comment.userId + "");
                IntentUtil.goToActivity(context, QuanZiInfoDetailActivity.class, bundle);
            }
        };
        userIconIV.setOnClickListener(userDetailClick);

        zanCountTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // isSelected is true when isLike was set or after a successful request, and
                // decides between the already-liked toast and sending a like.
                if (zanCountTV.isSelected()) {
                    ToastUtil.showShort(getContext(), "您已经赞赏过了");
                } else {
                    CommentClickZanUtils.click(context, zanCountTV, "" + comment.id);
                }
            }
        });
    }


    /**
     * Local version of the icon switch, reading drawables from the view's own resources and
     * setting bounds before setCompoundDrawables so the icon has a size.
     */
    public void setZaned(boolean isZaned) {
        zanCountTV.setSelected(isZaned);
        if (isZaned) {
            Drawable drawable = getResources().getDrawable(R.drawable.zan_selected);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            zanCountTV.setCompoundDrawables(drawable, null, null, null);
            zanCountTV.setTextColor(getResources().getColor(R.color.text_color_999999));
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.zan_default);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            zanCountTV.setCompoundDrawables(drawable, null, null, null);
            zanCountTV.setTextColor(getResources().getColor(R.color.text_color_999999));
        }
    }

    /**
     * GONE also removes the divider's space from the layout, unlike INVISIBLE.
     */
    public void showDivider(boolean isShow) {
        divider.setVisibility(isShow ? VISIBLE : GONE);
    }


}
