/*
 * Full-screen prompt, shown when UpdateChecker holds version info, that offers to update or quit.
 * It first checks whether a youqu.apk already cached under external storage matches the server's
 * version and carries the running app's signature. If it does, the confirm button hands that file
 * straight to the system installer; otherwise it opens UpdateProgressDialog, after a mobile-data
 * warning when not on WiFi. When versionInfo.isneed is set, quitting or installing the cached APK
 * ends every collected activity and the process. The back key is ignored, so the screen is left
 * only through its buttons.
 */
package cn.com.peltevel.fiberhome.moudle.upgrade;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.ActivityCollector;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.common.view.CommonDialog;
import cn.com.peltevel.fiberhome.util.DownloadUtil;
import cn.com.peltevel.fiberhome.util.NetUtils;

import java.io.File;
import java.util.Arrays;

/**
 * 强制更新
 */
public class ForceUpdateActivity extends BaseActivity
{
    @Override
    protected int setContentViewResId()
    {
        return R.layout.activity_force_update;
    }

    @Override
    protected void initView()
    {
        // Stretches the window to the whole screen, whatever size the layout or theme sets.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Without version info there is nothing to show, so the activity closes at once.
        if (UpdateChecker.versionInfo == null)
        {
            this.finish();
            return;
        }

        final int versionCodeServer = UpdateChecker.versionInfo.lastcode;
        // Computed once when the view is built, so an APK that finishes downloading later is not
        // seen until the activity is created again.
        final boolean hasNewApk = hasNewVersionApk(MyApplication.YOUQU_PROCESS_NAME, versionCodeServer);

        TextView tx_tilte = (TextView) findViewById(R.id.tx_title);
        TextView tx_title2 = (TextView) findViewById(R.id.tx_title2);
        TextView tx_msg = (TextView) findViewById(R.id.tx_msg);
        TextView tx_update = (TextView) findViewById(R.id.update_version);
        Button down_btn = (Button) findViewById(R.id.btn_confirm);
        Button quit_btn = (Button) findViewById(R.id.btn_cancel);
        tx_tilte.setText("检查到最新版本 " + UpdateChecker.versionInfo.versionname+ ", 是否更新?");
        DiffUpdateUtil.getDiffPatch(UpdateChecker.versionInfo);
        tx_title2.setVisibility(View.GONE);
        tx_msg.setText(UpdateChecker.versionInfo.log);
        // The mandatory-update label shows only for required updates.
        tx_update.setVisibility(UpdateChecker.versionInfo.isneed ? View.VISIBLE : View.GONE);
        quit_btn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                // Declining a required update ends every activity and the process; declining an
                // optional one closes only this screen.
                if (UpdateChecker.versionInfo.isneed)
                {
                    ForceUpdateActivity.this.finish();
                    ActivityCollector.finishAll();
                    System.exit(0);
                }
                else
                {
                    ForceUpdateActivity.this.finish();
                }
            }
        });

        down_btn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                if (!hasNewApk)
                {
                    startUpdateWithNetworkHint();
                }
                else
                {
                    File updateDir = new File(Environment.getExternalStorageDirectory() + "/CarApplication/");
                    final File updateFile = new File(updateDir + "/youqu.apk");

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    {
                        Uri apkuri = FileProvider.getUriForFile(ForceUpdateActivity.this, DownloadUtil.fileProvider, updateFile);
                        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        i.setDataAndType(apkuri, "application/vnd.android.package-archive");
                    }
                    else
                    {
                        i.setDataAndType(Uri.fromFile(updateFile), "application/vnd.android.package-archive");
                    }

                    startActivity(i);
                    // For a required update the process ends right after the installer starts, so
                    // no activity of the old version stays open behind it.
                    if (UpdateChecker.versionInfo.isneed)
                    {
                        ActivityCollector.finishAll();
                        System.exit(0);
                    }
                    else
                    {
                        ForceUpdateActivity.this.finish();
                    }
                }
            }
        });
    }

    /**
     * Both branches open UpdateProgressDialog as a new task and close this screen. On a non-WiFi
     * connection, the opening waits until the user confirms in the dialog.
     */
    private void startUpdateWithNetworkHint(){
        if (!NetUtils.isWifi(ForceUpdateActivity.this))
        {
            final CommonDialog dialog = new CommonDialog(ForceUpdateActivity.this);
            dialog.setTitleText("流量保护提醒");
            dialog.setContentText("当前处于非WiFi环境下，下载将会消耗您的数据流量，是否继续下载？")
                .setComfirmText("确定")
                .setComfirmClick(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(MyApplication.getContext(), UpdateProgressDialog.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        ForceUpdateActivity.this.finish();

                        dialog.dismiss();
                    }
                }).setCancelText("取消").show();
                // Stops here so the download does not start before the user confirms.
                return;
        }
        Intent intent = new Intent(MyApplication.getContext(), UpdateProgressDialog.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        ForceUpdateActivity.this.finish();

    }

    @Override
    protected void initData()
    {

    }

    /**
     * Back is swallowed, so the prompt can only be left through its buttons.
     */
    @Override
    public void onBackPressed()
    {
        // 屏蔽返回键
    }

    /**
     * Reads the package info of the cached youqu.apk without installing it; a missing or
     * unparsable file gives null and so false. The APK counts as usable only when three conditions
     * hold: its package name ends with the given name, its version code is at least the server's
     * lastcode (cached 42 against server 41 passes, 40 fails), and its signatures match this
     * app's.
     */
    private boolean hasNewVersionApk(String packageNameServer, int versionCodeServer)
    {
        boolean has_new_version = false;
        // 下载的安装包存放路径
        String dest = Environment.getExternalStorageDirectory() + "/CarApplication/";
        String archiveFilePath = dest + "/" + DiffUpdateUtil.INSTALL_PKG_NAME + ".apk";
        PackageManager pm = getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(archiveFilePath, PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
        if (info != null)
        {
            ApplicationInfo appInfo = info.applicationInfo;
            String packageName = appInfo.packageName; // 得到安装包名称
            int versioncode = info.versionCode; // 得到版本信息

            if (packageName.endsWith(packageNameServer) && versioncode >= versionCodeServer && isSignedLikeSelf(pm, info))
            {
                has_new_version = true;
            }
        }

        return has_new_version;
    }

    /**
     * Accepts the archive only if its signature array is non-empty and equal, element by element,
     * to the running app's. Arrays.equals treats two null arrays as equal, and two empty arrays as
     * well, so the null and length checks stop those from counting as a match. If this app's own
     * package cannot be found, the method returns false.
     */
    public static boolean isSignedLikeSelf(PackageManager pm, PackageInfo archiveInfo)
    {
        try
        {
            PackageInfo self = pm.getPackageInfo(MyApplication.getApplication().getPackageName(), PackageManager.GET_SIGNATURES);
            return archiveInfo.signatures != null && archiveInfo.signatures.length > 0
                && Arrays.equals(archiveInfo.signatures, self.signatures);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

}
