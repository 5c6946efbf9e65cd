/*
 * Carries userId, which the constructor fills from the application object. msgId is private and
 * preset to GET_USER_LEVEL.
 */
package cn.com.peltevel.fiberhome.http.request;

import cn.com.peltevel.fiberhome.base.MyApplication;

/**
 * 获取用户等级
 */

public class RequestGetUserLevel extends Request {
    private String msgId = "GET_USER_LEVEL";
    public String userId;

    /**
     * Reads getUserId_2 once at construction, so the userId reflects the value at that moment.
     */
    public RequestGetUserLevel() {
        userId = MyApplication.getApplication().getUserId_2();
    }
}
