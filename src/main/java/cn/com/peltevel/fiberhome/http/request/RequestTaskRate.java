/*
 * Lists task completion for a user, filtered by id and keyword.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 任务完成情况列表
 */
public class RequestTaskRate extends Request {
    public String msgId = "TASK_COMPLETE_DETAIL_NEW";
    public String id; //接口类型id
    public String userId;
    public String keyword;
}
