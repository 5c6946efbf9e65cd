/*
 * Each entry is a file in the netcache folder under the app's cache directory. read updates the
 * file's modification time, which serves as its last-use time. write copies the stream into a
 * temporary file, renames it to the entry's name and then calls trim. trim adds up the sizes of
 * all files in the folder and deletes the least recently touched ones until the total is within
 * MAX_SIZE.
 */
package cn.com.peltevel.opensource.cache;

import android.content.Context;

import cn.com.peltevel.fiberhome.util.MD5;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A disk cache of replies in the app's cache folder, one file per key (named by the key's MD5).
 * When it holds more than MAX_SIZE bytes, the least recently used entries are removed.
 */
public class DiskLruCacheUtil {

    private static final long MAX_SIZE = 20 * 1024 * 1024;
    private final File dir;

    private DiskLruCacheUtil(File dir) {
        this.dir = dir;
    }

    /** The cache, or null when its folder can't be made. */
    public static DiskLruCacheUtil open(Context context) {
        File dir = new File(context.getCacheDir(), "netcache");
        // Fails only when the folder neither exists nor can be created.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return new DiskLruCacheUtil(dir);
    }

    private File file(String key) {
        return new File(dir, MD5.md5crypt(key));
    }

    /** The entry's content, or null when there is none. */
    public synchronized InputStream read(String key) {
        File f = file(key);
        if (!f.isFile()) {
            return null;
        }
        // Updating the time marks the entry as recently used for trim's ordering.
        f.setLastModified(System.currentTimeMillis());
        try {
            return new FileInputStream(f);
        } catch (IOException e) {
            return null;
        }
    }

    public synchronized boolean write(String key, InputStream in) {
        File f = file(key);
        // Copying into a side file first means a failed copy never leaves a half-written file
        // under the entry's name.
        File tmp = new File(dir, f.getName() + ".tmp");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(tmp);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.close();
            // The caller's stream is closed here on success, and in the catch block on failure.
            in.close();
            if (!tmp.renameTo(f)) {
                tmp.delete();
                return false;
            }
            // The new entry counts toward the total; since it has the newest time, it is deleted
            // last.
            trim();
            return true;
        } catch (IOException e) {
            closeQuietly(out);
            closeQuietly(in);
            tmp.delete();
            return false;
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    private void trim() {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        if (total <= MAX_SIZE) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File f : files) {
            if (total <= MAX_SIZE) {
                break;
            }
            // Deletes from the oldest until the total fits, e.g. 21 MiB in total with a 2 MiB
            // oldest file removes just that file.
            total -= f.length();
            f.delete();
        }
    }
}
