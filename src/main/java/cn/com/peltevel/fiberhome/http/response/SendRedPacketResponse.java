/*
 * Red packet reply whose resultMap is kept as a raw string rather than a parsed object.
 */
package cn.com.peltevel.fiberhome.http.response;

//发红包-json字符串解析Bean
public class SendRedPacketResponse extends BaseResponse {
	public String resultMap;
}
