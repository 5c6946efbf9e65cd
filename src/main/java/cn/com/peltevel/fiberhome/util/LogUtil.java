/*
 * Thin wrapper over android.util.Log. Most methods write only while the public isDebug flag is
 * true, using the fixed tag "youqu" or a tag the caller passes. debug and error ignore the flag,
 * write under "youqu_db", and drop null messages.
 */
package cn.com.peltevel.fiberhome.util;

import android.content.Context;
import android.util.Log;

public class LogUtil {
    public static boolean isDebug = true;
    private static final String TAG = "youqu";
    private static final String TAG_DEBUG = TAG + "_db";

    public static void i(String msg) {
        try {
            // Of the isDebug-gated methods, only this one catches exceptions from the logging
            // call.
            if (isDebug) {
                Log.i(TAG, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing whatever isDebug holds.
     */
    public static void t(String msg) {
    }

    public static void d(String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (isDebug) {
            Log.e(TAG, msg);
        }
    }

    public static void v(String msg) {
        if (isDebug) {
            Log.v(TAG, msg);
        }
    }

    public static void i(Context context, String msg) {
        if (isDebug) {
            Log.i(TAG, msg);
        }
    }

    /**
     * The Class and Context arguments are ignored; the fixed tag is always used. The Class
     * overloads of d, e and v all log at info level.
     */
    public static void i(Class<?> _class, String msg) {
        if (isDebug) {
            Log.i(TAG, msg);
        }
    }

    public static void d(Class<?> _class, String msg) {
        if (isDebug) {
            Log.i(TAG, msg);
        }
    }

    public static void e(Class<?> _class, String msg) {
        if (isDebug) {
            Log.i(TAG, msg);
        }
    }

    public static void v(Class<?> _class, String msg) {
        if (isDebug) {
            Log.i(TAG, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, msg);
        }
    }

    /**
     * The tag overloads of d, e and v write at info level through Log.i, whatever their names
     * suggest.
     */
    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, msg);
        }
    }

    public static void debug(String msg) {
        // The null check matters here because these two methods log even when isDebug is false.
        if(msg != null){
            Log.d(TAG_DEBUG, msg);
        }
    }

    public static void error(String msg) {
        if(msg != null){
            Log.e(TAG_DEBUG, msg);
        }
    }
}
