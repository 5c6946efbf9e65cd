/*
 * Reply for a list of activity-related objects, with a total count and the server's current time.
 * It declares code and message itself instead of extending BaseResponse.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Response020 implements Serializable {
    public int code;
    public String message;
    public ResultMap resultMap;

    /**
     * Non-static inner classes, so each instance is bound to an enclosing Response020.
     */
    public class ResultMap implements Serializable {
        public int count; //表示共有多少条条目
        public String currentDate; //当前时间,格式：yyyyMMddHHmmss
        public ArrayList<ActivityInfo> objectList;
    }

    public class ActivityInfo implements Serializable {
        /**
         * objectType is a string while type is an int.
         */
        public String objectType;//对象类型（1表示新闻，2表示活动，3表示专题）
        public String id;
        public int type; // 0表示直播通知，1参与活动讨论，2表示公示，3表示通知',
        public String title;
        public String beginTime;
        public String endTime;
        public String address;
        public List<String> titleImage; //图片
        public String createDate; //创建时间
        public String joinDate; //参与时间
        public int participant; //参与人数
    }
}
