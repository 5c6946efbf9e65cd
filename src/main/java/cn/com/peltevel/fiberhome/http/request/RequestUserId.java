/*
 * Generic request holding only a userId; the caller sets msgId.
 */
package cn.com.peltevel.fiberhome.http.request;

public class RequestUserId extends Request {
    public String msgId;

    public String userId;
}
