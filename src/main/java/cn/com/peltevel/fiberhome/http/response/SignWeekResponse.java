/*
 * Weekly check-in calendar reply holding the avatar, today's weekday number and the week's day
 * labels. It also lists the dates that have check-ins.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.util.List;

//签到周日历
public class SignWeekResponse extends BaseResponse {
    public SignWeek resultMap;

    public class SignWeek{
        public String txPic;//头像
        public String signPic;
        public int week;//今天是星期几
        public List<String> weekList;
        public List<SignDate> signList;
    }
    public class SignDate{
        public String createdate;
    }

}
