/*
 * Carries nothing but its fixed msgId.
 */
package cn.com.peltevel.fiberhome.http.request;

public class GET_FEEDBACK_TYPE extends Request
{
    public String msgId   = "GET_FEEDBACK_TYPE";
}
