/*
 * Centered, full-width dialog that shows a red packet's sender avatar, name and message, with rob,
 * detail and close actions. Click handling goes to the two listeners passed to the constructor,
 * and the dialog itself only prepares views and tags. Pressing the rob image swaps it for a coin
 * image, disables it and spins it without end around its vertical axis before calling
 * robClickListener. A second rob view tags itself with the text typed in the edit field. The
 * detail button carries the packet's red id as its tag, so listeners read these values from the
 * clicked view.
 */
package cn.com.peltevel.fiberhome.moudle.chat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.moudle.liveroom.helper.RedPackEntity;
import cn.com.peltevel.fiberhome.util.ViewUtil;

import com.netease.nim.uikit.common.ui.imageview.HeadImageView;

public class RedPacketDialog extends Dialog {

    private final RedPackEntity entity;
    private final     View.OnClickListener   robClickListener;
    private final     View.OnClickListener   detailClickListener;
    private ImageView ivQiang;

    public RedPacketDialog(@NonNull Context context, RedPackEntity redPackEntity, View.OnClickListener robClickListener, View.OnClickListener detailClickListener) {
        super(context, R.style.MenuDialogStyle);
        this.entity = redPackEntity;
        this.robClickListener = robClickListener;
        this.detailClickListener = detailClickListener;

        // Window size, gravity and content are set in the constructor, so they are in place before
        // show is called.
        init();
    }

    private void init() {
        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        win.setGravity(Gravity.CENTER);
        win.setWindowAnimations(R.style.signWindowStyle);
        View view = LayoutInflater.from(MyApplication.getApplication()).inflate(R.layout.dialog_red_packet, null);

        ((HeadImageView) view.findViewById(R.id.iv_header)).loadAvatar(entity.getAvatar());
        ((TextView) view.findViewById(R.id.tv_name)).setText(entity.getName());
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        ViewUtil.setTextMarquee(tvContent);
        tvContent.setText(entity.getRedWord());
        ivQiang = (ImageView) view.findViewById(R.id.tv_rob);
        // With no packet left, a notice appears and the rob image is hidden with INVISIBLE, which
        // keeps its layout space.
        if (!entity.isHasRedPacket()) {
            view.findViewById(R.id.tv_none_red_packet).setVisibility(View.VISIBLE);
            ivQiang.setVisibility(View.INVISIBLE);
        }
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        ivQiang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null rob listener, a tap does nothing, and the image stays clickable and
                // unchanged.
                if (robClickListener != null) {
                    ivQiang.setImageResource(R.drawable.copper);
                    // Disabling the view stops repeated rob calls while it spins, and nothing in
                    // this dialog enables it again.
                    v.setClickable(false);
                    v.setEnabled(false);
                    RotateAnimation animation = new RotateAnimation();
                    // INFINITE repeat keeps the one-second spin going until the animation is
                    // cleared elsewhere or the dialog goes away.
                    animation.setRepeatCount(Animation.INFINITE);
                    ivQiang.startAnimation(animation);
                    robClickListener.onClick(v);
                }
            }
        });
        final EditText etContent = (EditText) view.findViewById(R.id.et_content);
        View       viewById   = view.findViewById(R.id.tv_qiang2);
        viewById.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is set before the listener runs, so the listener can read the typed text
                // from v.getTag().
                v.setTag(etContent.getText().toString());  //输入的内容
                if (robClickListener != null) {
                    robClickListener.onClick(v);
                }

            }
        });
        final View    botton = view.findViewById(R.id.tv_detail);
        // The detail listener gets the red id from the clicked view's tag.
        botton.setTag(entity.getRedId());
        botton.setOnClickListener(detailClickListener);
        setContentView(view);
        setCancelable(true);
    }

    /**
     * Spins the view one full turn about its vertical axis each cycle, using a Camera for the 3D
     * rotation.
     */
    private class RotateAnimation extends Animation {

        Camera camera = new Camera();
        int    centerX;
        int    centerY;

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            // The centre is half the view's size, for example width 100 and height 40 give a pivot
            // of (50, 20).
            centerX = width / 2;
            centerY = height / 2;
            setDuration(1000);
            setInterpolator(new AccelerateDecelerateInterpolator());
        }


        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            final Matrix m = t.getMatrix();
            camera.save();
            // The angle follows the interpolated time: 0.5 gives 180 degrees, and
            // accelerate-decelerate timing eases in and out of each turn.
            camera.rotateY(360f * interpolatedTime);
            camera.getMatrix(m);
            // Moving the centre to the origin before the rotation and back afterwards makes the
            // view turn about its centre instead of its left edge.
            m.preTranslate(-centerX, -centerY);
            m.postTranslate(centerX, centerY);
            // Restoring the camera makes each frame start from zero rotation instead of adding to
            // the last one.
            camera.restore();
        }

    }
}
