/*
 * Request for a task's progress list by person id and query role.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 *  任务进展列表
 */

public class REQ_PROGRESS_LIST extends Request {
    String msgId = "TASK_COMPLETION_NEW";
    public String id;//执行者id
    public String taskId;
    public int queryType;   //1执行人，2接收人
}
