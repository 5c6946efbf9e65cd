/* Stand-in for TalkingData analytics (com.tendcloud.tenddata.TCAgent): no analytics cloud here; events are kept in the process and logged when LOG_ON. */
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class TCAgent {
    public static boolean LOG_ON = false;
    private static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    public static void init(Context context) {
        record("init " + context.getPackageName());
    }

    /** Uncaught exceptions are recorded as events before the previous handler gets them. */
    public static void setReportUncaughtExceptions(boolean report) {
        if (!report) return;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                record("crash " + e);
                if (previous != null) previous.uncaughtException(t, e);
            }
        });
    }

    public static void onEvent(Context context, String eventId) {
        record(eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        record(eventId + " / " + label);
    }

    public static void onEvent(Context context, String eventId, String label, Map<String, ?> kv) {
        record(eventId + " / " + label + " " + kv);
    }

    /** The events recorded so far. */
    public static List<String> getEvents() {
        return new ArrayList<>(EVENTS);
    }

    private static void record(String event) {
        EVENTS.add(event);
        if (LOG_ON) Log.d("TCAgent", event);
    }
}
