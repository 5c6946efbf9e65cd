/*
 * Starts the offline-message pull only when the "isAutoLogin" preference is true (default false).
 * Throttling is left to MessagePuller.pullMessages.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgread;

import android.content.Context;

import cn.com.peltevel.fiberhome.util.PreferenceUtils;

public class MsgPullManager {
    public static void pullMsg(Context context) {
        boolean isAutoLogin = PreferenceUtils.getPrefBoolean(context, "isAutoLogin", false);
        if (isAutoLogin) {
            MessagePuller.pullMessages(context);
        }
    }
}
