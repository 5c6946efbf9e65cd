package cn.com.peltevel.fiberhome.im.bean;

import cn.com.peltevel.opensource.litepal.crud.DataSupport;

/**
 * An IM user's display info: read with Gson from a message's msg_user_ext and from
 * GET_USERINFO_HUANXIN, and cached as a LitePal row per signed-in user (belongTo).
 */
public class EmUser extends DataSupport {
    private long id;
    private String userId;
    private String userName;
    private String userPic;
    /** 1 = signed in at work today. */
    private int jobStatus;
    private String belongTo;

    public EmUser() {
    }

    public EmUser(String userId) {
        this.userId = userId;
    }

    public long getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPic() {
        return userPic;
    }

    public void setUserPic(String userPic) {
        this.userPic = userPic;
    }

    public int getJobStatus() {
        return jobStatus;
    }

    public void setJobStatus(int jobStatus) {
        this.jobStatus = jobStatus;
    }

    public String getBelongTo() {
        return belongTo;
    }

    public void setBelongTo(String belongTo) {
        this.belongTo = belongTo;
    }
}
