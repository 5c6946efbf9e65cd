/*
 * Request to change a task's sign-in place, sending the position text with its latitude and
 * longitude.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 *任务修改签到地点 接口
 *
 */

public class REQ_MODIFY_SIGN extends Request {
    public String msgId = "MODIFY_SIGN";
    public long chatId;
    public String id;
    public String position;
    public double latitude;
    public double longitude;


}
