/*
 * Models a reply whose resultMap carries one boolean flag.
 */
package cn.com.peltevel.fiberhome.http.response;

public class IsGroupCreaterResponse extends BaseResponse {
	    public ResultMap resultMap;

	    public static class ResultMap {
	        public boolean flag;
	    }
}
