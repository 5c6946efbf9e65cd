/*
 * Standalone holder whose ResultMap carries one status string. The constant statusOffline names
 * the text "Offline".
 */
package cn.com.peltevel.fiberhome.http.response;

public class Response105 {

	public int					code;

	public String				message;

	public ResultMap resultMap;

	public static final String statusOffline = "Offline";

	public static class ResultMap {
		public String	status;
	}
}
