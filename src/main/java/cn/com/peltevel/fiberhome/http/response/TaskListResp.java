/*
 * Task list reply carrying two lists of the same item model: the main tasks and the reminders.
 */
package cn.com.peltevel.fiberhome.http.response;

import cn.com.peltevel.fiberhome.moudle.party.TaskListItemModel;

import java.util.List;

public class TaskListResp extends BaseResponse {

    public TaskListResultMap resultMap;

    public static class TaskListResultMap {
        public List<TaskListItemModel> taskList;
        public List<TaskListItemModel> remindList;
    }

}
