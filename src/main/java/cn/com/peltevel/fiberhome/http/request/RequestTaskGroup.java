/*
 * Plain holder, not a Request subclass, for searching a task's repliers by keyword.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 任务回复人
 */
public class RequestTaskGroup {
    public String msgId = "TASK_COMPLETE_GROUP";

    public String id;//任务回复id
    public String keyword;//搜索关键字
}
