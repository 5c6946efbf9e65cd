/*
 * Typed get and set wrappers over the app's default SharedPreferences. Each setter commits with
 * apply, so the new value can be read at once while the disk write happens later. Lists are stored
 * under one key as a Gson JSON array string and rebuilt element by element.
 */
package cn.com.peltevel.fiberhome.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 默认SharedPreferences的读写
 */
public class PreferenceUtils {

    private static SharedPreferences sp(Context context) {
        // Uses the application context, falling back to the given one when there is none, so no
        // Activity is held.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public static String getPrefString(Context context, String key, String defaultValue) {
        return sp(context).getString(key, defaultValue);
    }

    public static void setPrefString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static boolean getPrefBoolean(Context context, String key, boolean defaultValue) {
        return sp(context).getBoolean(key, defaultValue);
    }

    public static void setPrefBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static int getPrefInt(Context context, String key, int defaultValue) {
        return sp(context).getInt(key, defaultValue);
    }

    public static void setPrefInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static long getPrefLong(Context context, String key, long defaultValue) {
        return sp(context).getLong(key, defaultValue);
    }

    public static void setPrefLong(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }

    public static Set<String> getPrefSet(Context context, String key, Set<String> defaultValue) {
        // The returned set should not be modified; copy it before changing it and storing it
        // again.
        return sp(context).getStringSet(key, defaultValue);
    }

    public static void setPrefSet(Context context, String key, Set<String> value) {
        sp(context).edit().putStringSet(key, value).apply();
    }

    /** The list is kept as JSON; an absent key returns defaultValue. */
    public static <T> List<T> getPrefList(Context context, String key, List<T> defaultValue, Class<T> clazz) {
        // Raises ClassCastException if the key holds a value that is not a String.
        String json = sp(context).getString(key, null);
        if (json == null) {
            return defaultValue;
        }
        List<T> list = new ArrayList<>();
        com.google.gson.JsonArray array = new com.google.gson.JsonParser().parse(json).getAsJsonArray();
        com.google.gson.Gson gson = new com.google.gson.Gson();
        for (int i = 0; i < array.size(); i++) {
            // Each element is converted with clazz because T is erased at runtime; a list type
            // alone would give Gson's default maps.
            list.add(gson.fromJson(array.get(i), clazz));
        }
        return list;
    }

    public static <T> void setPrefList(Context context, String key, List<T> list) {
        // Serialized with each element's runtime type, so getPrefList needs the matching clazz to
        // read it back.
        sp(context).edit().putString(key, new com.google.gson.Gson().toJson(list)).apply();
    }

    public static void removeSpKey(Context context, String key) {
        // After removal, the getters return their default values.
        sp(context).edit().remove(key).apply();
    }
}
