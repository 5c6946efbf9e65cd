/*
 * Receives Getui SDK callbacks. Each non-empty client id is saved under "regId" for PushHelper.
 * Each transmitted message is acknowledged, and its payload is decoded to a string and passed to
 * PushDataProcessor. Two static flags track online state for SystemChangeReceiver.
 */
package cn.com.peltevel.fiberhome.push.getui;

import android.content.Context;

import cn.com.peltevel.fiberhome.push.PushDataProcessor;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyTextUtils;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;
import cn.com.peltevel.fiberhome.util.VersionUtils;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public class GetuiIntentService extends GTIntentService {
    /**
     * Holds the latest reported online state. mGeTuiInitedSuccess turns true the first time the
     * SDK reports online, and nothing in this class resets it.
     */
    public static boolean mGeTuiOnlineState = false;
    public static boolean mGeTuiInitedSuccess = false;

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        // Empty ids are ignored, so a stored id is never overwritten with an empty one.
        if(!MyTextUtils.isEmpty(clientid)){
            PreferenceUtils.setPrefString(context, "regId", clientid);
        }
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        String appid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        // Feedback is sent before the null check, so a message with no payload is still
        // acknowledged.
        PushManager.getInstance().sendFeedbackMessage(context, appid, messageid, 90001);
        if(payload == null) {
            LogUtil.error("getui push:null-----------------------");
        } else {

            // Decodes with the platform default charset, which on Android is UTF-8.
            String data = new String(payload);
            if (VersionUtils.isDebugBuild()) {
                LogUtil.error("getui push:" + data);
            }
            PushDataProcessor.processData(data);
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean b) {
        if (VersionUtils.isDebugBuild()) {
            LogUtil.error("onReceiveOnlineState state: " + b);
        }
        mGeTuiOnlineState = b;
        // Only true is copied, so going offline later leaves mGeTuiInitedSuccess true. The
        // receiver uses this to spot a client that was online and is now offline.
        if(b) {
            mGeTuiInitedSuccess = b;
        }
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {
    }
}
