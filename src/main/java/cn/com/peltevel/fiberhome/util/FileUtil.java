/*
 * File helpers on plain paths: creating files and folders, Base64 and stream conversion, text
 * writes, copying and size formatting. Parent folders are made before writes, and streams are
 * closed in finally blocks. Failures come back as null or false, except text writes, which only
 * log them. createFile is the stateful member: it leaves its result in the static updateFile and
 * isCreateFileSucess, which callers read after it returns and which the next call overwrites.
 */
package cn.com.peltevel.fiberhome.util;

import android.content.Context;
import android.text.format.Formatter;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /** Whether the last createFile made its file. */
    public static boolean isCreateFileSucess;
    /** The file the last createFile made (the update package). */
    public static File updateFile;

    /**
     * Makes SDCard/CarApplication/&lt;name&gt;&lt;suffix&gt; where it is missing, keeping one already
     * downloaded, and sets updateFile and isCreateFileSucess.
     */
    public static void createFile(String name, String suffix) {
        // The SD card path is joined by plain concatenation, so it must end with a separator.
        File dir = new File(SDCardUtils.getSDCardPath() + "CarApplication/");
        dir.mkdirs();
        updateFile = new File(dir, name + suffix);
        try {
            // An existing file counts as success and is kept as it is, so an earlier download is
            // not truncated.
            isCreateFileSucess = updateFile.exists() || updateFile.createNewFile();
        } catch (IOException e) {
            isCreateFileSucess = false;
        }
    }

    /** Writes Base64 data to path; the file, or null when it can't be written. */
    public static File base64ToFile(String base64, String path) {
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                // A malformed string makes decode throw after the stream has opened, which leaves
                // an empty file at path and returns null.
                out.write(Base64.decode(base64, Base64.DEFAULT));
            } finally {
                out.close();
            }
            return file;
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] InputStreamToByte(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = is.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        // Closes the caller's stream after reading to its end; if read throws, the stream stays
        // open.
        is.close();
        return out.toByteArray();
    }

    /** Adds one line to a text file. */
    public static void appendToFile(String path, String line) {
        writeText(path, line + "\n", true);
    }

    public static void replaceContentToFile(String path, String content) {
        writeText(path, content, false);
    }

    private static void writeText(String path, String text, boolean append) {
        try {
            // append false truncates the file first; FileWriter uses the platform's default
            // charset.
            FileWriter w = new FileWriter(path, append);
            try {
                w.write(text);
            } finally {
                w.close();
            }
        } catch (IOException e) {
            LogUtil.e("write " + path + " failed: " + e.getMessage());
        }
    }

    public static boolean copyFile(String from, String to) {
        try {
            File target = new File(to);
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            InputStream in = new FileInputStream(from);
            try {
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    // Copies in 8 KB chunks until the end of the stream. An existing target is
                    // overwritten, and a failure part-way can leave a partial copy while returning
                    // false.
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Makes the file with its folders; true when it exists afterwards. */
    public static boolean createDirFile(String path) {
        File file = new File(path);
        try {
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            // Also true when path is an existing folder.
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean deleteFile(String path) {
        // A folder is only deleted when it is empty; null gives false.
        return path != null && new File(path).delete();
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    /** A path on this device rather than an address on the net. */
    public static boolean isLocalUrl(String url) {
        return url != null && !url.startsWith("http://") && !url.startsWith("https://");
    }

    /** A byte count as text: B, KB, MB or GB. */
    public static String getDataSize(long size) {
        // The format is 1024-based with two decimals: 512 gives "512B" and 1536 gives "1.50KB".
        return FileSizeUtil.FormetFileSize(size);
    }

    public static String getHumanFileSize(Context context, long size) {
        // Formatted and localized by the platform, unlike getDataSize's fixed format.
        return Formatter.formatFileSize(context, size);
    }
}
