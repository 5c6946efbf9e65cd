/*
 * Adds to BaseResponse a ResultMap carrying one int status.
 */
package cn.com.peltevel.fiberhome.http.response;

public class Response127 extends BaseResponse {


    public ResultMap resultMap;

    public static class ResultMap {
        public int status;
    }
}
