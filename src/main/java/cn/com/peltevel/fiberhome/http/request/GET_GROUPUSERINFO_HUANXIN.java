/*
 * Pages through a group's users. Page size and page number are strings here, not ints.
 */
package cn.com.peltevel.fiberhome.http.request;

public class GET_GROUPUSERINFO_HUANXIN extends Request
{
    public String msgId = "GET_GROUPUSERINFO_HUANXIN";
    public String pagesize, pagenum;
    public String groupId;
}
