/*
 * Holds only its fixed msgId.
 */
package cn.com.peltevel.fiberhome.http.request;

public class GET_THIRD_PAY_LIST extends Request
{
    public String msgId = "GET_THIRD_PAY_LIST";
}
