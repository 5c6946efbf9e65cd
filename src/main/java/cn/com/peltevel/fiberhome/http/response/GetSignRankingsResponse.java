/*
 * Sign-in ranking response: the result map carries the member count, the ranked list, the current
 * user's own Personal entry and group info.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*
 * 获得签到排名返回
 */
public class GetSignRankingsResponse extends BaseResponse {
	public ResultMap resultMap;

	public class ResultMap {
		public int memberCount;
		public ArrayList<Personal> randings;
		public Personal personal;
		public List<GroupInfo> groupInfo;
	}

	public static class Personal implements Serializable {
		public String userid;
		public String signpic;
		public String createdate;
		public String txpic;
		public String name;
		public String position;
		public int ranking;

		/**
		 * Equal when the other object is a Personal with the same userid string; ranking and the
		 * other fields are ignored, so a user's own entry can be found in the ranked list by
		 * equals. A null or non-Personal argument gives false.
		 */
		@Override
		public boolean equals(Object obj) {
			if (obj==null||!(obj instanceof Personal)) {
				return false;
			}
			Personal irobj = (Personal) obj;
			if (irobj.userid.equals(userid)) {
				return true;
			}
			return false;
		}
	}

	public static class GroupInfo implements Serializable {
		/**
		 * Takes the name first and the group id second, the reverse of the field order.
		 */
		public GroupInfo(String n, String id) {
			name = n;
			groupid = id;
		}

		public String groupid;
		public String name;
	}
}
