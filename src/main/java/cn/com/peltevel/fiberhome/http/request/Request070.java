/*
 * Detail request for a followed admin, preset to the same APP067 value that Request067 uses.
 */
package cn.com.peltevel.fiberhome.http.request;

/**	
 * 搜索关注的公共管理员  详细信息    
 */

public class Request070 extends Request {
    public String msgId = "APP067";
    public String userId;
    public String objectId;
    public String orgId;

}
