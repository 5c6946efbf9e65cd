/*
 * Response whose result map carries one flag telling whether the account is enabled.
 */
package cn.com.peltevel.fiberhome.http.response;

public class AccountStatusResponse extends BaseResponse {
	public ResultMap resultMap;
	
	public class ResultMap {
		public boolean isEnabled;
	}
}
