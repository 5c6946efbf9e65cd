/*
 * Deletes one task under a topic, named by topicId and taskId, for the user captured at
 * construction.
 */
package cn.com.peltevel.fiberhome.http.request;

import cn.com.peltevel.fiberhome.base.MyApplication;

public class DELETE_TASK_TX extends Request
{
    public String msgId = "DELETE_TASK_TX";
    public String userId = MyApplication.getApplication().getUserId_2();
    public String topicId;
    public String taskId;
}
