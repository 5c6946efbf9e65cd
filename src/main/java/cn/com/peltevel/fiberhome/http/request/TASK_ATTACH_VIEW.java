/*
 * Requests one task notice attachment by its attachId.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 手机任务通知附件
 */
public class TASK_ATTACH_VIEW extends Request {
    public String msgId = "TASK_ATTACH_VIEW";
    public String attachId;
}
