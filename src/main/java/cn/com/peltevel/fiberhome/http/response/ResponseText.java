/*
 * Adds only a serialVersionUID; everything else comes from BaseResponse.
 */
package cn.com.peltevel.fiberhome.http.response;

/**
 * 
 * 代表向目标用户发送消息的返回信息
 */
public class ResponseText extends BaseResponse {

	private static final long serialVersionUID = 1L;

}
