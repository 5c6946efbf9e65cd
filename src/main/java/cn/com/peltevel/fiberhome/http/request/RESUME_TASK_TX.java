/*
 * Request to resume a task, pairing the task id with the current user's id.
 */
package cn.com.peltevel.fiberhome.http.request;

import cn.com.peltevel.fiberhome.base.MyApplication;

/**
 * msgId -> REQ  * userId -> 用户ID  * taskId -> 任务ID
 *
 */

public class RESUME_TASK_TX extends Request {
    public String msgId = "RESUME_TASK_TX";
    /**
     * Taken from the application when the object is built, so create the request only after the
     * user id is available.
     */
    public String userId = MyApplication.getApplication().getUserId_2();
    public String taskId;
}
