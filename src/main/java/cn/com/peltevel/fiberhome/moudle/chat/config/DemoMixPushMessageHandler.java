/*
 * Handles a tap on a push notification by starting MainActivity in a new task, with every payload
 * entry copied into the intent extras. When asked to clear notifications, it cancels them using
 * the context stored in DemoCache.
 */
package cn.com.peltevel.fiberhome.moudle.chat.config;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cn.com.peltevel.fiberhome.moudle.MainActivity;

import com.netease.nimlib.sdk.mixpush.MixPushMessageHandler;

import java.util.Map;

/**
 * A tapped push notification opens the main screen with the push's payload as extras.
 */
public class DemoMixPushMessageHandler implements MixPushMessageHandler {

    @Override
    public boolean onNotificationClicked(Context context, Map<String, String> payload) {
        // The given context may not be an activity, and starting an activity from a non-activity
        // context needs FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (payload != null) {
            // Each payload key and value becomes a string extra; a null payload starts
            // MainActivity with no extras.
            for (Map.Entry<String, String> e : payload.entrySet()) {
                intent.putExtra(e.getKey(), e.getValue());
            }
        }
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean cleanMixPushNotifications(int pushType) {
        Context context = DemoCache.getContext();
        if (context == null) {
            // Returns false when DemoCache.setContext has not run yet, because there is no context
            // to reach the notification service.
            return false;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, not only push ones.
        nm.cancelAll();
        return true;
    }
}
