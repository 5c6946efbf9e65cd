/*
 * ResultMap1 keeps a code and message of its own beside a Response016.Topic list and an activity
 * id.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.util.List;

public class Response101 extends BaseResponse {

	/** The result map. */
	public ResultMap1 resultMap;

	public static class ResultMap1 {
		public String	code;
		public String	message;
		public List<Response016.Topic>	topicList;
		public String	activityId;

	}

}
