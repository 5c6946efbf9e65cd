/*
 * Reply carrying a single status code inside ResultMap1.
 */
package cn.com.peltevel.fiberhome.http.response;

public class ResponseCAHT002 extends BaseResponse {

	public ResultMap1 resultMap;

	/**
	 * code and message are inherited from BaseResponse. resultMap prints through its default
	 * Object toString.
	 */
	@Override
	public String toString() {
		return "ResponseCommon [code=" + code + ", message=" + message + ", resultMap=" + resultMap + "]";
	}

	public static class ResultMap1 {
		public int statu; // 1 旧版用户 2 新版用户

	}
}
