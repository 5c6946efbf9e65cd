package cn.com.peltevel.fiberhome.http.request;

import java.util.List;

/**
 *删除进展消息接口请求实体
 * taskIds  taskId 集合
 * userId 用户id
 * isSender   是否是任务发起者 集合
 */
public class REQ_DELETE_TASK extends Request {
    public String msgId = "DELETE_TASK";
    public String userId;
    public List<String> taskIds;
    /**
     * Boxed Booleans, so a list entry can be null as well as true or false.
     */
    public List<Boolean> isSender;
}
