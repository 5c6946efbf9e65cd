/*
 * Reply holding a date string and a list of NewInfo items, wrapped in a Serializable Result.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.io.Serializable;
import java.util.List;

public class Response182 extends BaseResponse {

	public Result resultMap;

	public static class Result implements Serializable {
		public String currentDate;
		public List<NewInfo> objList;
	}
}
