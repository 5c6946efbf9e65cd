/*
 * Owns the single SQLiteDatabase and maps model classes to tables by reflection. getDatabase opens
 * or reopens the database, and forClass makes sure a class's table and columns exist, once per
 * class per database instance. fields picks and caches the stored fields, while toValues and
 * toObjects convert between objects and rows. The synchronized static methods share db, owner,
 * ready and fieldCache, and callers go through forClass before touching a class's table.
 */
package cn.com.peltevel.opensource.litepal.tablemanager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.com.peltevel.opensource.litepal.LitePalApplication;
import cn.com.peltevel.opensource.litepal.crud.DataSupport;
import cn.com.peltevel.opensource.litepal.exceptions.DataSupportException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The database and the tables of the model classes. A class's table is named after the class and
 * has a column for each of its stored fields; it is made (or given missing columns) the first
 * time the class is used. A field named "id" is the row id.
 */
public class Connector {

    /**
     * Opened lazily by getDatabase.
     */
    private static SQLiteDatabase db;
    /** The application whose database db is: a new application instance gets its own. */
    private static Object owner;
    /**
     * Classes whose table has been checked against the current db; cleared when db is reopened so
     * the checks run again.
     */
    private static final Set<Class<?>> ready = new HashSet<>();
    /**
     * Never cleared, since a class's fields do not change at run time.
     */
    private static final Map<Class<?>, List<Field>> fieldCache = new HashMap<>();

    public static synchronized SQLiteDatabase getDatabase() {
        // Reopens when the stored context is not the same object as the current one.
        if (db == null || owner != LitePalApplication.getContext()) {
            if (db != null) {
                db.close();
            }
            owner = LitePalApplication.getContext();
            ready.clear();
            // Version 1 with empty onCreate and onUpgrade: tables are made by forClass on first
            // use, not here.
            db = new SQLiteOpenHelper(LitePalApplication.getContext(), "youqu.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase database) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
                }
            }.getWritableDatabase();
        }
        return db;
    }

    public static String tableName(Class<?> cls) {
        // Example: a class Note maps to the table "note".
        return cls.getSimpleName().toLowerCase();
    }

    /** The database, with the class's table made ready. */
    public static synchronized SQLiteDatabase forClass(Class<?> cls) {
        SQLiteDatabase database = getDatabase();
        // add returns false for a class already in the set, so the table check runs only once per
        // class per database.
        if (ready.add(cls)) {
            Set<String> existing = new HashSet<>();
            Cursor c = database.rawQuery("PRAGMA table_info(" + tableName(cls) + ")", null);
            while (c.moveToNext()) {
                existing.add(c.getString(1).toLowerCase());
            }
            c.close();
            if (existing.isEmpty()) {
                // The id column comes first and is not repeated, because fields skips "id".
                StringBuilder sb = new StringBuilder("CREATE TABLE " + tableName(cls) + " (id integer primary key autoincrement");
                for (Field f : fields(cls)) {
                    sb.append(", ").append(f.getName().toLowerCase()).append(' ').append(sqlType(f.getType()));
                }
                database.execSQL(sb.append(')').toString());
            } else {
                // Only adds columns; columns of removed fields, and types of existing columns, are
                // left as they are.
                for (Field f : fields(cls)) {
                    if (!existing.contains(f.getName().toLowerCase())) {
                        database.execSQL("ALTER TABLE " + tableName(cls) + " ADD COLUMN " + f.getName().toLowerCase() + " " + sqlType(f.getType()));
                    }
                }
            }
        }
        return database;
    }

    /** The stored fields: those of simple types, not static or transient, except "id". */
    public static synchronized List<Field> fields(Class<?> cls) {
        List<Field> list = fieldCache.get(cls);
        if (list == null) {
            list = new ArrayList<>();
            // Walks up the superclasses, stopping before DataSupport (so baseObjId is not scanned)
            // and Object; subclass fields come first.
            for (Class<?> c = cls; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    // A null sqlType drops fields of any other type, such as lists or nested
                    // objects, so they are never stored.
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || sqlType(f.getType()) == null
                            || "id".equalsIgnoreCase(f.getName())) {
                        continue;
                    }
                    // Lets private fields be read and written by reflection.
                    f.setAccessible(true);
                    list.add(f);
                }
            }
            fieldCache.put(cls, list);
        }
        return list;
    }

    public static Field idField(Class<?> cls) {
        // Unlike fields, this finds "id" whatever its type or modifiers; returns null when no
        // class below DataSupport declares one.
        for (Class<?> c = cls; c != null && c != DataSupport.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField("id");
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }

    private static String sqlType(Class<?> t) {
        // Booleans and Dates are kept as integers: 1 or 0, and milliseconds since the epoch.
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == boolean.class || t == Boolean.class || t == java.util.Date.class) {
            return "integer";
        } else if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "real";
        } else if (t == String.class || t == char.class || t == Character.class) {
            return "text";
        }
        return null;
    }

    public static ContentValues toValues(Object obj) {
        ContentValues cv = new ContentValues();
        try {
            for (Field f : fields(obj.getClass())) {
                Object v = f.get(obj);
                String col = f.getName().toLowerCase();
                // A null reference field becomes a NULL column; primitive fields are boxed and are
                // never null.
                if (v == null) {
                    cv.putNull(col);
                } else if (v instanceof Boolean) {
                    cv.put(col, (Boolean) v ? 1 : 0);
                } else if (v instanceof java.util.Date) {
                    cv.put(col, ((java.util.Date) v).getTime());
                } else if (v instanceof Number) {
                    // Float and Double stay floating point; other Numbers, including Integer and
                    // Short, are widened to long.
                    if (v instanceof Double || v instanceof Float) {
                        cv.put(col, ((Number) v).doubleValue());
                    } else {
                        cv.put(col, ((Number) v).longValue());
                    }
                } else {
                    // Strings and chars go in as text.
                    cv.put(col, String.valueOf(v));
                }
            }
        } catch (IllegalAccessException e) {
            throw new DataSupportException(e);
        }
        return cv;
    }

    /** The rows of the cursor as objects of the class. */
    public static <T> List<T> toObjects(Class<T> cls, Cursor c) {
        List<T> list = new ArrayList<>();
        try {
            Field idField = idField(cls);
            while (c.moveToNext()) {
                // newInstance needs an accessible no-argument constructor; its failure is rethrown
                // as DataSupportException.
                T obj = cls.newInstance();
                // A cursor without an "id" column, such as a raw select that omits it, leaves the
                // object's id at zero, so it counts as unsaved.
                int idIdx = c.getColumnIndex("id");
                if (idIdx >= 0) {
                    long id = c.getLong(idIdx);
                    if (idField != null) {
                        setNumber(idField, obj, id);
                    }
                    if (obj instanceof DataSupport) {
                        ((DataSupport) obj).assignBaseObjId(id);
                    }
                }
                for (Field f : fields(cls)) {
                    int i = c.getColumnIndex(f.getName().toLowerCase());
                    // A column missing from the cursor, or NULL, leaves the field at its
                    // constructor default.
                    if (i < 0 || c.isNull(i)) {
                        continue;
                    }
                    Class<?> t = f.getType();
                    if (t == String.class) {
                        f.set(obj, c.getString(i));
                    } else if (t == boolean.class || t == Boolean.class) {
                        f.set(obj, c.getInt(i) != 0);
                    } else if (t == java.util.Date.class) {
                        f.set(obj, new java.util.Date(c.getLong(i)));
                    } else if (t == float.class || t == Float.class) {
                        f.set(obj, c.getFloat(i));
                    } else if (t == double.class || t == Double.class) {
                        f.set(obj, c.getDouble(i));
                    } else if (t == char.class || t == Character.class) {
                        // Only the first character of the text is kept; an empty string leaves the
                        // field unchanged.
                        String s = c.getString(i);
                        if (s.length() > 0) {
                            f.set(obj, s.charAt(0));
                        }
                    } else {
                        // The remaining types are int, short, long and their boxes, which
                        // setNumber handles.
                        setNumber(f, obj, c.getLong(i));
                    }
                }
                list.add(obj);
            }
        } catch (InstantiationException | IllegalAccessException e) {
            throw new DataSupportException(e);
        } finally {
            // Closes the cursor in every case, including when a conversion throws.
            c.close();
        }
        return list;
    }

    /**
     * Narrowing casts keep only the low bits, e.g. 4294967297 stored into an int field becomes 1;
     * fields of other types are left unchanged.
     */
    public static void setNumber(Field f, Object obj, long v) throws IllegalAccessException {
        Class<?> t = f.getType();
        if (t == int.class || t == Integer.class) {
            f.set(obj, (int) v);
        } else if (t == short.class || t == Short.class) {
            f.set(obj, (short) v);
        } else if (t == long.class || t == Long.class) {
            f.set(obj, v);
        }
    }
}
