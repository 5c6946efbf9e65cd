/*
 * Reply to adding a report, returning the id of the new record.
 */
package cn.com.peltevel.fiberhome.http.response;

public class ReportAdd extends BaseResponse {

    public ResultMap resultMap;

    public static class ResultMap {
        public int id;  // 举报记录的id
    }
}
