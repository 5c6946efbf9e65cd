/*
 * Submits a receipt for a task: the user's text content plus a list of Attach items.
 */
package cn.com.peltevel.fiberhome.http.request;

import java.util.List;

/**
 * 任务回单
 */
public class RequestTaskReceipt extends Request {
    public String msgId = "TASK_RECEIPT";

    public String userId;
    public String taskId;
    public String content;
    public List<Attach> taskAttachList;
}
