/*
 * Task detail reply bundling the task, its attachments, the receiver entries and a plain list of
 * receiver strings.
 */
package cn.com.peltevel.fiberhome.http.response;

import cn.com.peltevel.fiberhome.moudle.party.task.Receiver;
import cn.com.peltevel.fiberhome.moudle.party.task.TaskInfo;
import cn.com.peltevel.fiberhome.moudle.party.task.attachment.Attachment;

import java.util.ArrayList;

public class TaskDetailResponse extends BaseResponse {
    public ResultMap resultMap;

    public static class ResultMap {
        public TaskInfo task;
        public ArrayList<Attachment> attachList;
        public ArrayList<Receiver> receiverList;
        /**
         * Kept alongside receiverList; the two carry the receivers in different shapes.
         */
        public ArrayList<String> receiver;
    }

}
