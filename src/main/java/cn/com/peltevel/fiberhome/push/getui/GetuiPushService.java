package cn.com.peltevel.fiberhome.push.getui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.PushManager;

/**
 * The service the push SDK runs its connection in (named to PushManager.initialize). Started by
 * the system, it brings the push connection up again and stays running.
 */
public class GetuiPushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushManager.getInstance().initialize(getApplicationContext(), GetuiPushService.class);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
