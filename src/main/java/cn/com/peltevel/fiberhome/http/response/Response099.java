/*
 * Standalone holder with code, message and a ResultMap holding one phone string.
 */
package cn.com.peltevel.fiberhome.http.response;

public class Response099 {

	public int					code;

	public String				message;

	public ResultMap resultMap;

	public static class ResultMap {
		public String phone;

	}
}
