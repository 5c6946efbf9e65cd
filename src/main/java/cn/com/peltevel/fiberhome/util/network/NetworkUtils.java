/*
 * Answers connectivity and Wi-Fi questions through NetUtils, using the application object so that
 * callers need no context.
 */
package cn.com.peltevel.fiberhome.util.network;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.util.NetUtils;

/**
 * Network state of the application's context.
 */
public class NetworkUtils {

    public static boolean hasNetwork() {
        return NetUtils.hasNetwork(MyApplication.getApplication());
    }

    public static boolean isWifi() {
        return NetUtils.isWifi(MyApplication.getApplication());
    }
}
