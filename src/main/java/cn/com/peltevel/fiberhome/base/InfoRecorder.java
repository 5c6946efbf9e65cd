/*
 * Appends tagged text lines to a separate file per tag in a crash folder on external storage,
 * writing only when that storage is mounted and printing any failure instead of throwing it.
 */
package cn.com.peltevel.fiberhome.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import cn.com.peltevel.fiberhome.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;

public class InfoRecorder {
    /**
     * Read once at class load, so a later change of the storage root is not seen.
     */
    private final static String SDCARD_ROOT = Environment.getExternalStorageDirectory().toString();
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
    /**
     * Fixed to false, so recordConnectInfo writes nothing, while recordInfoDirect writes
     * regardless.
     */
    private final static boolean doRecord = false;

    public synchronized void recordConnectInfo(String tag, String info) {
        if (doRecord) {
            InfoRecorder.recordInfoDirect(tag, info);
        }
    }

    /**
     * Each call adds one line; for tag push, the text plus a newline is appended to
     * crash/msg_log_push.txt.
     */
    public synchronized static void recordInfoDirect(String tag, String info) {
        StringBuffer sb = new StringBuffer();
        sb.append(info).append("\n");
        savaInfoToSD(MyApplication.getApplication(), "msg_log_" + tag, sb.toString());
    }

    private static void savaInfoToSD(Context context, String fileName, String info) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // mkdir creates only the crash folder itself; if that folder cannot be made, opening
            // the stream fails and the catch below prints the error.
            File dir = new File(SDCARD_ROOT + File.separator + "crash" + File.separator);
            if (!dir.exists()) {
                dir.mkdir();
            }
            try {
                String filePath = dir.toString() + File.separator + fileName + ".txt";
                LogUtil.e("推送日志记录至文件：" + fileName);
                //true表示在原来文件内容的基础上进行输出
                FileOutputStream fos = new FileOutputStream(filePath, true);
                // The stream is closed in finally, so a failed write does not leave it open.
                try {
                    fos.write(info.getBytes());
                    fos.flush();
                } finally {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
