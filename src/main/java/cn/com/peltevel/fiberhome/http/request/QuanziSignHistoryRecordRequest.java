/*
 * Sign history statistics for one group on createDate; both fields start null.
 */
package cn.com.peltevel.fiberhome.http.request;

public class QuanziSignHistoryRecordRequest extends Request
{
    public String msgId      = "STATISTICS_HIS_SIGN_HUANXIN";
    public String createDate;
    public String groupId;

}
