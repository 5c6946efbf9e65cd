/*
 * Plain data holder for one red packet: its id, participant count, greeting, type and password, a
 * has-packet flag, and an avatar and name. Every field has a getter and a setter, and none of them
 * checks or converts its value.
 */
package cn.com.peltevel.fiberhome.moudle.liveroom.helper;

/**
 * 红包实体类
 */

public class RedPackEntity {

    // 红包id
    private String redId;
    // 参加人数
    private int count;
    // 祝福语
    private String redWord;
    // 红包类型
    private String redType;
    // 口令
    private String redPassWord;
    // 是否有红包
    private boolean hasRedPacket;
    // 头像地址
    private String avatar;
    // 名称
    private String name;

    /**
     * Leaves every field at its default: null strings, count 0 and hasRedPacket false.
     */
    public RedPackEntity() {
    }

    /**
     * Fills only the five packet fields. hasRedPacket stays false, and avatar and name stay null
     * until their setters run.
     */
    public RedPackEntity(String redId, int count, String redWord, String redType, String redPassWord) {
        this.redId = redId;
        this.count = count;
        this.redWord = redWord;
        this.redType = redType;
        this.redPassWord = redPassWord;
    }

    public String getRedId() {
        return redId;
    }

    public void setRedId(String redId) {
        this.redId = redId;
    }

    public int getCount() {
        return count;
    }

    /**
     * No range check is made, so any int, including a negative one, is stored as given.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public String getRedWord() {
        return redWord;
    }

    public void setRedWord(String redWord) {
        this.redWord = redWord;
    }

    public String getRedType() {
        return redType;
    }

    public void setRedType(String redType) {
        this.redType = redType;
    }

    public String getRedPassWord() {
        return redPassWord;
    }

    public void setRedPassWord(String redPassWord) {
        this.redPassWord = redPassWord;
    }

    public boolean isHasRedPacket() {
        return hasRedPacket;
    }

    public void setHasRedPacket(boolean hasRedPacket) {
        this.hasRedPacket = hasRedPacket;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
