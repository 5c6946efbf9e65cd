/*
 * Asks for the sign rankings of one group on createDate. The msgId differs from the class name.
 */
package cn.com.peltevel.fiberhome.http.request;

public class GET_SIGN_RANKINGS extends Request
{
    public String msgId      = "SORT_SIGN_HUANXIN";
    public String createDate;
    public String groupId;
}
