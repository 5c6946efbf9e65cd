/*
 * Per-organisation completion list that reuses TaskRateResponse.TaskInfo for each entry.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.util.List;

//各组织的 完成列表
public class TaskRateDetailResponse extends BaseResponse {
    public ResultMap resultMap;

    public static class ResultMap {
        public List<TaskRateResponse.TaskInfo> detailList;
    }
}
