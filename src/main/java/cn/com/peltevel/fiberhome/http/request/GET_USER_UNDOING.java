/*
 * Gets pending items for the current user, narrowed by level and partyId; both are strings that
 * start null.
 */
package cn.com.peltevel.fiberhome.http.request;

import cn.com.peltevel.fiberhome.base.MyApplication;

public class GET_USER_UNDOING extends Request {
    public String msgId = "GET_USER_UNDOING";
    public String userId = MyApplication.getApplication().getUserId_2();
    public String level;
    public String partyId;
}
