/*
 * Fetches task details; userTaskId is a String holding 0 or 1, and flag defaults to false.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 任务详情
 */
public class RequestTaskDetail extends Request {
    private String msgId = "TASK_DETAIL";

    public boolean flag;
    public String userId;
    public String taskId;
    public String id; //分享id
    public String userTaskId; //0是发送列表，1是接收列表
}
