/*
 * Task statistics reply grouping four lists: overall percentages per status, the tasks themselves,
 * per-type counts and per-organisation rates. The parser fills every field by its own name. The
 * one exception is TypeNum, whose three counters Gson binds to the JSON keys "2", "3" and "4"
 * through SerializedName.
 */
package cn.com.peltevel.fiberhome.http.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

// 任务统计
public class TaskStatResponse extends BaseResponse {
    public ResultMap resultMap;

    public static class ResultMap {

        public List<TotalPercent> totalPercentList;
        public List<Task> taskList;
        public List<TypeNum> typeNumList;

        public List<BaseParty> basePartyList;
    }

    public static class Task {
        public int partyFinishCount;//党组完成数
        /**
         * Percentages arrive as strings here, while TaskDetailTxResponse.Task holds the same
         * figures as ints.
         */
        public String memPercentage;
        public String partyPercentage;
        public int isStop;
        public int userId;
        public int isDelete;
        public int type;
        public int attachCount;
        public String content;
        public String endDate;//结束日期
        public boolean isNeedReceipt;//是否需要回执
        public int memberCount;
        public int isOffline;//是否线下参会
        public String createDate;//创建日期
        public int memFinishCount;
        public int finishedCount;//完成数
        public String startDate;
        public String jobId;//业务ID
        public String name;//标题
        public int remindDate;//提前提醒天数(-1 按需提醒)
        public int allPartyCount;
        public int status;//状态:1-进行中 2-已完成 3-已终止
        public String updateDate;
        public int typeId;//类型ID
        public String taskId;
        public int allMemCount;
        public String upPartyName;
        public int replyCount;//回复数
        public boolean isAutoComplete;//是否自动完成(流程第一个任务需要参与人回复，所以第一个任务不能自动完成)
        public String receiverJson;
        public int topicId;
        public int upPartyId;
        public boolean hasNewReply;//是否有新回复：true有新回复
        public int id;
    }

    public static class TotalPercent {
        public String percent;//百分比
        public int num;//个数
        public int status;//状态
    }

    public static class TypeNum {
        public String name;//名称
        /**
         * Gson reads the JSON key "2" into this field. Without the annotation it would look for a
         * key named count_doing and leave the value at 0.
         */
        @SerializedName("2")
        public int count_doing;
        @SerializedName("3")
        public int count_completed;
        @SerializedName("4")
        public int count_undo;
    }

    public static class BaseParty {
        public int id;
        public int partyMemNum;
        public String memPercentage;//成员百分比
        public String partyPercentage;//党组织百分比
        public String fullName;//党组名字
    }
}
