/*
 * Holds one stored statistics record as a DataSupport subclass, so the row is read and written
 * through that base class's methods. The fields only carry values between callers and the table.
 */
package cn.com.peltevel.fiberhome.database;

import cn.com.peltevel.opensource.litepal.crud.DataSupport;

/**
 * One usage-statistics row: a type, a count, when it was started, and an optional value.
 */
public class StatModel extends DataSupport {

    /**
     * Has only a getter, so nothing in this class ever assigns it.
     */
    private long id;
    private int type;
    private int cnt;
    private long time;
    private String value;

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCnt() {
        return cnt;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
