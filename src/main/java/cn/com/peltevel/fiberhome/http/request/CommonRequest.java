/*
 * Generic paged request. msgId has no default and must be set by the caller, while index and
 * pagesize start at 0.
 */
package cn.com.peltevel.fiberhome.http.request;

import cn.com.peltevel.fiberhome.base.MyApplication;

public class CommonRequest extends Request {

    public String msgId;
    public int index;
    public int pagesize;
    public String userId = MyApplication.getApplication().getUserId_2();
}
