/*
 * Collects query parts through chained setters that each return this. When find, findFirst, count
 * or min is called, those parts become one SQLiteDatabase.query call on the class's table. The
 * first where string is the selection, and the rest fill its "?" placeholders in order. Fields
 * keep their values between calls, so a reused query keeps its earlier settings.
 */
package cn.com.peltevel.opensource.litepal.crud;

import android.database.Cursor;

import cn.com.peltevel.opensource.litepal.tablemanager.Connector;

import java.util.Arrays;
import java.util.List;

/**
 * A query built by chaining: columns, conditions with "?" arguments, order and limit.
 */
public class ClusterQuery {

    String[] columns;
    String[] conditions;
    String orderBy;
    String limit;
    String offset;

    public ClusterQuery select(String... columns) {
        this.columns = columns;
        return this;
    }

    public ClusterQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    public ClusterQuery order(String column) {
        this.orderBy = column;
        return this;
    }

    public ClusterQuery limit(int value) {
        this.limit = String.valueOf(value);
        return this;
    }

    public ClusterQuery offset(int value) {
        this.offset = String.valueOf(value);
        return this;
    }

    /**
     * Example: where("age > ? and name = ?", "18", "Tom") gives the selection "age > ? and name =
     * ?" and the args {"18", "Tom"}.
     */
    private String where() {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    private String[] args() {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    /**
     * Uses SQLite's "offset,limit" form, e.g. offset 20 and limit 10 give "20,10"; an offset
     * without a limit is dropped, because a null limit returns null.
     */
    private String limitClause() {
        if (limit == null) {
            return null;
        }
        return offset == null ? limit : offset + "," + limit;
    }

    public <T> List<T> find(Class<T> cls) {
        String[] cols = null;
        if (columns != null) {
            // The id column is always appended so loaded objects get their row id; select("name")
            // queries name and id.
            cols = Arrays.copyOf(columns, columns.length + 1);
            cols[columns.length] = "id";
        }
        Cursor c = Connector.forClass(cls).query(Connector.tableName(cls), cols, where(), args(), null, null, orderBy, limitClause());
        return Connector.toObjects(cls, c);
    }

    public <T> T findFirst(Class<T> cls) {
        // Sets the limit on this query object itself, so it stays 1 for any later call on the same
        // object.
        limit(1);
        List<T> list = find(cls);
        return list.isEmpty() ? null : list.get(0);
    }

    public int count(Class<?> cls) {
        // Order, limit and offset play no part here; a cursor with no row gives 0.
        Cursor c = Connector.forClass(cls).query(Connector.tableName(cls), new String[]{"count(1)"}, where(), args(), null, null, null);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /** The least value of a column among the matching rows (String, Integer, Long or Double). */
    @SuppressWarnings("unchecked")
    public <T> T min(Class<?> cls, String column, Class<T> type) {
        Cursor c = Connector.forClass(cls).query(Connector.tableName(cls), new String[]{"min(" + column + ")"}, where(), args(), null, null, null);
        try {
            if (!c.moveToFirst() || c.isNull(0)) {
                return null;
            }
            // Any type other than the String, long and int cases falls through to Double.
            if (type == String.class) {
                return (T) c.getString(0);
            } else if (type == Long.class || type == long.class) {
                return (T) Long.valueOf(c.getLong(0));
            } else if (type == Integer.class || type == int.class) {
                return (T) Integer.valueOf(c.getInt(0));
            }
            return (T) Double.valueOf(c.getDouble(0));
        } finally {
            c.close();
        }
    }
}
