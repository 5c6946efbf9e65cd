/*
 * Wraps a list of Response083.ResultMap1 entries under resultMap.obj.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.util.List;

public class ResponseBatchRedirect extends BaseResponse {

	public ResultMap resultMap;

	public static class ResultMap {
		public List<Response083.ResultMap1> obj;

	}
}
