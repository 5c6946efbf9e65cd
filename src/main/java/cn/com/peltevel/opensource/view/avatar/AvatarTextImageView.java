/*
 * Stacks a text avatar and an image view in one frame and shows one at a time by switching each
 * between VISIBLE and INVISIBLE. The setImageText variants show the text view with at most the
 * last two characters of the name. The setImage variants load into the image view through Glide.
 * The six-argument setImage shows the text first and switches to the image only when Glide reports
 * the resource ready, so an empty URL or a failed load leaves the text showing.
 */
package cn.com.peltevel.opensource.view.avatar;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.com.peltevel.R;
import cn.com.peltevel.opensource.glide.GlideRoundTransform;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Describe: 文字头像和图片进行切换
 */

public class AvatarTextImageView extends FrameLayout {
    private AvatarImageView avatarImageView;
    private ImageView item_avatar;

    /**
     * Nothing in this class changes textColor, so every text avatar set here gets white text.
     */
    private int textColor = Color.WHITE;
    public AvatarTextImageView(@NonNull Context context) {
        this(context, null);
    }

    public AvatarTextImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_avtar_text, this);
        initView();
    }

    private void initView() {
        avatarImageView = (AvatarImageView) findViewById(R.id.item_avatar_text);
        item_avatar = (ImageView) findViewById(R.id.item_avatar);
    }

    /**
     * Keeps the last two characters: for example, "abcd" (length 4) becomes substring(2, 4), which
     * is "cd". Names of two characters or fewer are used whole.
     */
    public void setImageText(String name) {
        avatarImageView.setVisibility(View.VISIBLE);
        item_avatar.setVisibility(View.INVISIBLE);
        int s = name.length();
        if (s > 2) {
            name = name.substring(s - 2, s);
        }
        avatarImageView.setText(name);
    }

    public void setImageText(String name, int selectNum) {
        // Clears any Glide request on the image view first, so a load still in progress does not
        // draw into it after the text is set.
        Glide.clear(item_avatar);
        avatarImageView.setVisibility(View.VISIBLE);
        item_avatar.setVisibility(View.INVISIBLE);
        int s = name.length();
        if (s > 2) {
            name = name.substring(s - 2, s);
        }
        avatarImageView.setText(name, selectNum, textColor);
    }

    /**
     * Unlike the other two variants, a null or empty name becomes an empty string instead of being
     * measured. The radius is passed on to the text avatar.
     */
    public void setImageText(String name, int selectNum, int raduis) {
        avatarImageView.setVisibility(View.VISIBLE);
        item_avatar.setVisibility(View.INVISIBLE);
        int s;
        if (TextUtils.isEmpty(name)) {
            name = "";
        } else {
            s = name.length();
            if (s > 2) {
                name = name.substring(s - 2, s);
            }
        }
        avatarImageView.setText(name, selectNum, textColor, raduis);
    }

    /**
     * Loads a local resource id, centre-cropped with a fade and no corner rounding.
     */
    public void setImage(Context context, int res) {
        avatarImageView.setVisibility(View.INVISIBLE);
        item_avatar.setVisibility(View.VISIBLE);
        Glide.with(context)
                .load(res)
                .centerCrop()
                .crossFade()
                .into(item_avatar);
    }

    /**
     * Shows res while the URL loads, and rounds the corners with GlideRoundTransform using rudius.
     */
    public void setImage(Context context, String imgurl, int res, int rudius) {
        avatarImageView.setVisibility(View.INVISIBLE);
        item_avatar.setVisibility(View.VISIBLE);
        Glide.with(context)
                .load(imgurl)
                .centerCrop()
                .placeholder(res)
                .transform(new GlideRoundTransform(context, rudius))
                .crossFade()
                .into(item_avatar);
    }


    /**
     * 先显示文字头像，图片加载成功后切换为图片
     */
    public void setImage(Context context, String imgurl, int errorRes, int rudius, String name, int selectNum) {

        // Shows the text avatar first, so something is visible while the URL loads or if it fails.
        setImageText(name, selectNum, rudius);
        // Cancels an earlier request on the image view, so its listener cannot switch visibility
        // for an older URL.
        Glide.clear(item_avatar);
        if (!TextUtils.isEmpty(imgurl)) {
            DrawableRequestBuilder<String> drawableRequestBuilder = Glide.with(context).load(imgurl)
                    .centerCrop()
                    .placeholder(errorRes)
                    .crossFade()
                    .listener(new RequestListener<Object, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, Object model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // Returning false leaves the failure to Glide, and visibility is not
                            // touched, so the text avatar stays visible.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, Object model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            avatarImageView.setVisibility(View.INVISIBLE);
                            item_avatar.setVisibility(View.VISIBLE);
                            // Returning false lets Glide still set the drawable into the view with
                            // the cross-fade.
                            return false;
                        }
                    });
            // Rounding is applied only for a positive radius; with 0 the image is only
            // centre-cropped.
            if (rudius > 0) {
                drawableRequestBuilder.transform(new GlideRoundTransform(context, rudius));
            }
            // Starts the load, and the listener decides when the image replaces the text.
            drawableRequestBuilder.into(item_avatar);

        }
    }
}
