/*
 * Data holder whose ResultMap1 wraps a list of Statistic rows, each with a department string, an
 * int count, and a rate and an average score as floats.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.util.List;

public class Response046 extends BaseResponse
{

	public ResultMap1 resultMap;

	public static class ResultMap1
	{
		public List<Statistic> statistics;
	}

	public static class Statistic
	{
		public String	department;
		public int	joinNum;
		public float	joinPecent;
		public float	avgScore;
	}
}
