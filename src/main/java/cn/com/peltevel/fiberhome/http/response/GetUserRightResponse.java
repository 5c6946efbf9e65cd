/*
 * Models a reply whose resultMap holds one integer isNew value.
 */
package cn.com.peltevel.fiberhome.http.response;

public class GetUserRightResponse extends BaseResponse {
	public ResultMap resultMap;
	
	public class ResultMap{
		public int isNew;
	}
}
