/*
 * Shows a small floating thumbnail of the newest photo near the bottom-right corner so it can be
 * sent. recommendPhoto decides whether to show it at all: it returns null when there is no newest
 * photo, when that photo's path starts with Constant.path, or when the path equals the one already
 * stored under "recommend_photo". Otherwise it builds the popup, loads the image and shows it.
 * Tapping the thumbnail stores the path so the same photo is not offered again, dismisses the
 * popup and opens RecommendPhotoActivity for a result.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.Constant;
import cn.com.peltevel.fiberhome.common.activity.PhotoMultiSelectActivity;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;
import cn.com.peltevel.fiberhome.util.ScreenUtils;
import cn.com.peltevel.fiberhome.util.UIUtils;

import com.bumptech.glide.Glide;

public class RecommendPhotoPop extends PopupWindow {
    private Context context;
    private ImageView iv;
    public RecommendPhotoPop(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_recommendphoto_pop,null,false);
        iv = (ImageView) view.findViewById(R.id.recommendphoto_img);
        setContentView(view);
        // The 90 by 135 dp size pairs with the 92 and 138 dp offsets in recommendPhoto, which
        // leave about 2 dp of margin on the right and 3 dp at the bottom.
        setWidth(UIUtils.dip2px(90));
        setHeight(UIUtils.dip2px(135));
        // Not focusable, with a background and outside touch enabled: a tap outside dismisses the
        // popup without taking focus from the window beneath.
        this.setFocusable(false);
        this.setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
    }
    public void setImgPath(final String path){
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This stored value is what recommendPhoto compares against to skip a photo
                // already offered.
                PreferenceUtils.setPrefString(context,"recommend_photo",path);
                dismiss();
                // The context must be an Activity, because the preview is started for a result.
                RecommendPhotoActivity.startPhotoShow((Activity) context,path);
            }
        });
        Glide.with(context)
                .load(path)
                .crossFade()
                .centerCrop()
                .placeholder(R.drawable.default_zixun)
                .into(iv);
    }
    public static RecommendPhotoPop recommendPhoto(Context context, View parentView){
        String newestPhoto = PhotoMultiSelectActivity.getNewestPhoto();
        String lengthTime = Constant.path;
        if (TextUtils.isEmpty(newestPhoto)) {
            return null;
        }
        if (newestPhoto.startsWith(lengthTime)) {
            return null;
        }
        String hideNewstPhoto = PreferenceUtils.getPrefString(context, "recommend_photo", "");
        if (newestPhoto.equals(hideNewstPhoto)) {
            return null;
        }
        RecommendPhotoPop recommendPhotoPop = new RecommendPhotoPop(context);
        recommendPhotoPop.setImgPath(newestPhoto);

        // Example: on a 1080-pixel-wide screen at density 3, 92 dp is 276 px, so x is 804.
        int x = ScreenUtils.getScreenWidth(context)-UIUtils.dip2px(92);
        // parentView must already be measured. Example: height 1920, parent 150 and 138 dp at
        // density 3 is 414 px, so y is 1356, just above the parent.
        int y = ScreenUtils.getScreenHeight(context)-parentView.getMeasuredHeight()-UIUtils.dip2px(138);
        recommendPhotoPop.showAtLocation(parentView, Gravity.NO_GRAVITY,x,y);
        return recommendPhotoPop;
    }
}
