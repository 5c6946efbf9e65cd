/*
 * A record of one contact tied to an owner id. It carries display fields, a type, a state, a time
 * and a delete flag, each read and written through its own getter and setter. It extends the
 * DataSupport class of the bundled LitePal package, whose inherited methods store and load such
 * records. The ids are longs. The String overload of setUserId converts text ids to that form. No
 * field is checked or derived here, so callers decide every value, including what type, state and
 * isDelete hold.
 */
package cn.com.peltevel.fiberhome.database;

import cn.com.peltevel.opensource.litepal.crud.DataSupport;

/**
 * A contact of the logged-in user (ownerId) kept on the device: friend or family (type),
 * invitation state and relation.
 */
public class QuanziUser extends DataSupport {

    /**
     * The record's own id, separate from userId (the contact) and ownerId (whose contact list it
     * belongs to).
     */
    private long id;
    private long userId;
    private long ownerId;
    private String name;
    private String imgUrl;
    private String dept;
    private String mobile;
    private String desc;
    private String indexChar;
    private String relation;
    private int type;
    private int state;
    private long time;
    private long isDelete;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Null gives 0 and surrounding spaces are trimmed, so " 42 " gives 42. Text that is not a
     * whole number, such as "", "abc" or "4.2", throws NumberFormatException from Long.parseLong.
     */
    public void setUserId(String userId) {
        this.userId = userId == null ? 0 : Long.parseLong(userId.trim());
    }

    public long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getIndexChar() {
        return indexChar;
    }

    public void setIndexChar(String indexChar) {
        this.indexChar = indexChar;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(long isDelete) {
        this.isDelete = isDelete;
    }
}
