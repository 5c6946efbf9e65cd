/*
 * Handles connectivity-change broadcasts and ignores other actions. It posts a connected or
 * disconnected NetworkEvent on EventBus. On reconnect it also restarts Getui push, for one device
 * model only, when Getui had been online before but reports offline now. After that restart it
 * records a TCAgent event with the model, OS version and user id.
 */
package cn.com.peltevel.fiberhome.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.push.YqPushManager;
import cn.com.peltevel.fiberhome.push.getui.GetuiIntentService;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.SystemUtils;
import cn.com.peltevel.fiberhome.util.VersionUtils;

import com.tendcloud.tenddata.TCAgent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * Description: 系统变化广播(网络变化等)
 */
public class SystemChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            if (SystemUtils.isNetworkConnected(context)) {
                LogUtil.error("network connected");
                EventBus.getDefault().post(new Event.NetworkEvent(Event.NETWORK_CONNECTED));
                String model = Build.MODEL;
                // All four conditions must hold. For example, if initedSuccess is true,
                // onlineState is false, the model matches and the push type is Getui, push is
                // restarted. If Getui has never reported online, nothing is restarted.
                if (GetuiIntentService.mGeTuiInitedSuccess && !GetuiIntentService.mGeTuiOnlineState && "GEM-703L".equals(model) && YqPushManager.getPushType() == YqPushManager.PUSH_TYPE_GETUI) {
                    if (VersionUtils.isDebugBuild()) {
                        LogUtil.error("CONNECTIVITY_CHANGE network connected: GEM-703L");
                    }
                    YqPushManager.restartPush(context);

                    String systemVersion = Build.VERSION.RELEASE;

                    // The event parameters are the device model, Android release string and
                    // current user id; the user id may be empty if nobody is logged in.
                    Map<String, Object> mapKV = new HashMap<>();
                    mapKV.put("device", model);
                    mapKV.put("system", systemVersion);
                    mapKV.put("userId", MyApplication.getApplication().getUserId_2());

                    // This event is recorded only when the restart branch ran, never on an
                    // ordinary reconnect.
                    TCAgent.onEvent(context, "离线重新连接", "个推", mapKV);
                }
            } else {
                LogUtil.error("network disconnected");
                EventBus.getDefault().post(new Event.NetworkEvent(Event.NETWORK_DISCONNECTED));
            }
        }
    }
}
