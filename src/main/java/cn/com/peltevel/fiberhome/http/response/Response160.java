/*
 * Reply for a direct call, carrying the call sid and the maximum call time, both kept as strings.
 */
package cn.com.peltevel.fiberhome.http.response;

/**
 * 代表直接通过频次验证,获取快捷置业的电话和主叫号码的响应参数
 */
public class Response160 extends BaseResponse {

	public ResultMap resultMap;

	public static class ResultMap {
		public String callSid;
		public String maxCallTime;
	}
}
