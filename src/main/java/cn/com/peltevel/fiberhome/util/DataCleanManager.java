/*
 * Empties the app's internal and external cache folders by deleting their contents depth-first;
 * the folders themselves stay.
 */
package cn.com.peltevel.fiberhome.util;

import android.content.Context;

import java.io.File;

public class DataCleanManager {

    /** Empties the internal and external cache folders. */
    public static void clearAllCache2(Context context) {
        deleteDir(context.getCacheDir());
        if (context.getExternalCacheDir() != null) {
            deleteDir(context.getExternalCacheDir());
        }
    }

    private static void deleteDir(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File f : children) {
            if (f.isDirectory()) {
                // Children go first because File.delete fails on a non-empty folder; failed
                // deletes are ignored.
                deleteDir(f);
            }
            f.delete();
        }
    }
}
