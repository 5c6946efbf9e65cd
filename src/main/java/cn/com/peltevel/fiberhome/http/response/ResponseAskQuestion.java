/*
 * Reply after posting a question, holding the new question's id, its date and an int exp flag.
 */
package cn.com.peltevel.fiberhome.http.response;

public class ResponseAskQuestion extends BaseResponse {

	public ResultMap resultMap;

	public static class ResultMap {

		public String id; // 问题id
		public String createDate; // 日期
		public int exp;// 是否获取经验
	}

}
