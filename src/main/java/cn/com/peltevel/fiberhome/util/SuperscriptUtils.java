/*
 * Sets or clears the launcher badge by broadcasting a count together with this package and a fixed
 * activity class; clearing sends a count of 0.
 */
package cn.com.peltevel.fiberhome.util;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

/**
 * Launcher icon badge: sent as the common BADGE_COUNT_UPDATE broadcast.
 */
public class SuperscriptUtils {

    public static void addCnt(Context context, Notification notification, int cnt) {
        send(context, cnt);
    }

    public static void clearCnt(Context context) {
        send(context, 0);
    }

    private static void send(Context context, int cnt) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", cnt);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        // The badge is tied to this fully qualified class name exactly as written.
        intent.putExtra("badge_count_class_name", "cn.com.peltevel.fiberhome.moudle.login.WelcomeActivity");
        context.sendBroadcast(intent);
    }
}
