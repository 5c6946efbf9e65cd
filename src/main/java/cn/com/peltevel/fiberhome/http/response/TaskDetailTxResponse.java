/*
 * Task detail reply where resultMap holds one Task plus its attachment list. Task carries finish
 * counts for members and organisations, status flags, dates and receivers as both member and
 * organisation lists. It also holds the chain of parent tasks in upTasks, where each UpTask pairs
 * a parent id with its name. All fields are plain data filled by parsing.
 */
package cn.com.peltevel.fiberhome.http.response;

import cn.com.peltevel.fiberhome.moudle.party.task.attachment.Attachment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//任务详情（获取Tx）
public class TaskDetailTxResponse extends BaseResponse {


    public ResultMap resultMap;

    public static class ResultMap {
        public Task task_tx;
        public ArrayList<Attachment> attachList;//附件列表
    }


    public static class Task implements Serializable {

        public int userId;
        public int taskId;
        /**
         * Held as a String here, while UpTask.upTaskId is an int, so comparing the two needs a
         * conversion on one side.
         */
        public String upTaskId;//所属上级ID
        public int status;//任务状态
        public int role;
        public String taskName;//任务标题

        public int finishedCount;//完成人数
        public int partyFinishCount;//完成党组个数
        public int replyCount;//下发总共回复个数
        public int allPartyCount;//所有组织的数量
        public int memFinishCount;//完成成员人数

        public String upPartyName;//所属党组织名字


        public String txPic;//负责人的头像
        public int isStop;
        public int allMemCount;//任务成员总人数
        public int attachCount;//任务附件总数
        public int memberCount;//任务成员总数

        public int downTaskId;//完成任务子任务ID
        public int downTaskStatus;//下发任务状态
        public int downTaskTopicId;//完成任务子任务附属投票ID

        public int downTaskUserId;

        public String userName;//负责人
        public String taskType;//任务类型(1：生产任务，2：常规任务，3:其他)
        public int type;
        public String upPartyId;//所属上级ID
        public int upPartyLevel;//所属党组织等级

        public boolean isFinish;//是否完成
        public boolean isIssue;//是否下发

        /**
         * A value of -1 means remind as needed rather than a number of days.
         */
        public int remindDate;//提前提醒天数(-1 按需提醒)

        /**
         * Whole-number percentage; TaskStatResponse carries the same figures as strings.
         */
        public int partyPercentage;//党组织完成率
        public int memPercentage;//成员完成率
        public int isOffline;


        public String taskTopic;//话题
        public String endDate;//结束时间
        public String createDate;//创建时间

        public String content;//任务描述
        public boolean isNeedReceipt;//是否需要回执


        public ArrayList<PartyRecandStrucResponse.PartyReceiverBean> memReceiverList;//组织机构
        public ArrayList<GetPartyTxResp.ResultMapBean.ObjBean> partyReceiverList;//组织


        /**
         * Lists every level of parent task, whereas upTaskId holds only one id.
         */
        public List<UpTask> upTasks;//所属多级上级ID
        public int isDelete;//是否逻辑删除


    }

    public static class UpTask implements Serializable {
        public int upTaskId;
        public String upTaskName;
    }

}
