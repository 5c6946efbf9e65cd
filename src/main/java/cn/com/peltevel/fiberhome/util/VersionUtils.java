/*
 * Classifies the build by an APP_VERSION_TYPE manifest meta-data value, read once when the class
 * loads, and offers a check for each class. It also detects whether the package named by
 * OLD_APP_PKG_NAME is installed. If it is, it shows a dialog whose button opens the system
 * uninstall screen for that package. The check, the dialog and the uninstall request run in that
 * order inside uninstallOldVersoin.
 */
package cn.com.peltevel.fiberhome.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.common.view.CommonDialog;

public class VersionUtils {

    public static final int VERSION_DEV = 1;
    public static final int VERSION_RELEASE = 2;
    public static final int VERSION_DEMO = 3;
    public static final int VERSION_TEST = 4;
    /**
     * Holds one of the four VERSION_ constants; the static block below sets it and everything else
     * only reads it.
     */
    private static int versionType;

    private static final String OLD_APP_PKG_NAME = "com.youqu";

    static {
        // Runs when the class is first used, so the application context must already be available
        // by then.
        String type = SystemUtils.getMetaData(MyApplication.getContext(), "APP_VERSION_TYPE");
        if ("dev".equals(type)) {
            versionType = VERSION_DEV;
        } else if ("demo".equals(type)) {
            versionType = VERSION_DEMO;
        } else if ("test".equals(type)) {
            versionType = VERSION_TEST;
        } else {
            // Any value other than dev, demo or test, including a missing entry, counts as
            // release.
            versionType = VERSION_RELEASE;
        }
    }

    // 检测是否安装老版本应用
    public static void uninstallOldVersoin(final Context context, boolean isForce) {
        // Nothing is shown when the old package is absent. isForce is passed negated to
        // setCancelable, so a forced dialog can be closed only through its button.
        if (isOldVersionExist(context)) {
            // 创建弹框
            final CommonDialog hintDialog = CommonDialog.newIns(context);
            // 进行信息设置
            hintDialog.setContentText("检查到您的桌面上存在旧版本悠趣，请先卸载旧版本后重新进入该页面登录。")
                    // 按钮文字
                    .setOneBtnText("确定")
                    .setOneBtnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The dialog is dismissed right after the uninstall screen is started,
                            // whether or not the user goes on to complete the removal.
                            uninstallOldVersion(context);
                            hintDialog.dismiss();
                        }
                    })
                    .setCancelable(!isForce)
                    .show();
        }

    }

    // 卸载旧版本
    private static void uninstallOldVersion(@NonNull Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DELETE);
        // The package: URI tells ACTION_DELETE which app to offer for removal.
        intent.setData(Uri.parse("package:" + OLD_APP_PKG_NAME));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // A launch failure, such as no activity handling the intent, is only printed, so the
            // click handler still dismisses the dialog.
            e.printStackTrace();
        }
    }

    // 判断老版本是否安装
    private static boolean isOldVersionExist(@NonNull Context context) {
        // Starts true and is cleared when no package manager or package info is obtained, or when
        // the lookup throws; getPackageInfo throws NameNotFoundException for a package that is not
        // installed, which lands in the catch.
        boolean flag = true;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = null;
            if (packageManager != null) {
                packageInfo = packageManager.getPackageInfo(OLD_APP_PKG_NAME, 0);
            }
            if (packageInfo == null) {
                flag = false;
            }
        } catch (Exception | Error e) {
            flag = false;
        }
        return flag;
    }

    /**
     * 是否Debug包
     */
    public static boolean isDebugBuild() {
        return "debug".equals("release");
    }

    /**
     * 是否开发版本
     */
    public static boolean isDevVersion() {
        // False whenever the meta-data value was anything other than dev.
        return versionType == VERSION_DEV;
    }

    public static boolean isDemoVersion() {
        return versionType == VERSION_DEMO;
    }

    public static boolean isTestVersion() {
        return versionType == VERSION_TEST;
    }

    /**
     * 是否正式版本
     */
    public static boolean isReleaseVersion() {
        return versionType == VERSION_RELEASE;
    }
}
