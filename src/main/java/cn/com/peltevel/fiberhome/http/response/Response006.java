/*
 * Bare reply with a status code, a message and a result map; it does not extend BaseResponse.
 */
package cn.com.peltevel.fiberhome.http.response;

public class Response006 {
	public int code;
	public String message;
	public ResultMap resultMap;
}
