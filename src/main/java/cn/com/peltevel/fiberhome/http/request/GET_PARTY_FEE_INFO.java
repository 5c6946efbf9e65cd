/*
 * Fetches fee information for the current user, whose id is read when the object is created.
 */
package cn.com.peltevel.fiberhome.http.request;

import cn.com.peltevel.fiberhome.base.MyApplication;

public class GET_PARTY_FEE_INFO extends Request {
    public String msgId = "GET_PARTY_FEE_INFO";
    public String userId = MyApplication.getApplication().getUserId_2();
}
