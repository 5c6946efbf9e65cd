/*
 * Gson target for the detail call: the single suggestion sits under resultMap.adviceDetail.
 */
package cn.com.peltevel.fiberhome.moudle.suggestion;

import cn.com.peltevel.fiberhome.http.response.BaseResponse;

public class SuggestionDetailResponse extends BaseResponse {

    public ResultMap resultMap;

    public static class ResultMap {
        public Suggestion adviceDetail;
    }
}
