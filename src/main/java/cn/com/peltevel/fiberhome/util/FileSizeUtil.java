package cn.com.peltevel.fiberhome.util;

import java.text.DecimalFormat;

public class FileSizeUtil {

    /** A byte count as B, KB, MB or GB with two decimals. */
    public static String FormetFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1048576) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1073741824) {
            return df.format(size / 1048576.0) + "MB";
        }
        return df.format(size / 1073741824.0) + "GB";
    }
}
