/*
 * Like button with a count label and an extra label, tv_1. A tap on the icon reaches the
 * OnClickZanListener only when the view is not in the selected state; otherwise it shows a toast.
 * startAnima marks the view selected, shows the count plus one, plays anim_zan_add1 on tv_1 for
 * one second and pulses the icon. Because the selected flag starts true, callers must call
 * setClickStatus(false) before taps are passed on.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage.comment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.util.ToastUtil;

/**
 * Function:点赞view
 */
public class MyZanView extends FrameLayout {
    private ImageView iv_zan;
    private TextView tv_1;
    private TextView tv_zan_count;
    private Context context;
    /**
     * Starts true, so the view counts as already liked until setClickStatus(false) is called.
     */
    private boolean isSelector=true;
    private OnClickZanListener onClickZanListener;
    private int count;
    /**
     * Picks the larger red icon for the selected state; set it before setClickStatus so the icon
     * choice applies.
     */
    private boolean isBig;

    public MyZanView(Context context) {
        super(context);
        initView(context);
    }

    public MyZanView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MyZanView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context mContext) {
        this.context = mContext;
        View view = View.inflate(context, R.layout.layout_myzan_view, this);
        iv_zan = (ImageView) view.findViewById(R.id.iv_zan);
        tv_zan_count = (TextView) view.findViewById(R.id.tv_zan_count);
        tv_1 = (TextView) view.findViewById(R.id.tv_1);
        iv_zan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSelector) {
                    if(onClickZanListener!=null){
                        onClickZanListener.onClickZan();
                    }
                } else {
                    ToastUtil.showShort(context, "您已经赞赏过了");
                }
            }
        });
    }

    /**
     * Despite the name, this stores and shows the like count that startAnima adds one to.
     */
    public void setCommentCount(int count) {
        this.count=count;
        tv_zan_count.setText(count+"");
    }

    public void setZanSize(boolean isBig){
        this.isBig=isBig;
    }

    public void startAnima(){
        isSelector=true;
        setClickStatus(isSelector);
        // The label shows count + 1 while the stored count stays unchanged. With count 5 the label
        // reads 6, and a second call would still show 6.
        tv_zan_count.setText((count + 1) + "");
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_zan_add1);
        tv_1.setVisibility(VISIBLE);
        tv_1.startAnimation(animation);
        // Hides tv_1 after 1000 ms, matching the one-second icon pulse below.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tv_1.setVisibility(INVISIBLE);
            }
        }, 1000);
        startAnimatorSet(iv_zan);
    }

    /**
     * Scales the icon from 1 to 1.2 and back on both axes at the same time over 1000 ms at
     * constant speed.
     */
    public void startAnimatorSet(ImageView mImageView) {
        AnimatorSet mAnimatorSet = new AnimatorSet();
        mAnimatorSet.setInterpolator(new LinearInterpolator());
        ObjectAnimator mAnimatorScaleX = ObjectAnimator.ofFloat(mImageView, "scaleX", 1f, 1.2f, 1f);
        mAnimatorScaleX.setDuration(1000);
        ObjectAnimator mAnimatorScaleY = ObjectAnimator.ofFloat(mImageView, "scaleY", 1f, 1.2f, 1f);
        mAnimatorScaleY.setDuration(1000);
        mAnimatorSet.play(mAnimatorScaleX).with(mAnimatorScaleY);
        mAnimatorSet.start();
    }

    /**
     * Selected shows the liked icon and a red count. Unselected shows the default icon and grey
     * text and lets the next tap reach the listener.
     */
    public void setClickStatus(boolean isSelector) {
        this.isSelector = isSelector;
        if (isSelector) {
            if(isBig){
                iv_zan.setImageResource(R.drawable.ic_zan_red_bigger);
            }else {
                iv_zan.setImageResource(R.drawable.zan_selected);
            }
            tv_zan_count.setTextColor(Color.parseColor("#d70000"));
        } else {
            if(isBig){
                iv_zan.setImageResource(R.drawable.zan_default);
            }else {
                iv_zan.setImageResource(R.drawable.zan_default);
            }
            tv_zan_count.setTextColor(getResources().getColor(R.color.text_color_999999));
        }
    }

    public void setOnClickZanListener(OnClickZanListener onClickZanListener) {
        this.onClickZanListener = onClickZanListener;
    }

    public interface OnClickZanListener {
        void onClickZan();
    }
}
