/*
 * Connectivity queries on the active network from ConnectivityManager, shared through active(),
 * plus reading and switching the Wi-Fi radio through WifiManager. A missing service counts as no
 * network or Wi-Fi off.
 */
package cn.com.peltevel.fiberhome.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class NetUtils {

    private static NetworkInfo active(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network gives null, which every caller treats as not
        // connected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean hasNetwork(Context context) {
        NetworkInfo info = active(context);
        // isConnected excludes a network that is still connecting.
        return info != null && info.isConnected();
    }

    public static boolean isNetConnected(Context context) {
        return hasNetwork(context);
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = active(context);
        // True only when Wi-Fi is the connected active network, unlike isWifiEnabled, which
        // reports the radio whether or not it is connected.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifiEnabled(Context context) {
        // Taken from the application context so the manager holds no Activity.
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm != null && wm.isWifiEnabled();
    }

    public static void enableWifi(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            wm.setWifiEnabled(true);
        }
    }

    /**
     * The network as the play statistics report it (InfoDetailActivity's codes): 1 Wi-Fi,
     * 2 4G, 3 3G, 4 2G, 0 none.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = active(context);
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // Mobile subtypes: LTE gives 2, the five listed 2G kinds give 4, and every other subtype,
        // such as UMTS, HSPA or an unknown one, gives 3.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 2;
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 4;
            default:
                return 3;
        }
    }
}
