package cn.com.peltevel.fiberhome.util;

import android.os.Environment;

import java.io.File;

public class SDCardUtils {

    /** The external storage root, ending with "/". */
    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }

    /** A new file name under youqu/ for a camera capture. */
    public static String getUniqueCaptureImageName() {
        File dir = new File(getSDCardPath() + "youqu/");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator + BaseUtils.get20SeqNum() + ".jpg";
    }
}
