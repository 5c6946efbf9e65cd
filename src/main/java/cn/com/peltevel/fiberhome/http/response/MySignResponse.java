/*
 * Models the user's sign-in summary: name, avatar, signed and unsigned counts, and a date string.
 * MySign is an inner class, so it needs an enclosing MySignResponse.
 */
package cn.com.peltevel.fiberhome.http.response;

public class MySignResponse extends BaseResponse {

    public MySign resultMap;

    public class MySign {

        /**
         * 用户姓名
         */
        public String name;
        public String txPic;
        /**
         * 已签到次数
         */
        public int signNum;
        /**
         * 未签到次数
         */
        public int unSignNum;
        public String date;

    }

}
