/*
 * Asks for the catalog of the magazine given by magazineId.
 */
package cn.com.peltevel.fiberhome.http.request;

public class GET_MAGAZINE_CATALOG extends Request
{
    public String msgId = "GET_MAGAZINE_CATALOG";
    public String magazineId;
}
