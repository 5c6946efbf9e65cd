/*
 * Holds only the fixed msgId and the current user's id, taken when the instance is created.
 */
package cn.com.peltevel.fiberhome.http.request;

import cn.com.peltevel.fiberhome.base.MyApplication;

public class AUTO_LOGIN_LEARN extends Request
{

    public String msgId = "AUTO_LOGIN_LEARN";
    public String userId = MyApplication.getApplication().getUserId_2();
}
