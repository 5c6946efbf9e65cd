/*
 * Group query by department and numeric group id; msgId is final and always APP073.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 查询群组实体类
 */
public class Request073 extends Request {
    public final String msgId;
    public String department;
    public long groupId;

    public Request073() {
        msgId = "APP073";
    }
}
