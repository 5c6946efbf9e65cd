/*
 * Invites someone by mobile number. userId comes from the application, and relation keeps its
 * family default unless the caller replaces it.
 */
package cn.com.peltevel.fiberhome.http.request;

import cn.com.peltevel.fiberhome.base.MyApplication;

public class INVITE_FAMILY  extends Request {
    public String msgId = "INVITE_FAMILY";
    public String userId = MyApplication.getApplication().getUserId_2();
    public String mobile;
    public String relation = "家人";
    public String description;

}
