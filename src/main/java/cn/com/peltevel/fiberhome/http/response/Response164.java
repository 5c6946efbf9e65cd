/*
 * Recent call list where each CallRecord names the contact and holds the creation date as a string
 * plus two int counters, num and missednum.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.util.List;

/**
 * 代表快捷置业的最近通话记录
 */
public class Response164 extends BaseResponse {

	public ResultMap resultMap;

	public static class ResultMap {
		public List<CallRecord> objList;
	}

	public static class CallRecord {
		public String contacterid;
		public String datecreated;
		public int missednum;
		public String mobile;
		public String name;
		public int num;
		public String txpic;
	}
}
