/*
 * Models a reply whose resultMap is a plain list of strings.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.util.List;

public class PROGRESS_CHILD_LISTResp extends BaseResponse {
    public ResultMap resultMap;
    public static class ResultMap {
        public List<String> list;
    }
}
