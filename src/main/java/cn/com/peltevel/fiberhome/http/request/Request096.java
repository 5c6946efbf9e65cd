/*
 * Group-info request preset to APP096 that sends an array of group ids.
 */
package cn.com.peltevel.fiberhome.http.request;

/**	 
 * 群ID列表转群信息         
 */

public class Request096 extends Request {
    public String msgId = "APP096";
    public String ids[];

}
