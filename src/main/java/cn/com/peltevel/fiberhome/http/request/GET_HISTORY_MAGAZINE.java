/*
 * Asks for the past issues of the column given by columnId.
 */
package cn.com.peltevel.fiberhome.http.request;

public class GET_HISTORY_MAGAZINE extends Request
{
    public String msgId = "GET_HISTORY_MAGAZINE";
    public String columnId;
}
