package cn.com.peltevel.fiberhome.moudle.me;

import android.app.Activity;

/**
 * Dialog helper bound to one screen; the base activities make one in onCreate.
 */
public class DialogUtils {

    private final Activity activity;

    private DialogUtils(Activity activity) {
        this.activity = activity;
    }

    public static DialogUtils init(Activity activity) {
        return new DialogUtils(activity);
    }
}
