/*
 * Asks for the details of the magazine given by magazineId.
 */
package cn.com.peltevel.fiberhome.http.request;

public class GET_MAGAZINE_DETAIL extends Request
{
    public String msgId = "GET_MAGAZINE_DETAIL";
    public String magazineId;
}
