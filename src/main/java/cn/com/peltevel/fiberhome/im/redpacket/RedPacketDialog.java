/*
 * Shows a red-packet popup with the sender's avatar and name, the packet's message, an open button
 * and a detail link, and reports open and detail taps to the listener given at construction.
 * Tapping open swaps the button image, disables the button and spins it around its vertical axis
 * until updateDialog is called. updateDialog writes the outcome text for the status, then hides
 * the button and logo and shows the detail link. When entity.hasRedPacket() is false at
 * construction, updateDialog runs at once with the entity's own status and points, so the dialog
 * opens already resolved.
 */
package cn.com.peltevel.fiberhome.im.redpacket;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.im.bean.RedPacket;
import cn.com.peltevel.fiberhome.util.ViewUtil;
import cn.com.peltevel.opensource.glide.GlideCircleTransform;

import com.bumptech.glide.Glide;

import java.text.DecimalFormat;

public class RedPacketDialog extends Dialog {

    private OnRedPacketClickListener mOnRedPacketClickListener;
    /**
     * Shared by both listener callbacks and read throughout init, so it must be non-null.
     */
    private final RedPacket entity;
    private ImageView ivQiang;
    private ImageView ivLogo;
    private TextView tvContent;
    private TextView tvBaseJifen;
    private TextView tvBaseContent;
    private TextView tvDetail;

    /**
     * init runs inside the constructor, so every view field is bound before a caller can reach
     * updateDialog.
     */
    public RedPacketDialog(@NonNull Context context, RedPacket entity, OnRedPacketClickListener onRedPacketClickListener) {
        super(context, R.style.MenuDialogStyle);
        this.entity = entity;
        this.mOnRedPacketClickListener = onRedPacketClickListener;

        init();
    }

    private void init() {
        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        win.setGravity(Gravity.CENTER);
        win.setWindowAnimations(R.style.signWindowStyle);

        // The tree is inflated without a parent, so its size comes from the window attributes set
        // just above rather than from the layout root.
        View view = LayoutInflater.from(MyApplication.getApplication()).inflate(R.layout.dialog_red_packet_hx, null);
        ImageView ivHeader = (ImageView) view.findViewById(R.id.iv_header);
        // Glide builds the thumbnail URL from the avatar, shows the default head image while
        // loading and on error, and crops the result into a circle.
        Glide.with(getContext())
                .load(ResServer.getUserHeadThumbnail(entity.getAvatar()))
                .centerCrop()
                .error(R.drawable.default_touxiang)
                .placeholder(R.drawable.default_touxiang)
                .bitmapTransform(new GlideCircleTransform(getContext()))
                .into(ivHeader);

        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        tvName.setText(entity.getName());

        tvContent = (TextView) view.findViewById(R.id.tv_content);
        tvBaseJifen = (TextView) view.findViewById(R.id.tv_base_jifen);
        tvBaseContent = (TextView) view.findViewById(R.id.tv_base_content);

        // Marquee is configured before the text is set, so a long message scrolls instead of being
        // cut off.
        ViewUtil.setTextMarquee(tvContent);
        tvContent.setText(entity.getRedWord());

        ivQiang = (ImageView) view.findViewById(R.id.iv_rob);
        ivLogo = (ImageView) view.findViewById(R.id.iv_logo);

        tvDetail = (TextView) view.findViewById(R.id.tv_detail);
        tvDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnRedPacketClickListener != null) {
                    mOnRedPacketClickListener.onDetailClick(entity);
                }
            }
        });

        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        // Without a listener the tap does nothing and the button stays enabled.
        ivQiang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnRedPacketClickListener != null) {
                    ivQiang.setImageResource(R.drawable.copper2);
                    // Disabling the button before calling the listener means onOpenClick fires at
                    // most once per dialog.
                    v.setClickable(false);
                    v.setEnabled(false);

                    RotateAnimation anim = new RotateAnimation();
                    // The spin never ends by itself; only clearAnimation in updateDialog stops it.
                    anim.setRepeatCount(Animation.INFINITE);
                    ivQiang.startAnimation(anim);
                    mOnRedPacketClickListener.onOpenClick(entity);
                }
            }
        });

        if (!entity.hasRedPacket()) {
            updateDialog(entity.getStatus(), entity.getJifen());
        }

        setContentView(view);
        setCancelable(true);
    }

    /**
     * Status 2 hides the base text and says the packets ran out, 3 says the packet expired after
     * 24 hours, and 1 shows the points with one decimal, so 5 becomes "5.0" and 12.34 becomes
     * "12.3". Any other status keeps the current text but still hides the button and shows the
     * detail link.
     */
    public void updateDialog(int status, double jifen) {
        if (status == 2) {
            tvBaseContent.setVisibility(View.INVISIBLE);
            tvContent.setText("手慢了，红包派完了");
        } else if (status == 3) {
            tvContent.setText("该红包已超过24小时，已过期");

        } else if (status == 1) {
            tvContent.setText(new DecimalFormat("#0.0").format(jifen));
            tvContent.setTextSize(54);
            tvBaseJifen.setVisibility(View.VISIBLE);
        }
        // The infinite spin is cleared before the button is hidden.
        ivQiang.clearAnimation();
        ivQiang.setVisibility(View.GONE);
        ivLogo.setVisibility(View.GONE);
        tvDetail.setVisibility(View.VISIBLE);
    }

    /**
     * Spins the target one full turn about its vertical centre line every second, easing in and
     * out.
     */
    private class RotateAnimation extends Animation {

        Camera camera = new Camera();

        int centerX;
        int centerY;

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            // The view's size is only known here, so the pivot is computed at start rather than at
            // construction.
            centerX = width / 2;
            centerY = height / 2;

            setDuration(1000);
            setInterpolator(new AccelerateDecelerateInterpolator());
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            final Matrix matrix = t.getMatrix();
            // save and restore keep each frame's rotation from building up on the shared Camera.
            camera.save();
            // Interpolated time runs from 0 to 1, so the angle goes from 0 to 360 degrees and
            // halfway through the view faces backwards at 180.
            camera.rotateY(360 * interpolatedTime);
            camera.getMatrix(matrix);
            // Moving the centre to the origin before the camera matrix and back afterwards makes
            // the turn pivot on the view's centre, not its top-left corner.
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
            camera.restore();
        }
    }

    /**
     * onOpenClick comes from the open button, at most once per dialog; onDetailClick comes from
     * the detail link and can fire on every tap.
     */
    public interface OnRedPacketClickListener {
        void onOpenClick(RedPacket entity);

        void onDetailClick(RedPacket entity);
    }
}
