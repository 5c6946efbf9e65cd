/*
 * Remaining talk time for a free user, wrapped as resultMap.record. lefttime is a long and the
 * other fields are strings.
 */
package cn.com.peltevel.fiberhome.http.response;

/**
 * 代表免费用户的剩余时长
 */
public class Response161 extends BaseResponse {

	public ResultMap resultMap;

	public static class ResultMap {
		public LeftTime record;
	}

	public static class LeftTime {
		public long lefttime;// 剩余时长
		public String id;
		public String userid;
		public String name;
		public String mobile;// 主叫号码
	}
}
