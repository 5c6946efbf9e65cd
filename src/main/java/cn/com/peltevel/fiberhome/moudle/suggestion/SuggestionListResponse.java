/*
 * Response shape for the suggestion list: items arrive in resultMap.adviceList, alongside
 * BaseResponse fields.
 */
package cn.com.peltevel.fiberhome.moudle.suggestion;

import cn.com.peltevel.fiberhome.http.response.BaseResponse;

import java.util.List;

public class SuggestionListResponse extends BaseResponse {
    public ResultMap resultMap;

    public static class ResultMap {
        public List<Suggestion> adviceList;
    }

}
