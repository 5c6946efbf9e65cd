/*
 * Standalone holder whose ResultMap describes one user: name, id, picture, type, sex flag,
 * existence flag and state.
 */
package cn.com.peltevel.fiberhome.http.response;

public class Response126
{
	public int	code;

	public String	message;

	public ResultMap resultMap;

	public static class ResultMap
	{
		public String name;
		public String userid;
		public String txpic;
		public int type;
		public boolean sex;
		public boolean isexist;
		public int state;
	}

}
