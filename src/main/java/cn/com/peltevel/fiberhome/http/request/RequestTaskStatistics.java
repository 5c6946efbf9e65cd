/*
 * Counts tasks for a user; isSend and isAll default to false when unset.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 任务数量统计
 */
public class RequestTaskStatistics extends Request {
    public String msgId = "TASK_STATISTICS";
    public String userId;
    public String keyword;
    public boolean isSend;
    public boolean isAll;
}
