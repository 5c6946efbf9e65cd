/*
 * Reply to a vote, returning the updated count. It implements Serializable directly with a fixed
 * serialVersionUID instead of extending BaseResponse.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.io.Serializable;

public class Response010 implements Serializable {
	private static final long serialVersionUID = 1L;
	public int code;
	public String message;
	@Override
	public String toString() {
		return "ResponseCommon [code=" + code + ", message=" + message + "]";
	}
	public ResultMap resultMap;
	public static class ResultMap implements Serializable {
		public int voteCount;
	}
}
