/*
 * Dialog-styled activity that downloads the update, verifies it and hands it to the system
 * installer. onCreate starts downloadUpdateFile at once. That method picks a patch when
 * DiffUpdateUtil offers one for the running version and the full APK otherwise, downloads it into
 * FileUtil.updateFile, and compares its MD5 with the expected value. installApk then either merges
 * the patch on a background task or uses the download as it is, and launches the installer. On
 * network or digest errors, the progress area gives way to a retry button that reopens
 * ForceUpdateActivity; a merge failure reopens that screen directly, with patching switched off.
 */
package cn.com.peltevel.fiberhome.moudle.upgrade;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.ActivityCollector;
import cn.com.peltevel.fiberhome.base.AsyncRunnable;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.DownloadUtil;
import cn.com.peltevel.fiberhome.util.FileUtil;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.tendcloud.tenddata.TCAgent;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;
import okhttp3.Request;

/**
 * description: 更新弹窗
 */

public class UpdateProgressDialog extends Activity implements View.OnClickListener {

    /**
     * The fail type chooses the title in updateFailUi; any value other than FAIL_TYPE_MD5_ERROR
     * shows the network message.
     */
    private static final int FAIL_TYPE_MD5_ERROR = 1;
    private static final int FAIL_TYPE_NETWORK_ERROR = 2;
    /**
     * The progress text and bar update only when the percent is 0, 100, or a multiple of this
     * step.
     */
    private static final int down_step_custom = 3;                 // 下载过程进度步长：这表示下载进度的步长是3%
    /**
     * Non-empty marker passed to finishUpdate, so a retry does not end the process.
     */
    private String BacktoUpdate = "backtoupdate";

    private TextView mTitleTv;
    private TextView mPercentTv;
    private ProgressBar mProgressBar;
    private Button mProgressBtn;
    private View mBtnLine;
    private View mProgressView;

    private Dialog loadDialog;
    /**
     * Set at the start of each download and read again when it completes and when installing, so
     * all three steps agree on patch versus full APK.
     */
    private boolean isPatchUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Touches outside the dialog window do not close it.
        setFinishOnTouchOutside(false);
        // Registering here lets UpdateChecker.isUpdateInProgress see this screen until onDestroy
        // removes it.
        ActivityCollector.addActivity(this);
        setContentView(R.layout.dialog_update_progress);
        mTitleTv = (TextView)findViewById(R.id.update_progress_title);
        mPercentTv = (TextView)findViewById(R.id.update_progress_percent);
        mProgressBar = (ProgressBar)findViewById(R.id.update_progress_bar);

        mProgressBtn = (Button) findViewById(R.id.update_progress_btn);
        mProgressBtn.setOnClickListener(this);
        mBtnLine = findViewById(R.id.update_progress_btn_line);
        mProgressView = findViewById(R.id.update_progress_bar_view);

        downloadUpdateFile();
    }

    private void updateFailUi(int failType) {
        String title;

        if (failType == FAIL_TYPE_MD5_ERROR) {
            title = "下载失败，文件不完整";
        } else {
            title = "下载失败，网络异常";
        }

        mTitleTv.setText(title);

        // Hides the progress area and reveals the retry button with its divider line.
        mProgressView.setVisibility(View.GONE);
        mProgressBtn.setVisibility(View.VISIBLE);
        mBtnLine.setVisibility(View.VISIBLE);
    }

    private void installApk() {
        showLoadingDialog("处理中");

        // The work in run happens off the main thread. Its result reaches postForeground, which
        // installs only a non-null file.
        BGTaskExecutors.executors().post(new AsyncRunnable<File>() {
            @Override
            public File run() {
                File newApkFile = null;
                // 应用增量更新包的合并处理
                if(isPatchUpdate)
                {
                    showLoadingDialog("处理中");
                    String apkPath = DiffUpdateUtil.mergeDiffPatch();
                    dismissLoadingDialog();
                    // The merge failed. Clearing isPatchLibLoaded makes the reopened prompt lead
                    // to a full-APK download. newApkFile stays null, so nothing is installed.
                    if (apkPath == null)
                    {
                        ToastUtil.showShort("下载更新包异常，请重新下载完整安装包");
                        DiffUpdateUtil.isPatchLibLoaded = false;
                        UpdateProgressDialog.this.finish();
                        IntentUtil.goToActivity(UpdateProgressDialog.this, ForceUpdateActivity.class);
                    }
                    else
                    {
                        // 使用合并后的安装包进行更新
                        newApkFile = new File(apkPath);
                    }
                }
                else{
                   // For a full download, the file the download was written to is installed as it
                   // is.
                   newApkFile = FileUtil.updateFile;
                }
                return newApkFile;
            }

            @Override
            public void postForeground(File result) {
                dismissLoadingDialog();
                if(result != null)
                {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri apkuri = FileProvider.getUriForFile(UpdateProgressDialog.this, DownloadUtil.fileProvider, result);
                        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        i.setDataAndType(apkuri, "application/vnd.android.package-archive");
                    } else {
                        i.setDataAndType(Uri.fromFile(result), "application/vnd.android.package-archive");
                    }
                    startActivity(i);
                    // Passing null means a required update then ends every activity and the
                    // process.
                    finishUpdate(null);
                }
            }
        });
    }

    private void showLoadingDialog(String msg) {
        // One dialog is created on first use and reused afterwards; msg is used only at creation,
        // so later messages do not change its text.
        if (loadDialog == null) {
            loadDialog = DialogUtil.getCustomeDialog(this, R.style.loadingDialog, msg, false);
        }
        loadDialog.setCancelable(true);
        loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        if (!loadDialog.isShowing()) {
            loadDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        if (loadDialog != null) {
            loadDialog.dismiss();
        }
    }

    /**
     * 下载更新文件（APK 或增量包）
     */
    private void downloadUpdateFile() {
        // A patch is used only when DiffUpdateUtil has one for the running version code and
        // patching is enabled. The suffix selects youqu.patch or youqu.apk.
        isPatchUpdate = DiffUpdateUtil.hasDiffPatch(UpdateChecker.versionInfo);
        String suffix = isPatchUpdate ? ".patch" : ".apk";
        FileUtil.createFile(DiffUpdateUtil.INSTALL_PKG_NAME, suffix);
        // If the target file could not be created, the update ends, and for a required update that
        // also exits the app.
        if(!FileUtil.isCreateFileSucess)
        {
            Toast.makeText(this, R.string.toast_qcrsdk, Toast.LENGTH_SHORT).show();
            finishUpdate(null);
            return;
        }
        if(UpdateChecker.versionInfo==null || FileUtil.updateFile == null)
        {
            return;
        }

        MyHttpUtils.downloadFile(UpdateChecker.versionInfo.downloadaddr, new FileCallBack(FileUtil.updateFile.getParent(), FileUtil.updateFile.getName())
        {
            @Override
            public void onBefore(Request request, int id)
            {
                super.onBefore(request, id);
                mTitleTv.setText(getString(R.string.download_progress_waiting));
                mPercentTv.setText("0%");
                mProgressBar.setMax(100);
                mProgressBar.setProgress(0);
            }

            @Override
            public void inProgress(float progress, long total, int id) {
                // The cast truncates: progress 0.374 gives 37, which 3 does not divide, so the
                // display stays at the last shown multiple, 36.
                int percent = (int) (progress*100);
                if(percent==0 || percent==100 || percent%down_step_custom==0){
                    mPercentTv.setText(percent + "%");
                    mProgressBar.setProgress(percent);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id)
            {
                updateFailUi(FAIL_TYPE_NETWORK_ERROR);
            }

            @Override
            public void onResponse(File response, int id)
            {
                String md5;
                if(isPatchUpdate){
                    // A patch download is checked against the patch's own digest. The merged APK
                    // is checked later, in mergeDiffPatch, against the full APK's digest.
                    md5 = DiffUpdateUtil.getDiffPatch(UpdateChecker.versionInfo).patchMd5;
                }else{
                    md5 = UpdateChecker.versionInfo.md5;
                }

                // An empty or missing expected digest skips verification and installs directly.
                if(md5 != null && md5.length()>0)
                {
                    String apkmd5;
                    try {
                        apkmd5 = DiffUpdateUtil.getFileMD5(response);
                    }
                    catch (Exception e) {
                        updateFailUi(FAIL_TYPE_MD5_ERROR);
                        return;
                    }
                    if(md5.equals(apkmd5))
                    {
                        mTitleTv.setText(getString(R.string.download_success));
                        installApk();
                    }
                    else
                    {
                        // Records both digests in an analytics event before showing the error.
                        TCAgent.onEvent(UpdateProgressDialog.this, "更新版本MD5不匹配", "r:"+md5+"l:"+apkmd5);
                        updateFailUi(FAIL_TYPE_MD5_ERROR);
                    }
                }
                else {
                    installApk();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.update_progress_btn) {
            // Closes without exiting, then reopens the prompt with an "updatefail" extra so the
            // user can try again.
            finishUpdate(BacktoUpdate);
            Bundle bd = new Bundle();
            String key = "updatefail";
            String value = "updatefail";
            bd.putString(key, value);
            IntentUtil.goToActivity(this, ForceUpdateActivity.class, bd);
        }
    }

    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    /**
     * Always finishes this activity. A null or empty argument, together with a required update,
     * also ends every activity and the process.
     */
    public void finishUpdate(String btnupdate) {
        finish();
        if (btnupdate == null || btnupdate.length() <= 0) {
            if (UpdateChecker.versionInfo.isneed) {
                ActivityCollector.finishAll();
                System.exit(0);
            }
        }
    }
}
