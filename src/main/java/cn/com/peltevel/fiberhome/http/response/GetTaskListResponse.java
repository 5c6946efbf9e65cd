package cn.com.peltevel.fiberhome.http.response;

import java.io.Serializable;
import java.util.List;

public class GetTaskListResponse extends BaseResponse{

	public ResultMap resultMap;

	/**
	 * Non-static, so each instance keeps a hidden reference to the enclosing response.
	 */
	public class ResultMap {

		public List<TaskItem> taskList;

	}

	/**
	 * Static and Serializable, so a single task can be serialized without the enclosing response.
	 */
	public static class TaskItem implements Serializable{

		public int allMemCount;
		
		public int allPartyCount;

		public int downTaskId;

		/**
		 * Flags use mixed types: isSender is a String, isStop an int, isClassLinkTask a boolean.
		 */
		public String isSender;

		public int isStop;

		public boolean isClassLinkTask;

		public int memFinishCount;

		public int memPercentage;

		public int partyFinishCount;

		public int partyPercentage;

		public String taskName;

		public String taskType;
		//任务id
		public int taskId;
		
		//任务状态  0 未完成 1已完成 9暂停 2失败
		public int status;
		
		//完成日期  yyyy-mm-dd
		public String endDate;
		
		public String upPartyId;
		
		//用户ID
		public int userId;
		
		//创建日期  yyyy-mm-dd
		public String createDate;
		
		//上级任务名称
		public String upTaskNames;
		
		//上级任务id
		public String upTaskId;

		//任务状态  逾期 ( status ==0 && isOutOfDate)
		public boolean isOutOfDate;
		
		//上级党组织等级
		public int upPartyLevel;
		
		//上级党组织名称
		public String upPartyName;
		
		//是否是签收任务  0：普通任务 1：下发任务
		public boolean isIssue;

	}

}
