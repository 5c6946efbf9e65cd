/*
 * Group search by department, group id and name; the final msgId is set to APP075 in the
 * constructor.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 群组搜索请求类
 */
public class Request075 extends Request {
    public final String msgId;
    public String department;
    public long groupId;
    public String name;

    public Request075() {
        msgId = "APP075";
    }
}
