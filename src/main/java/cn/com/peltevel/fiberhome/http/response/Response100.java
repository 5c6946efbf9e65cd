/*
 * Adds an empty ResultMap to BaseResponse, so only the inherited fields carry data.
 */
package cn.com.peltevel.fiberhome.http.response;

public class Response100 extends BaseResponse {

	public ResultMap resultMap;

	public static class ResultMap {
	}

}
