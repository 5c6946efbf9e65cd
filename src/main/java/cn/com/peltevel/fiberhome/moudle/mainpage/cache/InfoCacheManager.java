/*
 * Keeps per-subject video play positions in a private SharedPreferences file named after the user.
 * The class has one shared, lazily created instance, and any read or write binds the file on first
 * use.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import cn.com.peltevel.fiberhome.base.MyApplication;

public class InfoCacheManager {

    private SharedPreferences sp;

    /**
     * The JVM creates Holder's static instance on the first call, without explicit locking.
     */
    public static InfoCacheManager getCacheManager() {
        return Holder.cacheManager;
    }
    /**
     * Each call rebinds sp, so later reads and writes go to that user's file.
     */
    public void init(@NonNull Context context, String userId) {
        sp = context.getSharedPreferences("cache_" + userId, Context.MODE_PRIVATE);
    }

    private static class Holder {
        static final InfoCacheManager cacheManager = new InfoCacheManager();
    }

    public int getVideoPlayPosition(String subjectId) {
        if (sp == null) {
            // If init was never called, the application context and user id are used instead.
            init(MyApplication.getContext(), MyApplication.getApplication().getUserId_2());
        }
        // Subject "42" maps to key video_position_42, and a subject never saved yields 0.
        return sp.getInt("video_position_" + subjectId, 0);
    }

    public void setVideoPlayPosition(String subjectId, int position) {
        if (sp == null) {
            init(MyApplication.getContext(), MyApplication.getApplication().getUserId_2());
        }
        // apply commits asynchronously and reports no failure.
        sp.edit().putInt("video_position_" + subjectId, position).apply();
    }
}
