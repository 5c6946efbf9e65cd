/*
 * Builds a vertical stack of comments with a container for "wonderful" comments and a container
 * for normal comments. An all-comments link is appended after both, at most once.
 * setWonderfulComment and setNormalComment each clear and refill only their own container, showing
 * an empty-state layout when given nothing. The link opens CommentListActivity with the target id
 * and type read from DetailsComment's static fields at tap time, so those must be set before the
 * user taps.
 */
package cn.com.peltevel.fiberhome.moudle.activity.detail;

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
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.moudle.activity.CommentListActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.comment.Comment;
import cn.com.peltevel.fiberhome.moudle.mainpage.comment.CommentItemView;
import cn.com.peltevel.fiberhome.moudle.mainpage.infodetail.DetailsComment;

import java.util.List;

public class CommentLayoutNew extends LinearLayout {

    private LinearLayout normalCommentLayout;
    /**
     * Holds the last lists passed to the setters; the views are built from the setter arguments
     * directly.
     */
    private List<Comment> normalComments;
    private LinearLayout wonderfulCommentLayout;
    private List<Comment> wonderfulComments;
    private Context context;
    /**
     * Guards the all-comments link so that repeated setNormalComment calls add it at most once.
     */
    private boolean isAdd = false;

    public CommentLayoutNew(@NonNull Context context) {
        super(context);
        init(context);
    }

    public CommentLayoutNew(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommentLayoutNew(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The wonderful-comments container sits first, then the normal one, so the "all comments"
     * link added later comes after both.
     */
    private void init(Context context) {
        // The constructor's context is kept for inflating views and starting the comment list
        // activity.
        this.context = context;
        setOrientation(VERTICAL);
        wonderfulCommentLayout = new LinearLayout(context);
        wonderfulCommentLayout.setOrientation(VERTICAL);
        addView(wonderfulCommentLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        normalCommentLayout = new LinearLayout(context);
        normalCommentLayout.setOrientation(VERTICAL);
        ViewGroup.LayoutParams lp2 = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        normalCommentLayout.setLayoutParams(lp2);
        addView(normalCommentLayout);

    }

    public void setWonderfulComment(List<Comment> comments) {
        wonderfulComments = comments;
        wonderfulCommentLayout.removeAllViews();
        if (comments == null || comments.size() == 0) {
            // The two sections use different empty layouts: comment_empty here and empty_comment
            // for normal comments below.
            View commentEmpty = View.inflate(context, R.layout.comment_empty, null);
            wonderfulCommentLayout.addView(commentEmpty);
        } else {
            inflateCommentItems(wonderfulCommentLayout, comments);
        }

    }

    public void setNormalComment(final List<Comment> comments, int totalCommentCount) {
        normalComments = comments;
        normalCommentLayout.removeAllViews();
        if (comments == null || comments.size() == 0) {
            View commentEmpty = View.inflate(context, R.layout.empty_comment, null);
            normalCommentLayout.addView(commentEmpty);
            normalCommentLayout.setVisibility(VISIBLE);
        } else {
            normalCommentLayout.setVisibility(VISIBLE);
            inflateCommentItems(normalCommentLayout, comments);
        }
        // The link appears only when the total exceeds 4: a total of 5 adds it and a total of 4
        // does not. A later call with a larger total adds no second link, and a later smaller
        // total does not remove the existing one.
        if (totalCommentCount > 4 && !isAdd) {
            View allCommentView = View.inflate(context, R.layout.all_comment_layout, null);
            TextView tv_all_comment = (TextView) allCommentView.findViewById(R.id.tv_all_comment);
            // Added to this layout rather than to a container, so it stays below both containers
            // when they are cleared and refilled.
            addView(allCommentView);
            tv_all_comment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CommentListActivity.class);

                    Bundle bundle = new Bundle();
                    // newsId and targetType are read when the link is tapped, not when it was
                    // added.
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
     * Each comment gets its position index, so the third comment gets 2. Items are appended after
     * any views already in the container, which is why both setters clear it first.
     */
    private void inflateCommentItems(LinearLayout linearLayout, List<Comment> comments) {
        for (int i = 0; i < comments.size(); i++) {
            CommentItemView commentItemView = new CommentItemView(getContext());
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            commentItemView.setLayoutParams(lp);
            commentItemView.setComment(comments.get(i), i);
            linearLayout.addView(commentItemView);
        }
    }

    /**
     * Applies full width, 16sp text, a fixed color and pixel padding of 30 left and right, 40 top
     * and 20 bottom.
     */
    private void initTextView(TextView tv, String text) {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(lp);
        tv.setText(text);
        tv.setTextSize(16);
        tv.setTextColor(getResources().getColor(R.color.text_color_333333));
        tv.setPadding(30, 40, 30, 20);
    }

}
