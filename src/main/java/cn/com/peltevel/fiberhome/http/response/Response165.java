/*
 * Call detail list where each CallDetail holds date and time as separate strings, the call sid, an
 * int duration and a status text.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.util.List;

/**
 * 代表快捷置业的最近通话记录的详情
 */
public class Response165 extends BaseResponse {

	public ResultMap resultMap;

	public static class ResultMap {
		public List<CallDetail> objList;
	}

	public static class CallDetail {
		public String datestr;
		public String timestr;
		public String type;
		public String callsid;
		public int duration;
		public String statusdes;
	}
}
