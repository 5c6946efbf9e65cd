/*
 * Cancels a posted system notification by id, fetching NotificationManager from the application
 * context on each call; the id must parse as an int, or Integer.parseInt throws
 * NumberFormatException.
 */
package cn.com.peltevel.fiberhome.util;

import android.app.NotificationManager;
import android.content.Context;

import cn.com.peltevel.fiberhome.base.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class NotificationUtil {
    private static NotificationManager mNotificationManager = null;
    private static List<String> idList = new ArrayList<String>();

    public static void cancelNotification(String id) {
        NotificationManager mNotificationManager = (NotificationManager) MyApplication.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(Integer.parseInt(id));
    }
}
