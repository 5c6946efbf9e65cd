/*
 * Manages the app-update package on external storage. downlaod checks DiffUpdateUtil for a diff
 * patch in UpdateChecker.versionInfo, picks a .patch or .apk suffix, has FileUtil create the
 * target file, and streams the server's download address into it. hasNewVersion accepts the file
 * on disk, or for a patch the package merged from it, only if its version code equals lastcode and
 * ForceUpdateActivity.isSignedLikeSelf passes. showDialog asks the user on the top activity
 * whether to install, and confirming runs installApk. These methods share static state in
 * UpdateChecker and FileUtil, so versionInfo must be set before any of them runs.
 */
package cn.com.peltevel.fiberhome.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.ActivityCollector;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.moudle.upgrade.DiffUpdateUtil;
import cn.com.peltevel.fiberhome.moudle.upgrade.ForceUpdateActivity;
import cn.com.peltevel.fiberhome.moudle.upgrade.UpdateChecker;

import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;
import okhttp3.Request;

public class DownloadUtil {
    /**
     * Authority passed to FileProvider.getUriForFile on API 24 and above; it must match the
     * provider authority declared for the app, built here from the process name plus ".provider".
     */
    public static  String  fileProvider=MyApplication.YOUQU_PROCESS_NAME+".provider";//7.0provider的名字
    /**
     * Uses the app's own process name as the package-name suffix the local archive must carry.
     */
    public static boolean hasNewApk(int newVersion) {
        return DownloadUtil.hasNewVersionApk(MyApplication.YOUQU_PROCESS_NAME, newVersion);
    }

    /**
     * @param versionCodeServer 新版本的versionCode
     *
     * 判断本地有无新版本
     */
    private static boolean hasNewVersionApk(
            String packageNameServer,
            int versionCodeServer) {
        boolean result = false;
        String updateDir = Environment.getExternalStorageDirectory() + "/CarApplication/";
        String archiveFilePath = updateDir + "/youqu.apk";
        PackageManager pm = MyApplication.getApplication().getPackageManager();
        // getPackageArchiveInfo returns null when the file is absent or cannot be parsed as a
        // package, which leaves result false.
        PackageInfo info = pm.getPackageArchiveInfo(archiveFilePath,
                PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            final String packageName = appInfo.packageName; // 得到安装包名称
            int versioncode = info.versionCode;
            // The match uses endsWith, so any package name ending in the given name passes, and an
            // equal version counts as new: a local 12 against a server 12 gives true.
            if (packageName.endsWith(packageNameServer) && versioncode >= versionCodeServer) {
                result = true;
            }
        }
        return result;
    }


    public static void downlaod(){
        /**
         * 下载安装包//判断是否打补丁,如果打补丁下载.patch结尾的文件
         */
        String fileSuffix;
        // The suffix keeps a patch and a full package under different file names, and
        // hasNewVersion picks the same suffix so both look at the same file.
        if(DiffUpdateUtil.hasDiffPatch(UpdateChecker.versionInfo)){
            fileSuffix = ".patch";
        }else{
            fileSuffix=".apk";
        }
        FileUtil.createFile("youqu",fileSuffix);
        // FileUtil.createFile reports through its static isCreateFileSucess flag and stores the
        // file in FileUtil.updateFile; on failure the user gets a toast and nothing is downloaded.
        if(!FileUtil.isCreateFileSucess){
            Toast.makeText(MyApplication.getApplication(),R.string.toast_qcrsdk,Toast.LENGTH_SHORT).show();
            return;
        }
        if(UpdateChecker.versionInfo ==null || FileUtil.updateFile==null){
            return ;
        }
        // FileCallBack writes the response into updateFile's directory under its name. None of the
        // callbacks reports the outcome; hasNewVersion judges the result by reading the file on
        // disk.
        MyHttpUtils.downloadFile(UpdateChecker.versionInfo.downloadaddr, new FileCallBack(FileUtil.updateFile.getParent(),FileUtil.updateFile.getName()) {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                //do nothing 不弹出窗口
            }
            @Override
            public void inProgress(float progress, long total, int id) {

            }
            @Override
            public void onError(Call call, Exception e, int id) {
            }
            @Override
            public void onResponse(File response, int id) {
            }
        });
    }

    public static void showDialog(){
        // The dialog is attached to whatever activity ActivityCollector reports as topmost.
        final Activity mCon = ActivityCollector.getTop();
        final Dialog dialog = DialogUtil.getMenuDialog(mCon, LayoutInflater.from(mCon).inflate(R.layout.dialog_confirm_style_blue_update, null), Gravity.CENTER);
        TextView txTitle = (TextView) dialog.findViewById(R.id.tx_title);
        TextView txMsg = (TextView) dialog.findViewById(R.id.tx_msg);
        Button btnConfirm = (Button) dialog.findViewById(R.id.btn_confirm);
        btnConfirm.setText("\u7acb\u5373\u5347\u7ea7");
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btnCancel.setTextColor(Color.parseColor("#333333"));
        txTitle.setText("\u63d0\u793a");
        // For a mandatory update (isneed true) the dialog cannot be dismissed with back or an
        // outside tap, so one of the two buttons must be pressed.
        dialog.setCancelable(!UpdateChecker.versionInfo.isneed);
        String appName = mCon.getResources().getString(R.string.app_name);
        txMsg.setText(String.format("%s\u5df2\u5728WiFi\u73af\u5883\u4e0b\u81ea\u52a8\u5e2e\u60a8\u4e0b\u8f7d\u4e86\u6700\u65b0\u7248\u672c\u5b89\u88c5\u5305\uff0c\u8bf7\u95ee\u662f\u5426\u76f4\u63a5\u5b89\u88c5\u5347\u7ea7?",appName));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                //暂时不更新，程序继续运行
                UpdateChecker.hasNewVersion =false;
                if (UpdateChecker.versionInfo.isneed) {
                    ActivityCollector.finishAll();
                    System.exit(0);
                }
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // installApk needs the top activity, so it runs before the dialog is dismissed.
                installApk();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

   private static void installApk() {

       File installFile = null;
       // For a patch, mergeDiffPatch builds a full package and returns its path. A null path means
       // the merge failed: isPatchLibLoaded is cleared and the installer is not started.
       if (DiffUpdateUtil.hasDiffPatch(UpdateChecker.versionInfo)) {
           String newPkgPath = DiffUpdateUtil.mergeDiffPatch();
           if (newPkgPath == null) {
               DiffUpdateUtil.isPatchLibLoaded = false;
               return;
           } else
               installFile = new File(newPkgPath);
       } else
           installFile = FileUtil.updateFile;
       Intent intent = new Intent(Intent.ACTION_VIEW);
       intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
           Uri apkUri = FileProvider.getUriForFile(ActivityCollector.getTop(), fileProvider, installFile);
           intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
           intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
       } else {
           intent.setDataAndType(Uri.fromFile(installFile), "application/vnd.android.package-archive");
       }
       ActivityCollector.getTop().startActivity(intent);
   }

    /**
     * @return true:最新版本已经下载，false：未下载
     * 判断本地有无新版本
     */
    public static boolean hasNewVersion() {
        /**
         * 判断是否打补丁,如果打补丁下载.patch结尾的文件
         */
        boolean isPatchUpdate = DiffUpdateUtil.hasDiffPatch(UpdateChecker.versionInfo);
        String fileSuffix;
        if(isPatchUpdate){
            fileSuffix = ".patch";
        }else{
            fileSuffix=".apk";
        }
        FileUtil.createFile("youqu",fileSuffix);
        // A missing or uncreated file counts as not downloaded.
        if (FileUtil.updateFile != null && FileUtil.updateFile.exists()) {
            try {
                PackageManager pm = MyApplication.getApplication().getPackageManager();
                // A patch is no package: the package it makes with the installed one is checked.
                String apkPath = isPatchUpdate ? DiffUpdateUtil.mergeDiffPatch() : FileUtil.updateFile.getAbsolutePath();
                // GET_SIGNATURES is requested so isSignedLikeSelf has the archive's signatures to
                // compare; a null merge path skips parsing and yields false.
                PackageInfo pkgInfo = apkPath == null ? null : pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
                if (pkgInfo != null) {
                    ApplicationInfo appInfo = pkgInfo.applicationInfo;
                    appInfo.sourceDir = apkPath;
                    appInfo.publicSourceDir = apkPath;
                    String version = pkgInfo.versionName;    //得到版本信息
                    int versioncode =pkgInfo.versionCode;   //获取版本号
                    //当前下载的apk文件或者patch文件，与更新检查返回的新版本号不匹配，则不是最新
                    if (versioncode== UpdateChecker.versionInfo.lastcode && ForceUpdateActivity.isSignedLikeSelf(pm, pkgInfo)) {
                        return true;
                    }
                }
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
        return false;
    }



    /**
     * 在WiFi环境下自动下载新版本
     */
    public static void checkAutoUpdate() {
        //判断当前是否在WiFi模式下
        if (NetUtils.isWifi(MyApplication.getApplication()) && PreferenceUtils.getPrefInt(MyApplication.getApplication(), "WIFI", 0) == 0) {
            // Downloads only on WiFi and only while the "WIFI" preference is 0, which is also its
            // default when unset.
            DownloadUtil.downlaod();
        }
    }




}
