/*
 * Standalone holder whose ResultMap lists ObjList records, each an int id with point, remark and
 * date held as strings.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.util.List;

public class Response106
{
	public int					code;

	public String				message;

	public ResultMap resultMap;

	public static class ResultMap
	{
		public List<ObjList> objList;
	}

	public static class ObjList
	{
		public int		id;
		public String	point;
		public String	remark;
		public String	createdate;
	}
}
