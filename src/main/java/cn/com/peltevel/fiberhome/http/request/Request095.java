/*
 * Kick-list request for a group and a user, with a caller-set msgId.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 踢人列表request
 *
 */

public class Request095 extends Request {
    public String msgId;
    public String groupId;
    public String userId;
}
