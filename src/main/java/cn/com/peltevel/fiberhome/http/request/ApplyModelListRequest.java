/*
 * Queries apply models of one applyType for the current user. applyType stays 0 unless the caller
 * sets it.
 */
package cn.com.peltevel.fiberhome.http.request;

import cn.com.peltevel.fiberhome.base.MyApplication;

public class ApplyModelListRequest extends Request {
    public String msgId = "QUERY_APPLY_MODEL";
    public String userId = MyApplication.getApplication().getUserId_2();
    public int applyType;
}
