/*
 * Pages through a group's sign-in records between a start date and an end date given as strings.
 */
package cn.com.peltevel.fiberhome.http.request;

public class RequestUnreadSignMsg extends Request {
    public String msgId = "GET_SIGN_INFO";

    public int index;
    public String groupId;
    public String startDate;
    public String endDate;
}
