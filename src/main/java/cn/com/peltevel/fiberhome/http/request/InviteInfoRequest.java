/*
 * Fetches invite information for the id set by the caller.
 */
package cn.com.peltevel.fiberhome.http.request;

public class InviteInfoRequest extends Request
{
    /**
     * INVITE_INFO
     */
    public String msgId   = "INVITE_INFO";
    /**
     * 红包Id
     */
    public String id;
}
