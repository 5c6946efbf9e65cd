/* Stand-in for the Getui push SDK (com.igexin.sdk.PushManager): no push cloud here. initialize gives the device a client id (kept in preferences), the registered intent service hears its pid, client id and online state in process, and feedback is logged. */
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private boolean mOnline;
    private GTIntentService mService;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public String getVersion(Context context) {
        return "stand-in";
    }

    /** Starts the (local) push service: the device gets its client id and goes online. */
    public void initialize(Context context, Class<?> userServiceClass) {
        getOrMakeClientId(context);
        mOnline = true;
        notifyService(context);
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        try {
            mService = serviceClass.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot create " + serviceClass, e);
        }
        notifyService(context);
    }

    private void notifyService(final Context context) {
        final GTIntentService s = mService;
        if (s == null || !mOnline) return;
        final Context app = context.getApplicationContext();
        mMain.post(new Runnable() {
            @Override
            public void run() {
                s.onReceiveServicePid(app, Process.myPid());
                s.onReceiveClientId(app, getOrMakeClientId(app));
                s.onReceiveOnlineState(app, true);
            }
        });
    }

    public void stopService(Context context) {
        boolean was = mOnline;
        mOnline = false;
        final GTIntentService s = mService;
        final Context app = context.getApplicationContext();
        if (was && s != null) {
            mMain.post(new Runnable() {
                @Override
                public void run() {
                    s.onReceiveOnlineState(app, false);
                }
            });
        }
    }

    /** The client id once initialize has run, else null. */
    public String getClientid(Context context) {
        return prefs(context).getString("clientid", null);
    }

    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        Log.i("PushManager", "feedback " + actionid + " for task " + taskid + " message " + messageid);
        return mOnline;
    }

    private static String getOrMakeClientId(Context context) {
        SharedPreferences p = prefs(context);
        String id = p.getString("clientid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            p.edit().putString("clientid", id).apply();
        }
        return id;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("getui_standin", Context.MODE_PRIVATE);
    }
}
