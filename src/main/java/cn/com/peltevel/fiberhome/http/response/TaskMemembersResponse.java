/*
 * Completion feedback reply listing member names, split into those who have completed the task and
 * those who have not.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.io.Serializable;
import java.util.List;

//获取员工姓名列表（完成情况反馈）
public class TaskMemembersResponse extends BaseResponse {

    public ResultMap resultMap;

    public static class ResultMap {
        public List<TaskMemember> unCompletedName;
        public List<TaskMemember> completedName;
    }

    public class TaskMemember implements Serializable {
        public String name;//名字
    }
}
