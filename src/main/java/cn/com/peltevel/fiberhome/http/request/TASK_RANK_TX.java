/*
 * Task ranking request filtered by keyword, with userId taken from the application when the object
 * is built.
 */
package cn.com.peltevel.fiberhome.http.request;

import cn.com.peltevel.fiberhome.base.MyApplication;

/**
 *任务排名
 */
public class TASK_RANK_TX extends Request {
    public String msgId = "TASK_RANK_TX";

    public String userId = MyApplication.getApplication().getUserId_2();
    public String keyword;//搜索关键字
}
