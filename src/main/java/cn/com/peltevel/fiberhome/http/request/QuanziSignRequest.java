/*
 * Current sign statistics for one group, with the same createDate and groupId fields as the
 * history request.
 */
package cn.com.peltevel.fiberhome.http.request;

public class QuanziSignRequest extends Request
{
    /**
     * STATISTICS_SIGN_HUANXIN
     */
    public String msgId      = "STATISTICS_SIGN_HUANXIN";
    public String createDate;
    public String groupId;
}
