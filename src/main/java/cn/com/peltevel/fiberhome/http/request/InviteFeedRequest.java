/*
 * Rejects the invite record given by id. The msgId does not match the class name.
 */
package cn.com.peltevel.fiberhome.http.request;

public class InviteFeedRequest extends Request
{
    /**
     * REJECT_USER_INFO
     */
    public String msgId   = "REJECT_USER_INFO";
    /**
     * 邀请记录id
     */
    public String id;
}
