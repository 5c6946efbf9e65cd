/*
 * Asks for the current user's rights, with the user id read at construction.
 */
package cn.com.peltevel.fiberhome.http.request;

import cn.com.peltevel.fiberhome.base.MyApplication;

public class GET_USER_RIGHT extends Request {
    public String msgId = "GET_USER_RIGHT";
    public String userId = MyApplication.getApplication().getUserId_2();
}
