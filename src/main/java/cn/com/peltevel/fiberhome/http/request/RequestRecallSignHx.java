/*
 * Recalls a sign-in entry identified by id within a group.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 撤回环信
 */
public class RequestRecallSignHx extends Request {
    public String msgId = "RECALL_SIGN_HUANXIN";

    public String id;//环信id
    public String groupId;// 组id
}
