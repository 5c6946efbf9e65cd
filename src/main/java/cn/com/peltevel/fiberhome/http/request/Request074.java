/*
 * Deprecated group search by name, with msgId fixed to APP074 at construction.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 群组搜索请求类
 */
@Deprecated
public class Request074 extends Request {
    public final String msgId;
    public String name;

    public Request074() {
        msgId = "APP074";
    }
}
