/*
 * Request body for one page of suggestions. `MineSuggestionActivity` fills it and may replace
 * `msgId`.
 */
package cn.com.peltevel.fiberhome.moudle.suggestion;

import cn.com.peltevel.fiberhome.http.request.Request;

public class RequestGetSuggestionList extends Request {
    public  String msgId="GET_ADVICE_LIST";
    public int index;
    public String userId;
    public boolean isReplyed;
    public String companyType;
}
