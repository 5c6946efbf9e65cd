/*
 * Unbinding request that can only be built through its constructor, which takes the id and the
 * isAll flag together.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 解除绑定
 */
public class GET_UNTIED_TASK_TX extends Request {

    public String msgId = "GET_UNTIED_TASK_TX";
    /**
     * taskId/topicId
     */
    public String id;
    /**
     * 是全部解绑还是解除单个  T/F
     */
    public boolean isAll;

    public GET_UNTIED_TASK_TX(String id, boolean isAll) {
        this.id = id;
        this.isAll = isAll;
    }
}
