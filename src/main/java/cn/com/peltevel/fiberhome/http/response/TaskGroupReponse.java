package cn.com.peltevel.fiberhome.http.response;

import java.util.List;

/**
 * Reply of TASK_COMPLETE_GROUP: the activities of a task group, each with its counts of
 * receivers in all and of those not done (both as strings of digits).
 */
public class TaskGroupReponse extends BaseResponse {
    public ResultMap resultMap;

    public static class ResultMap {
        public List<TaskGroup> groupActivities;
    }

    public static class TaskGroup {
        public String taskid;
        public String activityname;
        public String createusername;
        public String totalnum;
        public String uncompletenum;
    }
}
