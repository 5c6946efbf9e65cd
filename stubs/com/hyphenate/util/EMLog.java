// Stands in for the EaseMob (Hyphenate) IM SDK 3.x: com.hyphenate.util.EMLog, written to android.util.Log.
package com.hyphenate.util;

import android.util.Log;

public class EMLog {
    static boolean debug;

    public static void setDebug(boolean on) {
        debug = on;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
