/* Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk): the members this app calls, kept in the process. */
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.msg.MsgService;

import java.util.HashMap;
import java.util.Map;

/** Entry point: keeps the options, the logged-in account and one instance of each service. */
public class NIMClient {
    private static Context context;
    private static SDKOptions options;
    private static LoginInfo loginInfo;
    private static boolean notificationOn = true;
    private static StatusBarNotificationConfig notificationConfig;
    private static final Map<Class<?>, Object> services = new HashMap<>();

    static {
        ChatRoomService rooms = new ChatRoomService();
        services.put(ChatRoomService.class, rooms);
        services.put(ChatRoomServiceObserver.class, rooms.observers());
        services.put(MsgService.class, new MsgService());
    }

    public static void init(Context ctx, LoginInfo info, SDKOptions opts) {
        context = ctx == null ? null : ctx.getApplicationContext();
        options = opts;
        if (info != null) {
            loginInfo = info;
        }
        if (opts != null && opts.statusBarNotificationConfig != null) {
            notificationConfig = opts.statusBarNotificationConfig;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {
        return (T) services.get(clazz);
    }

    public static void toggleNotification(boolean on) {
        notificationOn = on;
    }

    public static boolean isNotificationOn() {
        return notificationOn;
    }

    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
        notificationConfig = config;
    }

    public static StatusBarNotificationConfig getStatusBarNotificationConfig() {
        return notificationConfig;
    }

    public static Context getContext() {
        return context;
    }

    /** Set by the UIKit stand-in's login and logout. */
    public static void setLoginInfo(LoginInfo info) {
        loginInfo = info;
    }

    public static LoginInfo getLoginInfo() {
        return loginInfo;
    }

    /**
     * Only UNLOGIN or LOGINED comes back here, read from whether a login info is set; the SDK also
     * reports connecting and network states.
     */
    public static StatusCode getStatus() {
        return loginInfo == null ? StatusCode.UNLOGIN : StatusCode.LOGINED;
    }
}
