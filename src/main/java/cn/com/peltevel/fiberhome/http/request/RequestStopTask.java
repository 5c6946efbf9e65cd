/*
 * Stops one task for a user; msgId is private and fixed at STOP_TASK.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 终止任务
 */
public class RequestStopTask extends Request {
    private String msgId = "STOP_TASK";

    public String userId;
    public String taskId;
}
