/*
 * In debug builds, replaces the main Looper's message logger with a Printer that times each
 * dispatched message: the Looper prints a ">>>>>" line before each message and a "<<<<<" line
 * after it.
 */
package cn.com.peltevel.fiberhome.util;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Printer;

/**
 * Logs main-thread messages that block for longer than 1 s (debug builds only).
 */
public class BlockCanaryUtils {

    private static final long BLOCK_MS = 1000;

    public static void init(Context context) {
        if (!VersionUtils.isDebugBuild()) {
            return;
        }
        Looper.getMainLooper().setMessageLogging(new Printer() {
            private long start;

            @Override
            public void println(String x) {
                if (x.startsWith(">>>>>")) {
                    start = SystemClock.uptimeMillis();
                } else if (x.startsWith("<<<<<")) {
                    long cost = SystemClock.uptimeMillis() - start;
                    // The test is strictly greater: 1200 ms (start 5000, end 6200) is logged, but
                    // exactly 1000 ms is not.
                    if (cost > BLOCK_MS) {
                        LogUtil.e("main thread blocked " + cost + " ms: " + x);
                    }
                }
            }
        });
    }
}
