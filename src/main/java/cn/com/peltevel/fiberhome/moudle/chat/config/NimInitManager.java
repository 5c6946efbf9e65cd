/*
 * Posts a status-bar notification for each incoming NIM message from another account. init(true)
 * registers the message observer with MsgService and init(false) removes it. Each batch is
 * filtered by sender and by the NIM notification toggle. Each remaining message is posted using
 * the SDK's status-bar config, or DemoCache's config when the SDK's is null. DemoCache.setContext
 * must have run before messages arrive, because the notification is built with that context.
 */
package cn.com.peltevel.fiberhome.moudle.chat.config;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

/**
 * Observers the app keeps while it runs: a message from another account shows in the status bar,
 * as the notification toggle and StatusBarNotificationConfig say.
 */
public class NimInitManager {

    /**
     * One fixed id, so each new message replaces the previous notification instead of adding
     * another.
     */
    private static final int NOTIFY_ID = 0x4e494d;

    /**
     * Eager singleton, so the same observer object is used both to register and to unregister.
     */
    private static final NimInitManager instance = new NimInitManager();

    public static NimInitManager getInstance() {
        return instance;
    }

    private final Observer<List<IMMessage>> incoming = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            for (IMMessage msg : messages) {
                String from = msg.getFromAccount();
                // Skips messages sent from the logged-in account itself, and skips every message
                // while notifications are switched off.
                if (from != null && !from.equals(DemoCache.getAccount()) && NIMClient.isNotificationOn()) {
                    notify(msg);
                }
            }
        }

        private void notify(IMMessage msg) {
            Context context = DemoCache.getContext();
            StatusBarNotificationConfig config = NIMClient.getStatusBarNotificationConfig();
            if (config == null) {
                config = DemoCache.getNotificationConfig();
            }
            // The notification opens the config's entrance activity; NEW_TASK is needed because
            // the context is the application context.
            Intent intent = new Intent(context, config.notificationEntrance).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 0 with an equal intent gives back the same PendingIntent on every
            // message.
            Notification n = new NotificationCompat.Builder(context)
                    .setSmallIcon(config.notificationSmallIconId)
                    .setContentTitle(msg.getFromAccount())
                    .setContentText(msg.getContent())
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE))
                    .build();
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(NOTIFY_ID, n);
        }
    };

    public void init(boolean register) {
        // Passing the same incoming instance both ways lets false remove exactly what true added.
        NIMClient.getService(MsgService.class).observeReceiveMessage(incoming, register);
    }
}
