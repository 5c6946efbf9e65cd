/*
 * Task statistics reply where sent tasks and received tasks each get a StatisticData. That holds a
 * total, per-topic counts and per-status counts, and the reply also carries a create permission
 * flag.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.util.List;

public class ResponseTaskStatistics extends BaseResponse {

	public ResultMap resultMap;

	public static class ResultMap {
		// 用户发起任务和总计
		public StatisticData sendList; // 我发出的
		public StatisticData receiveList;// 我领取的
		public boolean isCanSend;// 是否有创建 的权限
	}

	public static class StatisticData {
		public int totalNum; // 总数
		public List<TopicData> topicList; // 类型及
		public List<StatusData> statusList; // 任务及状态
	}

	public static class StatusData {
		public int status; // -1 : 失败，1:待接收，2：已接收，3：待审核，4：通过，5：审核不通过，6：终止
		public int num;
		public String statusname;
		/**
		 * percent is a string, not a number.
		 */
		public String percent;
	}

	public static class TopicData {
		public String name;
		public int totalnum;
		public int num; // 任务个数
	}
}
