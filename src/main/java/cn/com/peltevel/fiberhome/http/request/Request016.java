/*
 * Add-circle request carrying user, department and activity ids with a caller-set msgId.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 添加圈子请求实体
 */

public class Request016 extends Request {
    public String msgId;
    public String userId;
    public String department;

    public String activityId;
}
