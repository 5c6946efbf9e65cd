/* Stand-in for the NetEase NIM UIKit (com.netease.nim.uikit): the members this app calls. */
package com.netease.nim.uikit.common.util.sys;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class SystemUtil {
    /** Name of the process this code runs in (from the running processes, else the system's own answer on API 28+). */
    public static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
        if (list != null) {
            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : list) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return android.os.Build.VERSION.SDK_INT >= 28 ? android.app.Application.getProcessName() : null;
    }
}
