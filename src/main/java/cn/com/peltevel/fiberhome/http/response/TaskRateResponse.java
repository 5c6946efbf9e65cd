/*
 * Task completion rate reply. Each TaskInfo gives a total, a completed count and a completion rate
 * as text, and TaskPost lists post names with their party id.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.io.Serializable;
import java.util.List;

//任务完成率Bean
public class TaskRateResponse extends BaseResponse {
    public ResultMap resultMap;

    public static class ResultMap{
        public List<TaskInfo> detailList;
        public List<TaskPost> postInfo;
    }

    public static class TaskInfo{
        public String id;//ID
        public String name;//名称
        public int totalnum;//总量
        public int completenum;//完成的
        /**
         * Arrives as text and is not recomputed here from completenum and totalnum.
         */
        public String completeper;//完成率
    }

    public static class TaskPost implements Serializable{
        public String fullname;
        public String postname;
        public int partyid;
    }
}
