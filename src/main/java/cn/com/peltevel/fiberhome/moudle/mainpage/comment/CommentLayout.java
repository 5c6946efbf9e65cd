/*
 * Builds a vertical comment section in code: a spacer, a featured-comments header and container, a
 * second spacer, then a normal-comments header and container. setWonderfulComment and
 * setNormalComment each clear their container and fill it with one CommentItemView per comment
 * through inflateCommentItems. An empty featured list shows the comment_empty placeholder, while
 * an empty normal list hides its header, its container and the spacer before them. When the total
 * count passed to setNormalComment exceeds 4, a link to CommentListActivity is appended once below
 * everything else.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage.comment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.moudle.activity.CommentListActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.infodetail.DetailsComment;

import java.util.List;

/**
 * 评论整体界面
 */
public class CommentLayout extends LinearLayout {

    private Context context;
    private TextView normalTV;
    private LinearLayout wonderfulCommentLayout;
    private LinearLayout normalCommentLayout;
    private List<Comment> normalComments;
    private List<Comment> wonderfulComments;
    private View spaceView;
    /**
     * Set once the all-comments link is added, so later setNormalComment calls with a total above
     * 4 do not append a second one; nothing resets it.
     */
    private boolean isAdd = false;

    public CommentLayout(@NonNull Context context) {
        super(context);
        init(context);
    }

    public CommentLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommentLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Children are added in a fixed order; spaceView sits between the featured and normal sections
     * so setNormalComment can hide it together with the normal section.
     */
    private void init(Context context) {
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        RelativeLayout v = new RelativeLayout(context);
        RelativeLayout.LayoutParams vlp = new RelativeLayout.LayoutParams(-1, -2);
        // Heights here, like the text padding below, are raw pixel values, not dp.
        vlp.height = 30;
        v.setLayoutParams(vlp);
        v.setBackgroundResource(R.color.main_backgroud);
        addView(v);

        //精彩评论
        TextView wonderFullTV = new TextView(context);
        initTextView(wonderFullTV, "精彩评论");
        addView(wonderFullTV);
        wonderfulCommentLayout = new LinearLayout(context);
        wonderfulCommentLayout.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(-1, -2);
        wonderfulCommentLayout.setLayoutParams(lp);
        addView(wonderfulCommentLayout);

        spaceView = new View(context);
        LinearLayout.LayoutParams params = new LayoutParams(-1, -2);
        params.height = 30;
        spaceView.setLayoutParams(params);
        spaceView.setBackgroundResource(R.color.main_backgroud);
        addView(spaceView);

        //普通评论
        normalTV = new TextView(context);
        initTextView(normalTV, "普通评论");
        addView(normalTV);
        normalCommentLayout = new LinearLayout(context);
        normalCommentLayout.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams lp2 = new ViewGroup.LayoutParams(-1, -2);
        normalCommentLayout.setLayoutParams(lp2);
        addView(normalCommentLayout);

    }

    /**
     * A null or empty list adds one comment_empty view instead of hiding the section, so the
     * featured header always stays visible.
     */
    public void setWonderfulComment(List<Comment> comments) {
        wonderfulComments = comments;
        wonderfulCommentLayout.removeAllViews();
        if (comments == null || comments.size() == 0) {
            View commentEmpty = View.inflate(context, R.layout.comment_empty, null);
            wonderfulCommentLayout.addView(commentEmpty);
        } else {
            inflateCommentItems(wonderfulCommentLayout, comments);
        }

    }


    /**
     * totalCommentCount is independent of comments.size(): with 3 comments and a total of 10,
     * three rows are built and the link is added.
     */
    public void setNormalComment(List<Comment> comments, int totalCommentCount) {
        normalComments = comments;
        normalCommentLayout.removeAllViews();

        if (comments == null || comments.size() == 0) {
            normalCommentLayout.setVisibility(GONE);
            normalTV.setVisibility(GONE);
            spaceView.setVisibility(GONE);
        } else {
            normalTV.setVisibility(VISIBLE);
            normalCommentLayout.setVisibility(VISIBLE);
            inflateCommentItems(normalCommentLayout, comments);
            spaceView.setVisibility(VISIBLE);
        }

        // The early return comes after the rows are rebuilt, so it only skips re-adding the link.
        if (totalCommentCount > 4) {
            if (isAdd) {
                return;
            }
            // Inflated without a parent and added at the end of this layout, after both sections.
            // Its click passes targetId, targetType and userId but, unlike a row click, no
            // commentId.
            View allCommentView = View.inflate(context, R.layout.all_comment_layout, null);
            TextView tv_all_comment = (TextView) allCommentView.findViewById(R.id.tv_all_comment);
            addView(allCommentView);
            tv_all_comment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CommentListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("targetId", DetailsComment.newsId + "");
                    bundle.putString("targetType", DetailsComment.targetType);
                    bundle.putString("userId", MyApplication.getApplication().getUserId_2());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
            isAdd = true;
        }
    }

    /**
     * Each row gets its index within its own list, so featured and normal rows both count from 0.
     */
    private void inflateCommentItems(LinearLayout linearLayout, List<Comment> comments) {
        for (int i = 0; i < comments.size(); i++) {
            CommentItemView commentItemView = new CommentItemView(getContext());
            commentItemView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
            commentItemView.setComment(comments.get(i), i);
            linearLayout.addView(commentItemView);
        }
    }

    /**
     * Padding of 30, 40, 30, 20 is in pixels, while text size 16 is in sp, the default unit of
     * setTextSize.
     */
    private void initTextView(TextView tv, String text) {
        tv.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        tv.setText(text);
        tv.setTextSize(16);
        tv.setTextColor(getResources().getColor(R.color.text_color_333333));
        tv.setPadding(30, 40, 30, 20);
    }
}
