/*
 * Carries a single int type code for the parent account.
 */
package cn.com.peltevel.fiberhome.http.response;

/**
 * 我的爸妈的响应参数 
 * 
 */
public class Response192 extends BaseResponse{
	public ResultMap resultMap;
	
	public static class ResultMap{
		/**
		 * 2为教授 其他为普通爸妈
		 */
		public int type;
	}
	
}
