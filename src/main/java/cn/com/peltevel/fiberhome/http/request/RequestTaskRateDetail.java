/*
 * Completion detail for one numeric id, narrowed by keyword.
 */
package cn.com.peltevel.fiberhome.http.request;

public class RequestTaskRateDetail extends Request {
    public String msgId = "TASK_COMPLETE_DETAIL";
    public int id;
    public String keyword;
}
