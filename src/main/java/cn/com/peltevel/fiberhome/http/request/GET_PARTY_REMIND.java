/*
 * Both userId and department come from the application at construction. The msgId differs from the
 * class name.
 */
package cn.com.peltevel.fiberhome.http.request;

import cn.com.peltevel.fiberhome.base.MyApplication;

public class GET_PARTY_REMIND extends Request {
    public String msgId = "PARTY_BUILDING_REMIND_AMOUNT";
    public String userId = MyApplication.getApplication().getUserId_2();
    public String department = MyApplication.getApplication().getDepartment();

}
