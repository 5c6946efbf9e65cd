/*
 * Unread sign message reply holding a flag, an index and a list of SignMsg entries. Each entry has
 * an id, a date, a user id and name, and a post.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.util.List;

public class ResponseUnreadSignMsg extends BaseResponse {

	public ResultMap resultMap;

	public static class ResultMap {
		public boolean flag;
		public List<SignMsg> list;
		public int index;
	}

	public static class SignMsg {
		public String id;
		public String createdate;
		public String userid;
		public String username;
		public String position; // 用户岗位
	}
}
