/*
 * Holds only the msgId, which differs from the class name.
 */
package cn.com.peltevel.fiberhome.http.request;

public class NEEDY_APPLY_LIST extends Request
{
    public String msgId = "APPLY_LIST";
}
