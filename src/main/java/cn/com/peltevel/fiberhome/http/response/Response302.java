/*
 * Performance management reply holding the department text, the area and a status int, which is
 * compared against 3 as the note says.
 */
package cn.com.peltevel.fiberhome.http.response;

/**
 * 代表绩效排名中绩效管理的响应参数
 */
public class Response302 extends BaseResponse {

	public ResultMap resultMap;

	public static class ResultMap {
		/*
		 * 岗位信息
		 */
		public String dept;

		/*
		 * 片区
		 */
		public String sArea;
		/*
		 * 白名单用户，当status == 3的时候才服务。
		 */
		public int status;
	}
}
