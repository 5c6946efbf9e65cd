/*
 * Builds an updated APK from a downloaded patch and the installed package's APK, and computes file
 * digests for checking downloads. hasDiffPatch and getDiffPatch pick the patch whose old version
 * code equals the running version code, and both report none while isPatchLibLoaded is false.
 * mergeDiffPatch reads and writes fixed files under external storage. It passes getSourceApkPath's
 * result to PatchUtils.patch, then checks the output with getFileMD5 against
 * UpdateChecker.versionInfo.md5, so that field must be set before it runs.
 */
package cn.com.peltevel.fiberhome.moudle.upgrade;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.text.TextUtils;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.response.VersionInfos;
import cn.com.peltevel.opensource.utils.PatchUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DiffUpdateUtil
{
    /**
     * Base name used by mergeDiffPatch and by the update screens to name the downloaded and merged
     * files, giving youqu.patch and youqu.apk.
     */
    public static final String    INSTALL_PKG_NAME = "youqu";

    public static boolean hasDiffPatch(VersionInfos versionInfo)
    {
        if (!isPatchLibLoaded || versionInfo.patchs == null)
        {
            return false;
        }

        // The scan stops at the first entry whose oldVersionCode matches, so if there are
        // duplicate entries the earliest wins.
        for (VersionInfos.PatchInfo patch : versionInfo.patchs)
        {
            if (MyApplication.getApplication().versionCode == patch.oldVersionCode)
            {
                return true;
            }
        }

        return false;
    }

    public static VersionInfos.PatchInfo getDiffPatch(VersionInfos versionInfo)
    {
        if (!isPatchLibLoaded || versionInfo.patchs == null)
        {
            return null;
        }

        for (VersionInfos.PatchInfo patch : versionInfo.patchs)
        {
            if (MyApplication.getApplication().versionCode == patch.oldVersionCode)
            {
                return patch;
            }
        }

        return null;
    }

    /**
     * Gate read by hasDiffPatch and getDiffPatch. UpdateProgressDialog clears it when merging
     * fails, so the next download fetches the full APK instead of a patch.
     */
    public static boolean isPatchLibLoaded = false;
    public static String mergeDiffPatch()
    {
        // 增量更新包
        String patchFilePath = Environment.getExternalStorageDirectory() + "/CarApplication/" + INSTALL_PKG_NAME + ".patch";
        // 增量更新后的安装包
        String newApkFilePath = Environment.getExternalStorageDirectory() + "/CarApplication/" + INSTALL_PKG_NAME + ".apk";

        // 当前版本APK 包解压释放路径
        String apkFilePath = DiffUpdateUtil.getSourceApkPath(MyApplication.getContext(), "cn.com.peltevel");
        if (apkFilePath == null)
        {
            return null;
        }

        // Any non-zero return from the patch step is taken as failure, and null is returned.
        int ret = PatchUtils.patch(apkFilePath, newApkFilePath, patchFilePath);
        if (ret != 0)
        {
            return null;
        }
        else
        {
            String expectedMd5 = UpdateChecker.versionInfo.md5;
            // Without an expected digest, the merged file is returned unchecked.
            if (expectedMd5 == null)
            {
                return newApkFilePath;
            }

            String md5 = null;
            try
            {
                md5 = getFileMD5(new File(newApkFilePath));
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return null;
            }

            // A null md5, as when the output file is missing, also fails this comparison and
            // yields null.
            if(!expectedMd5.equals(md5)){
                return null;
            }
            return newApkFilePath;
        }
    }

    public static String getSourceApkPath(Context context, String packageName)
    {
        String apkPath = null;

        // A null or empty name yields null without querying the package manager.
        if (TextUtils.isEmpty(packageName))
        {
            return null;
        }
        try
        {
            // Any lookup failure, such as an unknown package, is printed and leaves apkPath null.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            apkPath = info.sourceDir;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return apkPath;
    }

    public static String getFileMD5(File file) throws NoSuchAlgorithmException, IOException
    {
        // A missing path or a directory gives null, which callers comparing digests treat as a
        // mismatch.
        if (!file.isFile())
        {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        digest = MessageDigest.getInstance("MD5");
        in = new FileInputStream(file);
        while ((len = in.read(buffer, 0, 1024)) != -1)
        {
            digest.update(buffer, 0, len);
        }
        in.close();
        // Signum 1 makes the 16 digest bytes a non-negative number. "%032x" restores the leading
        // zeros that BigInteger drops, so a digest starting 0x0f prints as "0f…" rather than "f…".
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return String.format("%032x", bigInt);
    }
}
