/*
 * Models a reply that lists third-party payment options. resultMap.thirdPayList holds one bean per
 * option, and every field, isdefault included, arrives as a string.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.util.List;

public class GetThirdPayListResponse extends BaseResponse
{

	public ResultMap resultMap;
	public static class ResultMap
	{

		public List<ThirdPayListBean> thirdPayList;

		public static class ThirdPayListBean
		{
			public String id;
			public String name;
			public String icon;
			public String payway;
			public String describle;
			public String isdefault;
		}
	}
}
