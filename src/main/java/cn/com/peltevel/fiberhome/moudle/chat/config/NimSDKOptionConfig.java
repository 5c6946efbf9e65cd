package cn.com.peltevel.fiberhome.moudle.chat.config;

import android.content.Context;

import com.netease.nimlib.sdk.SDKOptions;

import java.io.File;

/**
 * The options NIMClient.init gets: the private app key and servers (none here), the notification
 * settings and where the SDK keeps its files.
 */
public class NimSDKOptionConfig {

    public static SDKOptions getSDKOptions() {
        SDKOptions options = new SDKOptions();
        options.appKey = PrivatizationConfig.getAppKey();
        options.serverConfig = PrivatizationConfig.getServerAddresses();
        options.statusBarNotificationConfig = DemoCache.getNotificationConfig();
        options.sdkStorageRootPath = getSdkStorageDir(DemoCache.getContext());
        options.preloadAttach = true;
        return options;
    }

    private static String getSdkStorageDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return new File(dir, "nim").getAbsolutePath();
    }
}
