/*
 * Has the same shape as GET_RED: a token read when the object is created, plus the redId the
 * caller sets.
 */
package cn.com.peltevel.fiberhome.http.request;

import cn.com.peltevel.fiberhome.base.MyApplication;

/**
 * 获取红包数目的值
 */
public class GET_RED_NUM extends Request {

    public String msgId = "GET_RED_NUM";
    public String token = MyApplication.getApplication().getUserToken();
    public String redId;
}
