/*
 * Box list reply where each Serializable Box records an id, the owner's userid, a version, a mac,
 * a name, a nickname and a creation date.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.io.Serializable;
import java.util.List;

public class Response191 extends BaseResponse {
	public ResultMap resultMap;

	public static class ResultMap {
		public List<Box> caseList;
	}

	public static class Box implements Serializable {
		public long id;
		public String userid;
		public String version;
		public String mac;
		public String name;
		public String nick;
		public String createdate;
	}

}
