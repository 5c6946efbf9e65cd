/*
 * Queries the members of a task group; unlike most requests here it does not extend Request, and
 * its ids are ints.
 */
package cn.com.peltevel.fiberhome.http.request;

public class RequestTaskMemembers {
    public String msgId = "TASK_DETAIL_GROUP";

    public boolean isSend;
    public boolean flag;
    //true 表示接受 false 表示发送
    public int id;
    //任务id
    public int taskId;
    public int topicId;
}
