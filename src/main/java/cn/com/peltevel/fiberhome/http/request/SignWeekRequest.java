/*
 * Fetches this week's attendance; it adds only the fixed msgId.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 本周考勤
 *
 */
public class SignWeekRequest extends Request{
    public String msgId = "GET_SIGN_WEEK";
}
