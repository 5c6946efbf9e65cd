package cn.com.peltevel.fiberhome.http.response;

import java.util.List;

public class Response084 extends BaseResponse
{

	/** The result map. */
	public ResultMap resultMap;

	/**
	 * The Class ResultMap.
	 */
	public class ResultMap
	{

		/** The data. */
		public List<Shuttlebus> shuttleList;

		/** The count. */
		public int count;
	}

	/**
	 * Holds the zone both as text and as the int zoneid.
	 */
	public static class Shuttlebus
	{

		/** The id. */
		public String id;

		/** The way. */
		public String way;

		public String zone;

		/** The the number of bus. */
		public String carnum;

		public int zoneid;
	}
}
