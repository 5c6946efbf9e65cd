/*
 * Chooses and starts the push provider. getPushType returns the constant PUSH_TYPE_GETUI, so
 * initPush and restartPush take only their Getui branches. The Xiaomi and Baidu branches would
 * start their own provider and then stop the Getui service. restartPush stops the Getui service
 * and then initializes it again; SystemChangeReceiver calls it after the network comes back.
 */
package cn.com.peltevel.fiberhome.push;

import android.content.Context;
import android.support.annotation.NonNull;

import cn.com.peltevel.fiberhome.push.getui.GetuiIntentService;
import cn.com.peltevel.fiberhome.push.getui.GetuiPushService;
import cn.com.peltevel.fiberhome.util.LogUtil;

import com.igexin.sdk.PushManager;

public class YqPushManager {
    public static final int PUSH_TYPE_GETUI = 1;
    public static final int PUSH_TYPE_XIAOMI = 2;
    public static final int PUSH_TYPE_BAIDU = 3;

    private static final String APP_ID = "YOUR_APP_ID";
    private static final String APP_KEY = "YOUR_APP_KEY";

    private static int gPushType = -1;

    /**
     * Returns the constant PUSH_TYPE_GETUI. Every push-type check in these files compares against
     * this value.
     */
    public static int getPushType() {
        return PUSH_TYPE_GETUI;
    }

    public static void restartPush(@NonNull Context context) {
        switch (getPushType()) {
            case PUSH_TYPE_GETUI:
                // The Getui service is stopped before init so that initialization starts it from
                // scratch.
                stopGetuiService(context);
                initGetui(context);
                break;
            case PUSH_TYPE_XIAOMI:
            case PUSH_TYPE_BAIDU:
            default:
                break;
        }
    }

    public static void initPush(@NonNull Context context) {
        switch (getPushType()) {
            case PUSH_TYPE_XIAOMI:
                initXiaomi(context);
                stopGetuiService(context);
                break;
            case PUSH_TYPE_BAIDU:
                initBaidu(context);
                stopGetuiService(context);
                break;
            case PUSH_TYPE_GETUI:
                initGetui(context);
                break;
            default:
                break;
        }
    }

    public static void getChannelid(@NonNull Context context) {
    }

    private static void stopGetuiService(@NonNull Context context) {
        PushManager.getInstance().stopService(context);
    }

    /**
     * Initializes the SDK with GetuiPushService, then registers GetuiIntentService to receive the
     * client id, payloads and online state. The application context is passed so the SDK holds no
     * activity.
     */
    private static void initGetui(@NonNull Context context) {
        LogUtil.error("初始化个推推送");
        try {
            PushManager.getInstance().initialize(context.getApplicationContext(), GetuiPushService.class);
            PushManager.getInstance().registerPushIntentService(context.getApplicationContext(), GetuiIntentService.class);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    private static void initXiaomi(@NonNull Context context) {
        LogUtil.error("初始化小米推送");
    }

    private static void initBaidu(@NonNull Context context) {
    }

}
