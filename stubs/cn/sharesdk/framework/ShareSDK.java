/* Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK): no share platforms here; it only keeps whether the SDK is started. */
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

public class ShareSDK {
    private static int sStarted;

    public static void initSDK(Context context) {
        sStarted++;
        Log.d("ShareSDK", "started by " + context.getClass().getSimpleName());
    }

    public static void stopSDK(Context context) {
        if (sStarted > 0) sStarted--;
        Log.d("ShareSDK", "stopped by " + context.getClass().getSimpleName());
    }

    public static boolean isStarted() {
        return sStarted > 0;
    }
}
