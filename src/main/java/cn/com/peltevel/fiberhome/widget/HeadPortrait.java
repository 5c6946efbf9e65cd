package cn.com.peltevel.fiberhome.widget;

import android.content.Context;
import android.util.AttributeSet;

import cn.com.peltevel.R;
import cn.com.peltevel.opensource.view.avatar.AvatarTextImageView;

/**
 * A user's round head portrait: the name's last characters until the picture (setUserHead) has
 * loaded, and they stay when there is no picture.
 */
public class HeadPortrait extends AvatarTextImageView {
    private String userName = "";

    public HeadPortrait(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUserName(String name) {
        userName = name == null ? "" : name;
        setUserHead(null);
    }

    public void setUserHead(String url) {
        // A radius of half the side makes the picture and the text tile round.
        int radius = Math.max(1, (int) (Math.max(getLayoutParams() == null ? 0 : getLayoutParams().width, 0)
                / getResources().getDisplayMetrics().density / 2));
        setImage(getContext(), url, R.drawable.ic_default_avatar, radius, userName, 14);
    }
}
