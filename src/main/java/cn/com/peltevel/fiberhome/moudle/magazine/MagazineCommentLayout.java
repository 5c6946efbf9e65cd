/*
 * A comment preview section that inflates its layout and creates a fixed set of comment rows up
 * front, then reuses them on every setData call. setData shows up to COUNT_COMMENT comments and
 * shows the "more" strip when the list reaches that size. It also sets the total count label. Taps
 * on the make-comment area and on the content wrapper are forwarded to the hosting context's
 * ViewCallback, so that context must implement it.
 */
package cn.com.peltevel.fiberhome.moudle.magazine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.activity.detail.ViewCallback;
import cn.com.peltevel.fiberhome.moudle.mainpage.comment.Comment;

import java.util.ArrayList;
import java.util.List;

public class MagazineCommentLayout extends LinearLayout {

    /**
     * This is both the number of rows created in the constructor and the list size at which the
     * "more" strip appears.
     */
    private static final int COUNT_COMMENT = 3;
    private View lay_more;
    private LinearLayout layContentWrapper;
    private TextView txMore;
    private View layMakeComment;
    private ViewCallback viewCallback;
    private TextView txCountComment;

    private final List<MagazineCommentItemLayout> commentList = new ArrayList<MagazineCommentItemLayout>();


    public MagazineCommentLayout(Context context) {
        this(context, null);
    }

    public MagazineCommentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast fails with ClassCastException unless the hosting context implements
        // ViewCallback.
        this.viewCallback = (ViewCallback) context;

        LayoutInflater.from(context).inflate(R.layout.magazine_detail_info_part_comment, this);

        layContentWrapper = (LinearLayout) findViewById(R.id.lay_content_wrapper);
        lay_more = findViewById(R.id.lay_more);
        txMore = (TextView) findViewById(R.id.tx_more);
        layMakeComment = findViewById(R.id.lay_make_comment);
        layMakeComment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewCallback.onViewCallback(ViewCallback.LAY_COMMENT_DEBRIS_MAKE_NEW);
            }
        });
        layContentWrapper.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewCallback.onViewCallback(ViewCallback.LAY_COMMENT_DEBRIS_LOAD_MORE);
            }
        });

        txCountComment = (TextView) findViewById(R.id.tx_count_comment);

        commentList.clear();
        for (int i = 0; i < COUNT_COMMENT; i ++) {
            MagazineCommentItemLayout layActivityCommentItem = new MagazineCommentItemLayout(context);
            // Rows start hidden and only become visible once setData has a comment for their
            // index.
            layActivityCommentItem.setVisibility(GONE);

            commentList.add(layActivityCommentItem);
            layContentWrapper.addView(layActivityCommentItem);
        }
    }

    public synchronized void setData(int count, List<Comment> dataList) {

        // A null or empty list hides the whole wrapper; the rows keep their previous state but are
        // not visible.
        boolean hasComment = dataList != null && dataList.size() >= 1;
        showContentView(hasComment);

        // With 2 comments the strip is hidden; with 3 or 5 it is shown, and only the first three
        // of the 5 are displayed.
        if (dataList != null && dataList.size() >= COUNT_COMMENT) {
            lay_more.setVisibility(VISIBLE);
        } else {
            lay_more.setVisibility(GONE);
        }


        if (hasComment) {
            for (int i = 0; i < COUNT_COMMENT; i ++) {
                final MagazineCommentItemLayout layActivityCommentItem = commentList.get(i);
                layActivityCommentItem.setVisibility(GONE);
                // Each row is hidden first, then shown only if it has data. With 2 comments, rows
                // 0 and 1 are bound and shown, and row 2 stays hidden.
                if (i < dataList.size()) {
                    layActivityCommentItem.setVisibility(VISIBLE);
                    // Passing false means the delete label never appears in this preview section.
                    layActivityCommentItem.setData(false, dataList.get(i));
                }
            }
        }


        // A count of 0 hides the label, but the text is still set. A count of 12 gives "(12条)".
        txCountComment.setVisibility(count == 0 ? GONE : VISIBLE);
        txCountComment.setText("(" + count + "条)");
    }

    private void showContentView(boolean isShow) {
        layContentWrapper.setVisibility(isShow ? VISIBLE : GONE);
    }
}
