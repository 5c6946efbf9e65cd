/*
 * Lists companies for the current user, whose id is read once when the request is created.
 */
package cn.com.peltevel.fiberhome.http.request;

import cn.com.peltevel.fiberhome.base.MyApplication;

public class GET_COMPANY_LIST extends Request
{
    public String msgId = "GET_COMPANY_LIST";
    public String userId = MyApplication.getApplication().getUserId_2();
}
