/*
 * Cancels a pushed task by taskId, sending the userId the application held when the object was
 * built.
 */
package cn.com.peltevel.fiberhome.http.request;

import cn.com.peltevel.fiberhome.base.MyApplication;

/**
 * 取消推送的任务
 */
public class STOP_TASK_TX extends Request {
    public String msgId = "STOP_TASK_TX";

    public String userId = MyApplication.getApplication().getUserId_2();
    public String taskId;
}
