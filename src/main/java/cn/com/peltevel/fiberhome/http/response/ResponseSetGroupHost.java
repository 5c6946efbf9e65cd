/*
 * Reply after setting a group host, giving the creation time both raw and readable, plus the
 * notice message JSON as a string.
 */
package cn.com.peltevel.fiberhome.http.response;

public class ResponseSetGroupHost extends BaseResponse {

	public ResultMap resultMap;

	public static class ResultMap {
		public String createdate; // 创建时间
		public String createms; // 人性化的时间
		public String noticemsg; // notice消息的json
	}

}
