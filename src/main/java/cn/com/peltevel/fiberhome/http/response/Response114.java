/*
 * Standalone holder whose ResultMap carries one sysDateTime string.
 */
package cn.com.peltevel.fiberhome.http.response;

public class Response114 {

	public int					code;

	public String				message;

	public ResultMap resultMap;

	public static class ResultMap {
		public String sysDateTime;

	}
}
