/*
 * Declares avatar loading into an ImageView at a given size, from one URL or several.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.widget.ImageView;

public class AvatarLoader {
    public void loadAvatar(ImageView toView, int size, String url) {

    }

    public void loadMultiAvatar(ImageView toView, int size, String[] avators) {

    }
}
