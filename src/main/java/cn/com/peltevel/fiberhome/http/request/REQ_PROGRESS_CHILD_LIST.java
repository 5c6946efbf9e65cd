/*
 * Request for a task's progress sub-list, filtered by a person id, a query role and an optional
 * search keyword.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 任务进展子列表
 */

public class REQ_PROGRESS_CHILD_LIST extends Request {
    String msgId = "PROGRESS_LIST_NEW";
    public String id;   //执行者id
    public String taskId;//任务id
    public int queryType;   //1执行人，2接收人
    public String name; //搜索关键字
}
