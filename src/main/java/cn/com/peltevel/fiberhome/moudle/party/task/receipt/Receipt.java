/*
 * Serializable record of one member's receipt reply. Its helpers tell whether the reply is the
 * current user's, whether it has been handled, and what its level is as a count.
 */
package cn.com.peltevel.fiberhome.moudle.party.task.receipt;

import android.text.TextUtils;

import cn.com.peltevel.fiberhome.base.MyApplication;

import java.io.Serializable;

public class Receipt implements Serializable {
    public String userid;
    public String username;
    public String txpic;
    public String level;
    public int attachcount;
    public String replyid;
    public String replycontent;
    public String createdate;
    public String returnreason;

    public boolean isSelfReceipt() {
        return MyApplication.getApplication().getUserId_2().equals(userid);
    }

    public boolean isHandled() {
        // Handled means a return reason or a level has been set; null and empty both count as
        // unset.
        return !TextUtils.isEmpty(returnreason) || !TextUtils.isEmpty(level);
    }

    public int getLevelCount() {
        int count;
        // Maps the five level labels to 5 down to 1; null or any other text gives 0.
        if ("杰出".equals(level)) {
            count = 5;
        } else if ("优秀".equals(level)) {
            count = 4;
        } else if ("良好".equals(level)) {
            count = 3;
        } else if ("一般".equals(level)) {
            count = 2;
        } else if ("差".equals(level)) {
            count = 1;
        } else {
            count = 0;
        }
        return count;
    }
}
