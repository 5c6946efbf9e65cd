/*
 * Order list reply that does not extend BaseResponse, so it declares code and message itself next
 * to resultMap.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.util.List;

public class ResponseOrder {

	public int code;
	public String message;

	public ResultMap resultMap;

	public static class ResultMap {
		public List<ObjList> objList;

	}

	public static class ObjList {

		public int orderid;
		public String imgurl;
		public String detailurl;
		public String statedesc;
		public String activityid;
		public String goodname;

	}
}
