/*
 * Task receiver list where each TaskReceiver has a user id, a post name and a user name, all
 * strings.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.util.List;

public class ResponseReceiverList extends BaseResponse {

	public ResultMap resultMap;

	public static class ResultMap {
		public List<TaskReceiver> receiverList;
	}

	public static class TaskReceiver {
		public String userid;
		public String postname;
		public String username;

	}

}
