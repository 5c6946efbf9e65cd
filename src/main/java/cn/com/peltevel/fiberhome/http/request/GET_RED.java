/*
 * Identifies the user by a token read at construction instead of a userId. redId is set by the
 * caller.
 */
package cn.com.peltevel.fiberhome.http.request;

import cn.com.peltevel.fiberhome.base.MyApplication;

public class GET_RED extends Request
{
    public String msgId = "GET_RED";
    public String token = MyApplication.getApplication().getUserToken();
    public String redId;
}
