/*
 * Standalone holder with its own code and message, whose ResultMap has a group id, a date and a
 * picture string.
 */
package cn.com.peltevel.fiberhome.http.response;

public class Response096
{
	public int					code;

	public String				message;

	public ResultMap resultMap;

	public static class ResultMap{
		public String groupId;
		public String createdate;
		public String txpic;
	}
}
