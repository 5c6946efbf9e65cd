/*
 * Plain holder for one taker's entry. It is filled through its setters and read by whatever draws
 * the detail list, with no checks or conversion here.
 */
package cn.com.peltevel.fiberhome.im.bean;

/**
 * One taker of a red packet in its detail list.
 */
public class RedPacketListBean {
    private int count;
    /**
     * Kept as text rather than a timestamp, so it is shown as given and no date parsing happens in
     * this class.
     */
    private String time;
    private String userId;
    private String userAvatar;
    private String userName;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
