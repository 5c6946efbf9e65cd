/*
 * Static holder for the NIM side of the app: the application context, the logged-in account and a
 * notification config that is built on first use. Other config classes read from it, so setContext
 * has to run before they need a context. setAccount also passes the account on to NimUIKit.
 */
package cn.com.peltevel.fiberhome.moudle.chat.config;

import android.content.Context;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.MainActivity;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * The NIM context and account of this app, and its status-bar notification settings.
 */
public class DemoCache {

    private static Context context;

    private static String account;

    private static StatusBarNotificationConfig notificationConfig;

    public static void setContext(Context context) {
        // Stores the application context, so this static field keeps no activity alive.
        DemoCache.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static void setAccount(String account) {
        DemoCache.account = account;
        // Keeps NimUIKit's account in step with the one stored here.
        NimUIKit.setAccount(account);
    }

    public static String getAccount() {
        return account;
    }

    /** New messages open the main screen, with the app's icon. */
    public static StatusBarNotificationConfig getNotificationConfig() {
        // Built once; every later call returns the same object, so a change made to it is seen by
        // every caller.
        if (notificationConfig == null) {
            notificationConfig = new StatusBarNotificationConfig();
            notificationConfig.notificationEntrance = MainActivity.class;
            notificationConfig.notificationSmallIconId = R.drawable.ic_launcher;
        }
        return notificationConfig;
    }
}
