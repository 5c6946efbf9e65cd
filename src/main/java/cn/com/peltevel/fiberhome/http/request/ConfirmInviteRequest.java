/*
 * Confirms or declines the invite record given by id. isConfirm is false unless set.
 */
package cn.com.peltevel.fiberhome.http.request;

public class ConfirmInviteRequest extends Request
{
    public String msgId   = "SET_INVITE_CONFIGM";
    public String id;
    public boolean isConfirm;
}
