/*
 * A vertical list of reply rows, where each setCommentReply call appends one more row below the
 * earlier ones. Each reply is converted into a Comment holding only the author and reply-target
 * fields so that CommentReplyName can show it the same way as a full comment. Nothing here removes
 * rows.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage.comment;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.emojiExpre.EmojiTextView;

public class CommentReplyView extends LinearLayout {

    /**
     * Only the one-argument constructor assigns this field; the others leave it null, while the
     * methods below use getContext() instead.
     */
    public Context context;

    public CommentReplyView(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public CommentReplyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentReplyView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param mPosition 此回复在comment列表中的位置
     */
    public void setCommentReply(CommentReply commentReply,
                                int mPosition) {

        // Inflated without attaching so the item's layout params resolve against this LinearLayout,
        // then added explicitly below the earlier rows.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.comment_reply_item, this, false);
        CommentReplyName comment_replyname_view = (CommentReplyName) view.findViewById(R.id.comment_replyname_view);
        EmojiTextView tv_reply_content = (EmojiTextView) view.findViewById(R.id.tv_reply_content);
        // The row's names come from the converted Comment, while the text is set straight from the
        // reply.
        Comment comment = getComment(commentReply);
        comment_replyname_view.setCommentData(comment);
        tv_reply_content.setText(commentReply.content);

        // Setting vertical orientation on every call is harmless and guarantees rows stack top to
        // bottom.
        setOrientation(VERTICAL);
        addView(view);
    }

    /**
     * Copies only the four fields CommentReplyName reads; every other Comment field keeps its
     * default.
     */
    private Comment getComment(CommentReply commentReply){
            Comment comment = new Comment();
            comment.userId = commentReply.userId;
            comment.name = commentReply.name;
            comment.replyId = commentReply.replyId;
            comment.replyName = commentReply.replyName;
        return  comment;
    }
}
