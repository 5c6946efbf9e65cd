/*
 * Serializable record of a user's id, name, avatar path and email, so it can be passed through
 * Java serialization.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.create;

import java.io.Serializable;

public class ContactDataInfo implements Serializable {
    public String userId;
    public String userName;
    public String userTxpic;
    public String userEmail;

    public ContactDataInfo(String userId, String userName, String userTxpic, String userEmail) {
        this.userId = userId;
        this.userName = userName;
        this.userTxpic = userTxpic;
        this.userEmail = userEmail;
    }
}
