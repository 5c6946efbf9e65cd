package cn.com.peltevel.fiberhome.im.bean;

/**
 * One row of the red-packet record list: who, how many points, when, and the packet type.
 */
public class RedPacketRecordBean {
    private final String id;
    private final String userName;
    private final int money;
    private final String time;
    private final int type;

    public RedPacketRecordBean(String id, String userName, int money, String time, int type) {
        this.id = id;
        this.userName = userName;
        this.money = money;
        this.time = time;
        this.type = type;
    }

    public String getUserName() {
        return userName;
    }

    public int getMoney() {
        return money;
    }

    public String getTime() {
        return time;
    }

    public int getType() {
        return type;
    }
}
