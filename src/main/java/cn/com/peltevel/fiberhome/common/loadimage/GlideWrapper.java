package cn.com.peltevel.fiberhome.common.loadimage;

import android.app.Activity;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Glide.with for views that may outlive their screen: a screen already finished or destroyed
 * loads through the application context instead of failing.
 */
public class GlideWrapper {

    public static RequestManager with(Context context) {
        if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
            return Glide.with(context.getApplicationContext());
        }
        return Glide.with(context);
    }
}
