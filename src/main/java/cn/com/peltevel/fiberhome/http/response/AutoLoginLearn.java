/*
 * Response whose result map carries a single url string.
 */
package cn.com.peltevel.fiberhome.http.response;

public class AutoLoginLearn extends BaseResponse {
	public ResultMap resultMap;

	public static class ResultMap {
		public String url;
	}
}
