/*
 * Holder whose ResultMap1 pairs a date string with a list of the Answer type declared in
 * Response048.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.util.List;

public class Response053 extends BaseResponse {

	public ResultMap1 resultMap;

	public class ResultMap1{
		public String	currentDate;
		public List<Response048.Answer> answerList;
	}

}
