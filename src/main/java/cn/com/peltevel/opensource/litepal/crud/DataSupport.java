/*
 * Models extend this class to get instance methods that insert, update and delete their own row,
 * plus static helpers that start a ClusterQuery or act on a table directly. Rows are keyed by the
 * "id" column. baseObjId holds the object's row id, set by save or when Connector loads the row,
 * and zero means not saved. Instance calls turn fields into values through Connector.toValues;
 * caller-supplied ContentValues pass through lower.
 */
package cn.com.peltevel.opensource.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.peltevel.opensource.litepal.exceptions.DataSupportException;
import cn.com.peltevel.opensource.litepal.tablemanager.Connector;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/**
 * Base of the model classes kept in the database: instance save/update/delete and static queries.
 */
public class DataSupport {

    /**
     * transient so Connector.fields never stores it as a column.
     */
    private transient long baseObjId;

    public void assignBaseObjId(long id) {
        baseObjId = id;
    }

    protected long getBaseObjId() {
        return baseObjId;
    }

    /**
     * SQLite autoincrement ids start at 1, so a positive id means the object has a row.
     */
    public boolean isSaved() {
        return baseObjId > 0;
    }

    /** Inserts this object (or updates its row when it was saved before); its id is set. */
    public synchronized boolean save() {
        try {
            // An object that is already saved updates its row instead of inserting a second one.
            if (isSaved()) {
                update(baseObjId);
                return true;
            }
            long id = Connector.forClass(getClass()).insert(Connector.tableName(getClass()), null, Connector.toValues(this));
            // insert returns -1 when the row could not be added, and the object then stays
            // unsaved.
            if (id == -1) {
                return false;
            }
            baseObjId = id;
            // Also copies the new row id into the model's own id field when it declares one of
            // int, short or long type.
            Field idField = Connector.idField(getClass());
            if (idField != null) {
                Connector.setNumber(idField, this, id);
            }
            return true;
        } catch (IllegalAccessException e) {
            throw new DataSupportException(e);
        }
    }

    /** Saves this object when no row matches the conditions, else updates the matching rows. */
    public synchronized boolean saveOrUpdate(String... conditions) {
        if (conditions == null || conditions.length == 0) {
            return save();
        }
        // Conditions take the same form as where: the selection, then its arguments.
        List<? extends DataSupport> found = where(conditions).find(getClass());
        if (found.isEmpty()) {
            return save();
        }
        // With several matches, each row is overwritten with this object's values, and baseObjId
        // ends as the last matched row's id.
        for (DataSupport d : found) {
            update(d.baseObjId);
            baseObjId = d.baseObjId;
        }
        return true;
    }

    public synchronized int update(long id) {
        // Writes every stored field, so a null reference field sets its column to NULL in the row.
        return Connector.forClass(getClass()).update(Connector.tableName(getClass()), Connector.toValues(this), "id = ?", new String[]{String.valueOf(id)});
    }

    public synchronized int updateAll(String... conditions) {
        return updateAll(getClass(), Connector.toValues(this), conditions);
    }

    public synchronized int delete() {
        if (!isSaved()) {
            return 0;
        }
        int n = delete(getClass(), baseObjId);
        // Resets the id so a later save inserts a new row.
        baseObjId = 0;
        return n;
    }

    public static ClusterQuery select(String... columns) {
        return new ClusterQuery().select(columns);
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery().where(conditions);
    }

    public static ClusterQuery order(String column) {
        return new ClusterQuery().order(column);
    }

    public static ClusterQuery limit(int value) {
        return new ClusterQuery().limit(value);
    }

    public static <T> T find(Class<T> cls, long id) {
        List<T> list = where("id = ?", String.valueOf(id)).find(cls);
        return list.isEmpty() ? null : list.get(0);
    }

    public static <T> List<T> findAll(Class<T> cls, long... ids) {
        // With no ids, every row of the table is returned.
        if (ids == null || ids.length == 0) {
            return new ClusterQuery().find(cls);
        }
        StringBuilder in = new StringBuilder();
        for (long id : ids) {
            // Builds a comma-separated list, e.g. ids 3, 7 and 9 give "id in (3,7,9)".
            in.append(in.length() == 0 ? "" : ",").append(id);
        }
        return where("id in (" + in + ")").find(cls);
    }

    public static int count(Class<?> cls) {
        return new ClusterQuery().count(cls);
    }

    public static int delete(Class<?> cls, long id) {
        return Connector.forClass(cls).delete(Connector.tableName(cls), "id = ?", new String[]{String.valueOf(id)});
    }

    public static int deleteAll(Class<?> cls, String... conditions) {
        SQLiteDatabase db = Connector.forClass(cls);
        if (conditions == null || conditions.length == 0) {
            return db.delete(Connector.tableName(cls), null, null);
        }
        // The first condition is the WHERE clause and the rest are its arguments; with no
        // conditions, every row is deleted.
        return db.delete(Connector.tableName(cls), conditions[0], Arrays.copyOfRange(conditions, 1, conditions.length));
    }

    public static int update(Class<?> cls, ContentValues values, long id) {
        return Connector.forClass(cls).update(Connector.tableName(cls), lower(values), "id = ?", new String[]{String.valueOf(id)});
    }

    public static int updateAll(Class<?> cls, ContentValues values, String... conditions) {
        SQLiteDatabase db = Connector.forClass(cls);
        if (conditions == null || conditions.length == 0) {
            return db.update(Connector.tableName(cls), lower(values), null, null);
        }
        return db.update(Connector.tableName(cls), lower(values), conditions[0], Arrays.copyOfRange(conditions, 1, conditions.length));
    }

    /** Runs raw SQL: the first argument is the statement, the rest its "?" arguments. */
    public static Cursor findBySQL(String... sql) {
        if (sql == null || sql.length == 0) {
            // Returns null rather than a cursor when no statement is given; otherwise the cursor
            // is returned open.
            return null;
        }
        return Connector.getDatabase().rawQuery(sql[0], Arrays.copyOfRange(sql, 1, sql.length));
    }

    /**
     * Copies the values with lowercased keys to match Connector's lowercased column names;
     * booleans become 1 or 0, and numbers are stored as their text. Example: {"Age": 5, "Active":
     * true} becomes {"age": "5", "active": 1}.
     */
    private static ContentValues lower(ContentValues values) {
        ContentValues cv = new ContentValues();
        for (String key : values.keySet()) {
            Object v = values.get(key);
            String k = key.toLowerCase();
            if (v == null) {
                cv.putNull(k);
            } else if (v instanceof Boolean) {
                cv.put(k, (Boolean) v ? 1 : 0);
            } else if (v instanceof Number) {
                cv.put(k, v.toString());
            } else if (v instanceof byte[]) {
                cv.put(k, (byte[]) v);
            } else {
                cv.put(k, v.toString());
            }
        }
        return cv;
    }
}
