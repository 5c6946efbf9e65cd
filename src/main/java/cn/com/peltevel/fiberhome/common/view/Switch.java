package cn.com.peltevel.fiberhome.common.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's on/off toggle of the settings rows: the platform switch.
 */
public class Switch extends android.widget.Switch {

    public Switch(Context context) {
        super(context);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
