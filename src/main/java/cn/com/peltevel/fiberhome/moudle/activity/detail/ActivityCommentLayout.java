/*
 * Shows a preview of up to three comments under an activity detail, along with a total count, a
 * "more" link and an entry for writing a comment. The constructor builds a fixed pool of three
 * ActivityCommentItemLayout rows once, and setData rebinds them, so no views are created per
 * update. Taps on the more link, the comment wrapper and the make-comment area are sent as
 * ViewCallback codes to the hosting context, which must implement that interface.
 */
package cn.com.peltevel.fiberhome.moudle.activity.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.mainpage.comment.Comment;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动详情—评论
 */

public class ActivityCommentLayout extends LinearLayout  {
    private LinearLayout layContentWrapper;
    private TextView txMore;
    private View layMakeComment;
    private TextView txCountComment;
    private ViewCallback viewCallback;
    /**
     * This pool is filled in the constructor and indexed 0..COUNT_COMMENT-1 by setData, so its
     * size must stay equal to COUNT_COMMENT.
     */
    private final List<ActivityCommentItemLayout> commentList = new ArrayList<>();
    private static final int COUNT_COMMENT = 3;
    public ActivityCommentLayout(Context context) {
        this(context, null);
    }

    public ActivityCommentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewCallback = (ViewCallback) context;
        LayoutInflater.from(context).inflate(R.layout.activity_activity_detail_info_part_comment, this);

        layContentWrapper = (LinearLayout) findViewById(R.id.lay_content_wrapper);
        txMore = (TextView) findViewById(R.id.tx_more);
        txMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                viewCallback.onViewCallback(ViewCallback.LAY_COMMENT_DEBRIS_LOAD_MORE);
            }
        });
        layMakeComment = findViewById(R.id.lay_make_comment);
        layMakeComment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                viewCallback.onViewCallback(ViewCallback.LAY_COMMENT_DEBRIS_MAKE_NEW);
            }
        });
        // A tap anywhere in the comment area sends the same load-more code as the more link.
        layContentWrapper.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                viewCallback.onViewCallback(ViewCallback.LAY_COMMENT_DEBRIS_LOAD_MORE);
            }
        });
        txCountComment = (TextView) findViewById(R.id.tx_count_comment);

        commentList.clear();
        for (int i = 0; i < COUNT_COMMENT; i++) {
            ActivityCommentItemLayout layActivityCommentItem = new ActivityCommentItemLayout(context);
            // Rows start hidden until setData shows them.
            layActivityCommentItem.setVisibility(GONE);
            commentList.add(layActivityCommentItem);
            layContentWrapper.addView(layActivityCommentItem);
        }
    }

    /**
     * Synchronized on this view, so concurrent callers bind one after another. The count label is
     * updated even when the list is null or empty, in which case the rows are left untouched and
     * only their wrapper is hidden.
     */
    public synchronized void setData(int count, List<Comment> dataList) {
        boolean hasComment = dataList != null && dataList.size() >= 1;
        showContentView(hasComment);

        if (hasComment) {
            // Every slot is hidden first, then only slots with a matching item are shown. With 2
            // comments, slots 0 and 1 are shown and slot 2 is hidden; with 5, only the first three
            // are bound. Rows are bound with isSelfComment false, so the delete button stays
            // hidden here.
            for (int i = 0; i < COUNT_COMMENT; i++) {
                ActivityCommentItemLayout layActivityCommentItem = commentList.get(i);
                layActivityCommentItem.setVisibility(GONE);

                if (i < dataList.size()) {
                    layActivityCommentItem.setVisibility(VISIBLE);
                    layActivityCommentItem.setData(false, dataList.get(i));
                }
            }
        }

        // For example, a count of 12 shows "(12条)", while a count of 0 hides the label.
        txCountComment.setVisibility(count == 0 ? GONE : VISIBLE);
        txCountComment.setText("(" + count + "条)");
    }



    private void showContentView(boolean hasComment) {
        layContentWrapper.setVisibility(hasComment ? VISIBLE : GONE);
        txMore.setVisibility(hasComment ? VISIBLE : GONE);
    }
}
