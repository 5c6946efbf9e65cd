/*
 * A compound view that shows a comment's author name and, when the comment answers someone, a
 * reply label plus that person's name. The constructors inflate the layout, size the text from
 * FontSizeManager once, and attach the click handlers; setCommentData later fills the names and
 * stores the two user ids those handlers read. Tapping either name opens that user's profile, so a
 * tap before setCommentData sends a null id.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage.comment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.common.Font.FontSizeManager;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;
import cn.com.peltevel.fiberhome.util.IntentUtil;

/**
 * 显示评论作者与被回复人
 */

public class CommentReplyName extends FrameLayout {


    /**
     * Not cleared when a later comment has replyId 0; the replied-to name is hidden in that case,
     * so the stale id cannot be tapped.
     */
    private String replyUserId; //被回复人id
    private String userId;  //评论用户id
    private TextView tv_reply_text; //回复
    private TextView tv_name;   //  作者名字
    private TextView tv_bereply_name;   //被回复人名字

    public CommentReplyName(@NonNull Context context) {
        super(context);
        initView(context);
        initListener(context);
    }

    public CommentReplyName(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        initListener(context);
    }

    public CommentReplyName(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        initListener(context);
    }

    /**
     * 初始化View
     * @param context
     */
    private void initView(Context context) {
        // Attaches the inflated layout directly to this FrameLayout.
        View view = View.inflate(context, R.layout.comment_reply_name_layout, this);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_reply_text = (TextView) view.findViewById(R.id.tv_reply_text);
        tv_bereply_name = (TextView) view.findViewById(R.id.tv_bereply_name);
        // The font level is read once here, so a later change of size does not reach views already
        // built.
        setCommentTextSize(FontSizeManager.getIns().getFontSize(),tv_name);
        setCommentTextSize(FontSizeManager.getIns().getFontSize(),tv_reply_text);
        setCommentTextSize(FontSizeManager.getIns().getFontSize(),tv_bereply_name);

    }
    public void setCommentData(Comment item){
        tv_name.setText(item.name);
        userId = item.userId +"";
        // A replyId of 0 marks a top-level comment: the label and replied-to name are hidden.
        if(item.replyId == 0){
            tv_reply_text.setVisibility(GONE);
            tv_bereply_name.setVisibility(GONE);
        }else{
            replyUserId = item.replyId + "";
            tv_bereply_name.setText(item.replyName);
            tv_reply_text.setVisibility(VISIBLE);
            tv_bereply_name.setVisibility(VISIBLE);
        }
    }
    /**
     * 初始化事件
     * @param context
     */
    private void initListener(final Context context){
        //跳转个人详情页面
        tv_name.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("id",userId);// 用户ID
                IntentUtil.goToActivity(context, QuanZiInfoDetailActivity.class, bundle);
            }
        });
        //跳转个人详情页面
        tv_bereply_name.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("id",replyUserId);// 用户ID
                IntentUtil.goToActivity(context, QuanZiInfoDetailActivity.class, bundle);
            }
        });

    }

    /**
     * Maps font levels 1 to 5 to 12, 14, 16, 18 and 20; any other level keeps 12. For example
     * level 3 gives 16, passed to setTextSize in its default scaled-pixel unit.
     */
    private void setCommentTextSize(int size,TextView tv) {
        int nameSize = 12;
        switch (size) {
            case 1:
                nameSize = 12;
                break;
            case 2:
                nameSize = 14;
                break;
            case 3:
                nameSize = 16;
                break;
            case 4:
                nameSize = 18;
                break;
            case 5:
                nameSize = 20;
                break;
            default:
                break;
        }
        tv.setTextSize(nameSize);
    }

}
