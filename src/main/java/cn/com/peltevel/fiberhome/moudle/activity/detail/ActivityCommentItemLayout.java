/*
 * Binds one comment to an inflated row that shows the avatar, nickname, floor label, formatted
 * time, content text, an image strip and an optional delete action. The constructor inflates the
 * row layout and caches its child views, so setData can be called again on the same instance to
 * rebind it to another Comment. Each branch in setData resets the state it owns (listener, image,
 * visibility), so a reused row does not keep the previous comment's values. Clicks go out through
 * the hosting context, cast to ViewCallback.
 */
package cn.com.peltevel.fiberhome.moudle.activity.detail;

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
 * 活动详情—评论
 */

public class ActivityCommentItemLayout extends FrameLayout {
    /**
     * The constructor fills this by casting the context, so building this view in a context that
     * does not implement ViewCallback throws ClassCastException at construction.
     */
    private ViewCallback viewCallback;
    private ImageView imgUserHead;
    private TextView txNick;
    private TextView txTime;
    private TextView txContent,floorTV;
    private ImageGroupLayout layImageGroup;

    private TextView txCommentDel;

    public ActivityCommentItemLayout(Context context) {
        this(context, null);
    }

    public ActivityCommentItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewCallback = (ViewCallback) context;
        LayoutInflater.from(context).inflate(R.layout.list_content_activity_comment, this);

        imgUserHead = (ImageView) findViewById(R.id.img_user_head);
        txNick = (TextView) findViewById(R.id.tx_nick);
        txTime = (TextView) findViewById(R.id.tx_time);
        txContent = (TextView) findViewById(R.id.tx_content);
        floorTV = (TextView) findViewById(R.id.comment_floor);
        layImageGroup = (ImageGroupLayout) findViewById(R.id.lay_image_group);
        txCommentDel = (TextView) findViewById(R.id.tx_comment_del);
    }


    /**
     * Activity.isDestroyed needs API 17, which the NewApi suppression covers. Whenever userpic is
     * non-empty, the context must also be a BaseActivity, or the cast below throws.
     */
    @SuppressLint("NewApi")
	public void setData(boolean isSelfComment, final Comment comment) {
        // When userpic is empty, the avatar click listener is removed and the default image is shown.
        if (!(TextUtils.isEmpty(comment.userpic))) {
            String userHeadUrl = ResServer.getAbsResUrl(comment.userpic,true);
            imgUserHead.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id",""+comment.userId);
                    IntentUtil.goToActivity(getContext(), QuanZiInfoDetailActivity.class, bundle);
                }
            });
            // Once the host activity is destroyed, no Glide request is started, and the avatar
            // keeps whatever drawable it already had.
            if(!((BaseActivity) getContext()).isDestroyed()){
            	Glide.with(getContext())
            	.load(userHeadUrl)
                .centerCrop()
                .placeholder(R.drawable.default_touxiang)
                .transform(new GlideRoundTransform(getContext(),100))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .crossFade()
                .into(imgUserHead);
            }
        } else {
            // Clearing the listener and any pending Glide request matters on reuse, because
            // otherwise an earlier comment's avatar could arrive late and overwrite the default
            // image.
            imgUserHead.setOnClickListener(null);
            Glide.clear(imgUserHead);
            imgUserHead.setImageResource(R.drawable.default_touxiang);
        }

        txNick.setText(comment.name);
        txContent.setText(comment.content);
        // For example, floor 5 is shown as "5楼".
        floorTV.setText(comment.floor+"楼");
        String timeInfo;
        // If toCommentTime throws for any reason, the raw createDate string is shown unchanged.
        try {
            timeInfo = DateUtil.toCommentTime(comment.createDate);
        } catch (Exception e) {
            timeInfo = comment.createDate;
        }
        txTime.setText(timeInfo);

        List<String> urlList;
        // A null image list is replaced by an empty one, so ImageGroupLayout always gets a
        // non-null list and clears old images on reuse.
        if(comment.imageUrl != null) {
            urlList = comment.imageUrl;
        }else{
            urlList = new ArrayList<String>();
        }
        layImageGroup.setData(urlList);

        txCommentDel.setVisibility(isSelfComment ? View.VISIBLE : View.GONE);
        // The listener is only attached for the user's own comments. Otherwise the button is GONE,
        // so a listener left from an earlier binding cannot be clicked.
        if (isSelfComment) {
            txCommentDel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports code 101 together with this comment's id to the host.
                    viewCallback.onViewCallback(101,comment.id);
                }
            });
        }
    }
}
