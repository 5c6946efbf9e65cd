package cn.com.peltevel.fiberhome.http.request;

/**
 * 进展详情页面-》任务管理人催一下
 * msgId -> REQ
 * taskId -> 任务关联的id (必填)
 * flag -> 默认为false  (必填)
 *
 */

public class REQ_TASK_REMIND extends Request {
    public String msgId = "TASK_REMIND";

    public String taskId;

    /**
     * Primitive boolean, so it always has a value; false is the required default.
     */
    public boolean flag;

}
