/*
 * Queries attendance for the date in createDate; flag defaults to false.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 按日期查询考勤
 */
public class SignDateRequest extends Request {
    public String msgId = "GET_SIGN_MONTH_DETAIL";

    public String createDate;
    public boolean flag; //false获取当天签到环信记录，true获取按日期查询
}
