/*
 * Exports a group's attendance; type defaults to 0, which is neither of the listed export types.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 导出考勤
 *
 */
public class SignExportRequest extends Request{
    public String msgId = "EXPORT_SIGN_HUANXIN";

    public String groupId;
    public int type;//导出类型，1、导出当月，2、导出全部
    public String createDate;
}
