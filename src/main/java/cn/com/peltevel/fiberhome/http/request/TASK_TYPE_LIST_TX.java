/*
 * Lists the task types of one topic.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 任务类型列表
 */
public class TASK_TYPE_LIST_TX extends Request {
    public String msgId = "TASK_TYPE_LIST_TX";
    public int topicId; //1:党建 2:教育

    /**
     * The argument named type is stored in topicId, so new TASK_TYPE_LIST_TX(2) sets topicId to 2.
     */
    public TASK_TYPE_LIST_TX(int type) {
        this.topicId = type;
    }
}
